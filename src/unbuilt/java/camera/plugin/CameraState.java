/*
 * Lists camera states, each with a fixed int code returned by getRaw. The code is set per constant
 * and here matches its position, e.g. OPEN is 2 and UNKNOWN is 5.
 */
package camera.plugin;

import signal.store.EnumEntriesUtil;

import kotlin.enums.EnumEntries;

public enum CameraState {
  CLOSED(0),
  CLOSING(1),
  OPEN(2),
  OPENING(3),
  PENDING_OPEN(4),
  UNKNOWN(5);

  private static final EnumEntries $ENTRIES = EnumEntriesUtil.of(values());

  private final int raw;

  public static final StateMessage Companion = new StateMessage();

  CameraState(int raw) {
    this.raw = raw;
  }

  public final int getRaw() {
    return this.raw;
  }
}
