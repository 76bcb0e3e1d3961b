/*
 * Function object over the PreKeyRecord byte-array constructor; b casts its one argument to byte[]
 * and returns a new record, with INSTANCE as the shared object.
 */
package app.secure.storage;

import org.signal.libsignal.protocol.state.PreKeyRecord;

import b6.l_2;
import c6.g;

public final class PreKeyRecordFactory extends g implements l_2 {
    public PreKeyRecordFactory(int arity, Class owner, String name, String sig, int flags) { super(arity, owner, name, sig, flags); }
    public static final PreKeyRecordFactory INSTANCE = new PreKeyRecordFactory(1, PreKeyRecord.class, "<init>", "<init>([B)V", 0);
    @Override public final Object b(Object obj) { return new PreKeyRecord((byte[]) obj); }
}
