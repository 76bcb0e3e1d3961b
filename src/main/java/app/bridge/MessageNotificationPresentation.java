/*
 * Immutable bundle of what a message notification shows: the notification and thread it belongs
 * to, its title and body, and the avatar sex and avatar URL. equals, hashCode and toString cover
 * all six fields in declaration order, so two presentations with the same values compare equal.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

import util.HashUtil;

public final class MessageNotificationPresentation {
    public final String notificationId;
    public final String threadId;
    public final String title;
    public final String body;
    public final String avatarSex;
    public final String avatarUrl;

    public MessageNotificationPresentation(String notificationId, String threadId, String title, String body, String avatarSex, String avatarUrl) {
        this.notificationId = notificationId;
        this.threadId = threadId;
        this.title = title;
        this.body = body;
        this.avatarSex = avatarSex;
        this.avatarUrl = avatarUrl;
    }

    /**
     * Compares all six fields with null-aware equality and stops at the first difference.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MessageNotificationPresentation)) {
            return false;
        }
        MessageNotificationPresentation notification = (MessageNotificationPresentation)other;
        if (!Intrinsics.areEqual(this.notificationId, notification.notificationId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.threadId, notification.threadId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, notification.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.body, notification.body)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.avatarSex, notification.avatarSex)) {
            return false;
        }
        return Intrinsics.areEqual(this.avatarUrl, notification.avatarUrl);
    }

    /**
     * Starts from the notification id's hash times 31 and folds the middle four fields through
     * HashUtil.combine with multiplier 31. It then adds the avatar URL's hash without a final
     * multiply.
     */
    public final int hashCode() {
        int n = this.notificationId.hashCode();
        n = HashUtil.combine(n * 31, 31, this.threadId);
        n = HashUtil.combine(n, 31, this.title);
        n = HashUtil.combine(n, 31, this.body);
        n = HashUtil.combine(n, 31, this.avatarSex);
        return n + this.avatarUrl.hashCode();
    }

    /**
     * Names each field in declaration order; a null value appears as the word null.
     */
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("MessageNotificationPresentation(notificationId=");
        stringBuilder.append(this.notificationId);
        stringBuilder.append(", threadId=");
        stringBuilder.append(this.threadId);
        stringBuilder.append(", title=");
        stringBuilder.append(this.title);
        stringBuilder.append(", body=");
        stringBuilder.append(this.body);
        stringBuilder.append(", avatarSex=");
        stringBuilder.append(this.avatarSex);
        stringBuilder.append(", avatarUrl=");
        stringBuilder.append(this.avatarUrl);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
