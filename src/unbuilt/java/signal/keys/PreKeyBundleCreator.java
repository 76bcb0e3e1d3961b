/*
 * Ends the chain. apply forwards the stored values, the guard's native handle and the long it
 * receives to Native.PreKeyBundle_New, and returns the result unchanged.
 */
package signal.keys;

import java.util.function.LongFunction;

import org.signal.libsignal.internal.Native;
import org.signal.libsignal.internal.NativeHandleGuard;

/** Last step of building a native PreKeyBundle: calls into the native constructor. */
public final class PreKeyBundleCreator implements LongFunction<Object> {
  public final int registrationId;
  public final int deviceId;
  public final NativeHandleGuard handleGuard;
  public final int preKeyId;
  public final long preKeyValue;
  public final byte[] signedPreKeyId;
  public final long signedPreKeyPublic;
  public final int signedPreKeySignatureLength;
  public final byte[] signedPreKeySignature;

  public PreKeyBundleCreator(
    int registrationId,
    int deviceId,
    NativeHandleGuard handleGuard,
    int preKeyId,
    long preKeyValue,
    byte[] signedPreKeyId,
    long signedPreKeyPublic,
    int signedPreKeySignatureLength,
    byte[] signedPreKeySignature
  ) {
    this.registrationId = registrationId;
    this.deviceId = deviceId;
    this.handleGuard = handleGuard;
    this.preKeyId = preKeyId;
    this.preKeyValue = preKeyValue;
    this.signedPreKeyId = signedPreKeyId;
    this.signedPreKeyPublic = signedPreKeyPublic;
    this.signedPreKeySignatureLength = signedPreKeySignatureLength;
    this.signedPreKeySignature = signedPreKeySignature;
  }

  @Override public Object apply(long serializationPtr) {
    // The guard's handle is fetched only when apply runs, not at construction. The constant 1 sits
    // between registrationId and deviceId, and the received serializationPtr goes just before
    // signedPreKeySignature.
    return Native.PreKeyBundle_New(
      registrationId,
      1,
      deviceId,
      handleGuard.nativeHandle(),
      preKeyId,
      preKeyValue,
      signedPreKeyId,
      signedPreKeyPublic,
      signedPreKeySignatureLength,
      serializationPtr,
      signedPreKeySignature
    );
  }
}
