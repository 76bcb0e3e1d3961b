/*
 * Holds a key id, a timestamp and key-pair bytes until a LongFunction caller supplies the native
 * pointer. apply then passes all four to the native record constructor and returns its result
 * unchanged.
 */
package signal.keys;

import java.util.function.LongFunction;

import org.signal.libsignal.internal.Native;

/** Creates a native Kyber pre-key record from the key pair handle passed to {@link #apply}. */
public final class KyberPreKeyRecordFactory implements LongFunction<Object> {
  public final int keyId;
  public final long timestamp;
  public final byte[] keyPair;

  public KyberPreKeyRecordFactory(int keyId, long timestamp, byte[] keyPair) {
    this.keyId = keyId;
    this.timestamp = timestamp;
    this.keyPair = keyPair;
  }

  @Override public Object apply(long keyPtr) {
    return Native.KyberPreKeyRecord_New(keyId, timestamp, keyPtr, keyPair);
  }
}
