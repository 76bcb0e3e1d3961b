/*
 * Maps a raw native handle to a read-only query result chosen by kind. The caller must pass a
 * handle of the native type that kind expects.
 */
package crypto.keys;

import java.util.function.LongFunction;

import org.signal.libsignal.internal.Native;

public final class KeyQuery implements LongFunction {
    public final int kind;

    public KeyQuery(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.LongFunction
    public final Object apply(long handle) {
        // Kind 0 serializes an EC public key, kind 1 gets a Kyber key pair's public key, and any
        // other value returns a protocol address name.
        switch (kind) {
            case 0:
                return Native.ECPublicKey_Serialize(handle);
            case 1:
                return Native.KyberKeyPair_GetPublicKey(handle);
            default:
                return Native.ProtocolAddress_Name(handle);
        }
    }
}
