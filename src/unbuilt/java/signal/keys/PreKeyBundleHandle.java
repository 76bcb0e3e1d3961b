/*
 * release passes the stored handle to Native.PreKeyBundle_Destroy. The constructor hands that
 * handle to the superclass.
 */
package signal.keys;

import org.signal.libsignal.internal.Native;
import org.signal.libsignal.internal.NativeHandleGuard;

/** Owns a native PreKeyBundle handle. */
public final class PreKeyBundleHandle extends NativeHandleGuard.SimpleOwner {
  public PreKeyBundleHandle(long handle) {
    super(handle);
  }

  @Override public void release(long nativeHandle) {
    Native.PreKeyBundle_Destroy(nativeHandle);
  }
}
