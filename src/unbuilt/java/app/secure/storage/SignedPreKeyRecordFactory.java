/*
 * Exposes the SignedPreKeyRecord constructor that takes serialized bytes as a one-argument
 * function; use INSTANCE, and pass only a byte[] to b, or it throws ClassCastException.
 */
package app.secure.storage;

import org.signal.libsignal.protocol.state.SignedPreKeyRecord;

import b6.l_2;
import c6.g;

public final class SignedPreKeyRecordFactory extends g implements l_2 {
    public SignedPreKeyRecordFactory(int arity, Class owner, String name, String sig, int flags) { super(arity, owner, name, sig, flags); }
    public static final SignedPreKeyRecordFactory INSTANCE = new SignedPreKeyRecordFactory(1, SignedPreKeyRecord.class, "<init>", "<init>([B)V", 0);
    @Override public final Object b(Object obj) { return new SignedPreKeyRecord((byte[]) obj); }
}
