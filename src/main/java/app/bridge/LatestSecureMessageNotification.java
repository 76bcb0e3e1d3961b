/*
 * Immutable value holder that pairs a secure message notification id with an optional thread id.
 * Equality, hashing and the text form cover both fields.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class LatestSecureMessageNotification {
    public final String id;
    public final String threadId;

    public LatestSecureMessageNotification(String id, String threadId) {
        this.id = id;
        this.threadId = threadId;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LatestSecureMessageNotification)) {
            return false;
        }
        LatestSecureMessageNotification notification = (LatestSecureMessageNotification)other;
        if (!Intrinsics.areEqual(this.id, notification.id)) {
            return false;
        }
        return Intrinsics.areEqual(this.threadId, notification.threadId);
    }

    public final int hashCode() {
        int n = this.id.hashCode();
        String threadId = this.threadId;
        // Uses a 31-multiplier hash. For example, an id hashing to 2 with a null thread id gives 2
        // * 31 + 0 = 62.
        return n * 31 + (threadId == null ? 0 : threadId.hashCode());
    }

    public final String toString() {
        return "LatestSecureMessageNotification(id=" + this.id + ", threadId=" + this.threadId + ")";
    }
}
