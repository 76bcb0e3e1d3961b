/*
 * One-argument function object whose b builds an org.signal.libsignal.protocol.a_2 from a byte[];
 * INSTANCE is the shared object, declared with arity one.
 */
package app.secure.storage;

import b6.l_2;
import c6.g;

public final class ProtocolRecordFactory extends g implements l_2 {
    public ProtocolRecordFactory(int arity, Class owner, String name, String sig, int flags) { super(arity, owner, name, sig, flags); }
    public static final ProtocolRecordFactory INSTANCE = new ProtocolRecordFactory(1, org.signal.libsignal.protocol.a_2.class, "<init>", "<init>([B)V", 0);
    @Override public final Object b(Object obj) { return new org.signal.libsignal.protocol.a_2((byte[]) obj); }
}
