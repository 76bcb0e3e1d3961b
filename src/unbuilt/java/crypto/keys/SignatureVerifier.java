/*
 * Holds a message and signature and checks them against an EC public key handle with
 * ECPublicKey_Verify when applied.
 */
package crypto.keys;

import java.util.function.LongFunction;

import org.signal.libsignal.internal.Native;

public final class SignatureVerifier implements LongFunction {
    public final byte[] message;
    public final byte[] signature;

    public SignatureVerifier(byte[] message, byte[] signature) {
        this.message = message;
        this.signature = signature;
    }

    @Override // java.util.function.LongFunction
    public final Object apply(long handle) {
        // The native result is returned boxed as an Object, so callers cast it back.
        return Native.ECPublicKey_Verify(handle, this.message, this.signature);
    }
}
