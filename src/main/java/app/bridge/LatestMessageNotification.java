/*
 * Immutable value holder for the newest chat message notification: its id, title, body and an
 * optional thread id. equals, hashCode and toString each cover all four fields in the same order.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

import util.HashUtil;

public final class LatestMessageNotification {
    public final String id;
    public final String title;
    public final String body;
    /**
     * May be null; hashCode maps a null thread id to 0.
     */
    public final String threadId;

    public LatestMessageNotification(String id, String title, String body, String threadId) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.threadId = threadId;
    }

    /**
     * Compares the four fields with null-aware equality and returns false at the first mismatch.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LatestMessageNotification)) {
            return false;
        }
        LatestMessageNotification notification = (LatestMessageNotification)other;
        if (!Intrinsics.areEqual(this.id, notification.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, notification.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.body, notification.body)) {
            return false;
        }
        return Intrinsics.areEqual(this.threadId, notification.threadId);
    }

    /**
     * Starts from the id's hash times 31 and folds in title and body through HashUtil.combine with
     * multiplier 31. It then adds the thread id's hash, or 0 when the thread id is null.
     */
    public final int hashCode() {
        int n = this.id.hashCode();
        n = HashUtil.combine(n * 31, 31, this.title);
        n = HashUtil.combine(n, 31, this.body);
        String threadId = this.threadId;
        return n + (threadId == null ? 0 : threadId.hashCode());
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("LatestMessageNotification(id=");
        stringBuilder.append(this.id);
        stringBuilder.append(", title=");
        stringBuilder.append(this.title);
        stringBuilder.append(", body=");
        stringBuilder.append(this.body);
        stringBuilder.append(", threadId=");
        stringBuilder.append(this.threadId);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
