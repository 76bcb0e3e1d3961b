/*
 * Holds the values passed on by Session. When apply receives a long, it builds a Creator that
 * includes that long and maps the Creator through the store's guardedMap. Whatever guardedMap
 * returns is passed back to the caller unchanged.
 */
package signal.keys;

import java.util.function.LongFunction;

import org.signal.libsignal.internal.NativeHandleGuard;

import signal.handles.NativeOwner;

/** Second step of building a native PreKeyBundle: resolves the store's handle. */
public final class PreKeyBundleStep implements LongFunction<Object> {
  public final NativeOwner store;
  public final int registrationId;
  public final int deviceId;
  public final NativeHandleGuard handleGuard;
  public final int preKeyId;
  public final long preKeyValue;
  public final byte[] signedPreKeyId;
  public final int signedPreKeyPublic;
  public final byte[] signedPreKeySignature;

  public PreKeyBundleStep(
    NativeOwner store,
    int registrationId,
    int deviceId,
    NativeHandleGuard handleGuard,
    int preKeyId,
    long preKeyValue,
    byte[] signedPreKeyId,
    int signedPreKeyPublic,
    byte[] signedPreKeySignature
  ) {
    this.store = store;
    this.registrationId = registrationId;
    this.deviceId = deviceId;
    this.handleGuard = handleGuard;
    this.preKeyId = preKeyId;
    this.preKeyValue = preKeyValue;
    this.signedPreKeyId = signedPreKeyId;
    this.signedPreKeyPublic = signedPreKeyPublic;
    this.signedPreKeySignature = signedPreKeySignature;
  }

  @Override public Object apply(long serializationPtr) {
    // Everything is positional. serializationPtr becomes the Creator's signedPreKeyPublic, this
    // object's signedPreKeyPublic becomes signedPreKeySignatureLength, and signedPreKeySignature
    // keeps its name.
    PreKeyBundleCreator creator = new PreKeyBundleCreator(
      registrationId,
      deviceId,
      handleGuard,
      preKeyId,
      preKeyValue,
      signedPreKeyId,
      serializationPtr,
      signedPreKeyPublic,
      signedPreKeySignature
    );
    return store.guardedMap(creator);
  }
}
