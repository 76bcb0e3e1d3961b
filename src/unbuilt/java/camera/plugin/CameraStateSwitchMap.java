/*
 * Maps each CameraStateType ordinal to a case number from 1 to 5. The table is filled once when
 * the class loads and is only read afterwards.
 */
package camera.plugin;

import camera.core.CameraStateType;

// Ordinal lookup table used when switching over CameraStateType.
public abstract class CameraStateSwitchMap {
  public static final int[] $SwitchMap$camera$core$CameraStateType = new int[CameraStateType.values().length];

  static {
    // Each entry has its own try, so a NoSuchFieldError for one constant leaves only that slot at
    // 0 and the other slots are still filled.
    try {
      $SwitchMap$camera$core$CameraStateType[CameraStateType.PENDING_OPEN.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$camera$core$CameraStateType[CameraStateType.OPENING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$camera$core$CameraStateType[CameraStateType.OPEN.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$camera$core$CameraStateType[CameraStateType.CLOSING.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$camera$core$CameraStateType[CameraStateType.CLOSED.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
  }
}
