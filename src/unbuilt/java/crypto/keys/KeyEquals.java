/*
 * Compares one native public key, captured at construction, with another handle passed to apply.
 * Kind 0 uses EC public-key equality and any other kind uses Kyber public-key equality.
 */
package crypto.keys;

import java.util.function.LongFunction;

import org.signal.libsignal.internal.Native;

public final class KeyEquals implements LongFunction {
    public final int kind;
    public final long handle;

    public KeyEquals(int kind, long handle) {
        this.kind = kind;
        this.handle = handle;
    }

    @Override // java.util.function.LongFunction
    public final Object apply(long other) {
        switch (kind) {
            case 0:
                return Native.ECPublicKey_Equals(this.handle, other);
            default:
                return Native.KyberPublicKey_Equals(this.handle, other);
        }
    }
}
