/*
 * Owns a native EC public key handle, built either from serialized bytes or from an existing
 * handle, and destroys it on release. Serialization and equality go through the inherited guard
 * helpers with KeyQuery and KeyOperation, so the native calls receive the raw handle. The hash is
 * taken from the serialized bytes.
 */
package crypto.keys;

import java.util.Arrays;

import org.signal.libsignal.internal.Native;
import org.signal.libsignal.internal.NativeHandleGuard;

public final class PublicKeyHandle extends NativeHandleGuard.SimpleOwner implements NativeHandleGuard.Owner {
    @Override // org.signal.libsignal.internal.NativeHandleGuard.SimpleOwner
    public final void release(long j) {
        // A zero handle is skipped, so release never passes zero to the native destroy call.
        if (j != 0) {
            Native.ECPublicKey_Destroy(j);
        }
    }

    public PublicKeyHandle(byte[] bArr, int i) {
        // Deserializes i bytes starting at offset 0 and hands the new native handle to the long
        // constructor.
        this(Native.ECPublicKey_Deserialize(bArr, 0, i));
    }

    public PublicKeyHandle(long j) {
        super(j);
        if (j == 0) {
            // Throwing null raises NullPointerException, so a zero handle fails construction; zero
            // can be returned by derivation or deserialization.
            throw null;
        }
    }

    public final byte[] serialize() {
        Object guardedMap = guardedMap(new KeyQuery(0));
        return (byte[]) guardedMap;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof PublicKeyHandle)) {
            return false;
        }
        // KeyOperation kind 0 holds both handles through their guards and returns the result of
        // native EC equality.
        Object guardedMap = guardedMap(new KeyOperation(0, obj));
        return ((Boolean) guardedMap).booleanValue();
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Each call serializes through native code and allocates a fresh array before hashing its
        // contents.
        return Arrays.hashCode(serialize());
    }
}
