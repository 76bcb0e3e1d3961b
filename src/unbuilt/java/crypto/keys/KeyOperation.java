/*
 * Bundles one of three native key operations with its operand, to run once a guard supplies a raw
 * handle. Kind 0 compares EC public keys, kind 1 compares Kyber public keys through a NativeOwner,
 * and any other kind signs the operand bytes with the handle as a private key.
 */
package crypto.keys;

import java.util.function.LongFunction;

import org.signal.libsignal.internal.Native;

import kyber.NativeOwner;

public final class KeyOperation implements LongFunction {
    public final int kind;
    public final Object operand;

    public KeyOperation(int kind, Object operand) {
        this.kind = kind;
        this.operand = operand;
    }

    @Override // java.util.function.LongFunction
    public final Object apply(long handle) {
        // Every kind other than 0 and 1 falls to signing, so the operand must then be a byte[] or
        // the cast throws ClassCastException.
        switch (kind) {
            case 0:
                // This nests two guards: the outer handle is captured in KeyEquals, and the
                // operand's own guard supplies the second handle for the native comparison.
                return (Boolean) ((PublicKeyHandle) operand).guardedMap(new KeyEquals(0, handle));
            case 1:
                return (Boolean) ((NativeOwner) operand).guardedMap(new KeyEquals(1, handle));
            default:
                return Native.ECPrivateKey_Sign(handle, (byte[]) operand);
        }
    }
}
