/*
 * Immutable pair of user and device identifiers with value equality over both fields.
 */
package app.secure.storage;

import kotlin.jvm.internal.Intrinsics;

/**
 * Identity of the local user and device.
 */
public final class LocalContext {
    public final String userId;
    public final String deviceId;

    public LocalContext(String userId, String deviceId) {
        this.userId = userId;
        this.deviceId = deviceId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocalContext)) return false;
        LocalContext that = (LocalContext) o;
        if (!Intrinsics.areEqual(this.userId, that.userId)) return false;
        if (!Intrinsics.areEqual(this.deviceId, that.deviceId)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Calls hashCode on both fields directly, so a null userId or deviceId throws
        // NullPointerException here, even though equals compares the fields through Intrinsics.areEqual.
        int result = this.userId.hashCode();
        return (result * 31) + this.deviceId.hashCode();
    }

    @Override
    public final String toString() {
        return "LocalContext(userId=" + this.userId + ", deviceId=" + this.deviceId + ")";
    }
}
