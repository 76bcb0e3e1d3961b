/*
 * Session, Step and Creator form a chain that builds a native PreKeyBundle. Session.apply puts its
 * argument and its stored values into a Step and maps that Step through identityKey.a.guardedMap.
 * Step maps a Creator through the store's guardedMap, and Creator makes the native call. Each
 * apply receives the long produced by the guardedMap call of the step before it.
 */
package signal.keys;

import java.util.function.LongFunction;

import org.signal.libsignal.internal.NativeHandleGuard;
import org.signal.libsignal.protocol.IdentityKey;

import signal.handles.NativeOwner;

/** First step of building a native PreKeyBundle: resolves the identity key handle. */
public final class PreKeyBundleSession implements LongFunction<Object> {
  public final IdentityKey identityKey;
  public final NativeOwner store;
  public final int registrationId;
  public final int deviceId;
  public final NativeHandleGuard handleGuard;
  public final int preKeyId;
  public final byte[] preKeyPublic;
  public final int signedPreKeyId;
  public final byte[] signedPreKeyPublic;

  public PreKeyBundleSession(
    IdentityKey identityKey,
    NativeOwner store,
    int registrationId,
    int deviceId,
    NativeHandleGuard handleGuard,
    int preKeyId,
    byte[] preKeyPublic,
    int signedPreKeyId,
    byte[] signedPreKeyPublic
  ) {
    this.identityKey = identityKey;
    this.store = store;
    this.registrationId = registrationId;
    this.deviceId = deviceId;
    this.handleGuard = handleGuard;
    this.preKeyId = preKeyId;
    this.preKeyPublic = preKeyPublic;
    this.signedPreKeyId = signedPreKeyId;
    this.signedPreKeyPublic = signedPreKeyPublic;
  }

  @Override public Object apply(long addrPtr) {
    // Arguments are placed by position: addrPtr lands in the Step's preKeyValue, preKeyPublic in
    // signedPreKeyId, signedPreKeyId in signedPreKeyPublic, and signedPreKeyPublic in
    // signedPreKeySignature.
    return identityKey.a.guardedMap(new PreKeyBundleStep(
      store,
      registrationId,
      deviceId,
      handleGuard,
      preKeyId,
      addrPtr,
      preKeyPublic,
      signedPreKeyId,
      signedPreKeyPublic
    ));
  }
}
