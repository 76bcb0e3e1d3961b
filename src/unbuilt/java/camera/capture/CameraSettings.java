/*
 * Keeps camera capture controls in one atomically swapped CaptureState and turns them into camera2
 * request parameters. copy$default merges a partial update into the current state with a
 * compare-and-set retry loop, so concurrent updates are not lost. toCaptureRequestMap reads one
 * snapshot and emits an entry for each field that is set, keyed by the matching CaptureRequest
 * key.
 */
package camera.capture;

import signal.store.StateFactory;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;

import atomic.AtomicStateRef;
import controls.AeModeSetting;
import controls.AfModeSetting;
import controls.AwbModeSetting;
import controls.FlashModeSetting;

import java.util.LinkedHashMap;
import java.util.List;

public final class CameraSettings {
    /**
     * Every field starts null, so toCaptureRequestMap returns an empty map until copy$default sets
     * something.
     */
    public final AtomicStateRef state = StateFactory.stateRef(new CaptureState(null, null, null, null, null, null, null, null, null, null));

    // Bits of i mark arguments that were left out; left-out, null or empty values keep the current state's value.
    public static void copy$default(CameraSettings cameraSettings, AeModeSetting aeModeSetting, AfModeSetting afModeSetting, AwbModeSetting awbModeSetting, FlashModeSetting flashModeSetting, List list, List list2, List list3, Boolean bool, Boolean bool2, Boolean bool3, int i) {
        Object obj;
        Object obj2;
        Object obj3;
        Object obj4;
        Object obj5;
        Object obj6;
        Object obj7;
        Object obj8;
        Object obj9;
        Object obj10;
        // Bits follow parameter order from 1 for ae: for example i = 5 (1 + 4) discards the ae and
        // awb arguments even if they are non-null.
        if ((i & 1) != 0) {
            obj = null;
        } else {
            obj = aeModeSetting;
        }
        if ((i & 2) != 0) {
            obj2 = null;
        } else {
            obj2 = afModeSetting;
        }
        if ((i & 4) != 0) {
            obj3 = null;
        } else {
            obj3 = awbModeSetting;
        }
        if ((i & 8) != 0) {
            obj4 = null;
        } else {
            obj4 = flashModeSetting;
        }
        // Bits 16, 32 and 64 cover the three region lists in AE, AF, AWB order.
        if ((i & 16) != 0) {
            obj5 = null;
        } else {
            obj5 = list;
        }
        if ((i & 32) != 0) {
            obj6 = null;
        } else {
            obj6 = list2;
        }
        if ((i & 64) != 0) {
            obj7 = null;
        } else {
            obj7 = list3;
        }
        // Bits 128, 256 and 512 cover the three Boolean arguments in the order given.
        if ((i & 128) != 0) {
            obj8 = null;
        } else {
            obj8 = bool;
        }
        if ((i & 256) != 0) {
            obj9 = null;
        } else {
            obj9 = bool2;
        }
        if ((i & 512) != 0) {
            obj10 = null;
        } else {
            obj10 = bool3;
        }
        AtomicStateRef atomicStateRef = cameraSettings.state;
        // Retries until the new state is swapped in over the one it was built from.
        while (true) {
            // The state is read once, and that same object is the expected value for
            // compareAndSet, so the merge and the swap use the same snapshot.
            Object value = atomicStateRef.value;
            CaptureState captureState = (CaptureState) value;
            // A null argument keeps the current value, so no field can be cleared back to null
            // through this method.
            Object ae = obj == null ? captureState.ae : obj;
            Object af = obj2 == null ? captureState.af : obj2;
            Object awb = obj3 == null ? captureState.awb : obj3;
            Object flash = obj4 == null ? captureState.flash : obj4;
            // An empty list counts the same as null, so once regions are set they can only be
            // replaced by a non-empty list, never removed.
            List aeRegions = (obj5 == null || ((List) obj5).isEmpty()) ? captureState.aeRegions : (List) obj5;
            List afRegions = (obj6 == null || ((List) obj6).isEmpty()) ? captureState.afRegions : (List) obj6;
            List awbRegions = (obj7 == null || ((List) obj7).isEmpty()) ? captureState.awbRegions : (List) obj7;
            Object aeLock = obj8 == null ? captureState.aeLock : obj8;
            Object flag = obj9 == null ? captureState.flag : obj9;
            Object awbLock = obj10 == null ? captureState.awbLock : obj10;
            CaptureState captureState2 = new CaptureState((AeModeSetting) ae, (AfModeSetting) af, (AwbModeSetting) awb, (FlashModeSetting) flash, aeRegions, afRegions, awbRegions, (Boolean) aeLock, (Boolean) flag, (Boolean) awbLock);
            // If another thread swapped the state after it was read, the loop rebuilds the merge
            // from the newer state instead of overwriting it.
            if (atomicStateRef.compareAndSet(value, captureState2)) {
                return;
            }
        }
    }

    public final LinkedHashMap toCaptureRequestMap() {
        // All entries come from this one snapshot, even if the state is swapped while the map is
        // being built.
        CaptureState captureState = (CaptureState) this.state.value;
        // LinkedHashMap keeps insertion order: modes, then flash, then regions, then locks.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        AeModeSetting ae = captureState.ae;
        if (ae != null) {
            // The setting's int value goes into the map boxed; for example, an ae whose value is 1
            // yields CONTROL_AE_MODE mapped to 1.
            int value = ae.value;
            CaptureRequest.Key key = CaptureRequest.CONTROL_AE_MODE;
            linkedHashMap.put(key, Integer.valueOf(value));
        }
        AfModeSetting af = captureState.af;
        if (af != null) {
            int value2 = af.value;
            CaptureRequest.Key key2 = CaptureRequest.CONTROL_AF_MODE;
            linkedHashMap.put(key2, Integer.valueOf(value2));
        }
        AwbModeSetting awb = captureState.awb;
        if (awb != null) {
            int value3 = awb.value;
            CaptureRequest.Key key3 = CaptureRequest.CONTROL_AWB_MODE;
            linkedHashMap.put(key3, Integer.valueOf(value3));
        }
        FlashModeSetting flash = captureState.flash;
        if (flash != null) {
            int value4 = flash.value;
            CaptureRequest.Key key4 = CaptureRequest.FLASH_MODE;
            linkedHashMap.put(key4, Integer.valueOf(value4));
        }
        List aeRegions = captureState.aeRegions;
        if (aeRegions != null) {
            CaptureRequest.Key key5 = CaptureRequest.CONTROL_AE_REGIONS;
            // Region keys take arrays, so the list is copied into a MeteringRectangle array sized
            // to the list; a non-rectangle element makes toArray throw ArrayStoreException.
            linkedHashMap.put(key5, aeRegions.toArray(new MeteringRectangle[0]));
        }
        List afRegions = captureState.afRegions;
        if (afRegions != null) {
            CaptureRequest.Key key6 = CaptureRequest.CONTROL_AF_REGIONS;
            linkedHashMap.put(key6, afRegions.toArray(new MeteringRectangle[0]));
        }
        List awbRegions = captureState.awbRegions;
        if (awbRegions != null) {
            CaptureRequest.Key key7 = CaptureRequest.CONTROL_AWB_REGIONS;
            linkedHashMap.put(key7, awbRegions.toArray(new MeteringRectangle[0]));
        }
        Boolean aeLock = captureState.aeLock;
        if (aeLock != null) {
            // Lock flags are stored as the Boolean itself, not converted to an int.
            CaptureRequest.Key key8 = CaptureRequest.CONTROL_AE_LOCK;
            linkedHashMap.put(key8, aeLock);
        }
        Boolean awbLock = captureState.awbLock;
        if (awbLock != null) {
            CaptureRequest.Key key9 = CaptureRequest.CONTROL_AWB_LOCK;
            linkedHashMap.put(key9, awbLock);
        }
        return linkedHashMap;
    }
}
