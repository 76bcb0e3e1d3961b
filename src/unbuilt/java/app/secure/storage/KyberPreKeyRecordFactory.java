/*
 * Wraps the KyberPreKeyRecord byte-array constructor as a one-argument function object; INSTANCE
 * is the shared object, and b casts its argument to byte[], so any other type throws
 * ClassCastException.
 */
package app.secure.storage;

import org.signal.libsignal.protocol.state.KyberPreKeyRecord;

import b6.l_2;
import c6.g;

// Function adapters: construct the concrete record from its serialized bytes.
public final class KyberPreKeyRecordFactory extends g implements l_2 {
    public KyberPreKeyRecordFactory(int arity, Class owner, String name, String sig, int flags) { super(arity, owner, name, sig, flags); }
    public static final KyberPreKeyRecordFactory INSTANCE = new KyberPreKeyRecordFactory(1, KyberPreKeyRecord.class, "<init>", "<init>([B)V", 0);
    @Override public final Object b(Object obj) { return new KyberPreKeyRecord((byte[]) obj); }
}
