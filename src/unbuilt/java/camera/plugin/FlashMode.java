/*
 * Lists flash modes, each with a fixed int code returned by getRaw: AUTO is 0, OFF is 1 and ON is
 * 2.
 */
package camera.plugin;

import signal.store.EnumEntriesUtil;

import kotlin.enums.EnumEntries;

public enum FlashMode {
  AUTO(0),
  OFF(1),
  ON(2);

  private static final EnumEntries $ENTRIES = EnumEntriesUtil.of(values());

  private final int raw;

  public static final FlashModeCompanion Companion = new FlashModeCompanion();

  FlashMode(int raw) {
    this.raw = raw;
  }

  public final int getRaw() {
    return this.raw;
  }

}
