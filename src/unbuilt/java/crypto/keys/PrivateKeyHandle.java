/*
 * Owns a native EC private key handle and releases it with ECPrivateKey_Destroy. Signing and
 * public-key derivation run as LongFunction objects through the inherited guard helpers, which
 * pass them the raw handle.
 */
package crypto.keys;

import org.signal.libsignal.internal.Native;
import org.signal.libsignal.internal.NativeHandleGuard;

public final class PrivateKeyHandle extends NativeHandleGuard.SimpleOwner {
    @Override
    public final void release(long j) {
        Native.ECPrivateKey_Destroy(j);
    }

    public PrivateKeyHandle(long j) {
        super(j);
    }

    public final byte[] sign(byte[] input) {
        // KeyOperation kind 2 takes the default branch, which calls ECPrivateKey_Sign on this
        // handle with the input bytes.
        Object guardedMap = guardedMap(new KeyOperation(2, input));
        return (byte[]) guardedMap;
    }

    public final PublicKeyHandle getPublicKey() {
        // The guarded result is read as a long native handle, and PublicKeyHandle's constructor
        // throws if it is zero.
        Object guardedMapChecked = guardedMapChecked(new KeyDerivation(0));
        return new PublicKeyHandle(((Number) guardedMapChecked).longValue());
    }
}
