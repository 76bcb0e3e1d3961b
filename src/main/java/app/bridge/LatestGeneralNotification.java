/*
 * Immutable value holder for one general notification: id, type, title and body, a raw JSON
 * payload, a creation time in milliseconds, a read marker, and publisher avatar and publication
 * preview fields. equals, hashCode and toString all cover the same ten fields in constructor
 * order. Two instances built from the same values therefore compare equal and print the same.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

import util.HashUtil;

public final class LatestGeneralNotification {
    public final String id;
    public final String type;
    public final String title;
    public final String body;
    public final String payloadJson;
    /**
     * Boxed, so the creation time can be null; hashCode counts a null value as 0.
     */
    public final Long createdAtMs;
    public final String readAt;
    public final String publisherAvatarUrl;
    public final String publisherAvatarSex;
    public final String publicationPreviewUrl;

    public LatestGeneralNotification(String id, String type, String title, String body, String payloadJson, Long createdAtMs, String readAt, String publisherAvatarUrl, String publisherAvatarSex, String publicationPreviewUrl) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.body = body;
        this.payloadJson = payloadJson;
        this.createdAtMs = createdAtMs;
        this.readAt = readAt;
        this.publisherAvatarUrl = publisherAvatarUrl;
        this.publisherAvatarSex = publisherAvatarSex;
        this.publicationPreviewUrl = publicationPreviewUrl;
    }

    /**
     * Compares field by field with Kotlin's null-aware equality, so two nulls match. It returns
     * false at the first field that differs, in declaration order.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LatestGeneralNotification)) {
            return false;
        }
        LatestGeneralNotification notification = (LatestGeneralNotification)other;
        if (!Intrinsics.areEqual(this.id, notification.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.type, notification.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, notification.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.body, notification.body)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.payloadJson, notification.payloadJson)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.createdAtMs, notification.createdAtMs)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.readAt, notification.readAt)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.publisherAvatarUrl, notification.publisherAvatarUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.publisherAvatarSex, notification.publisherAvatarSex)) {
            return false;
        }
        return Intrinsics.areEqual(this.publicationPreviewUrl, notification.publicationPreviewUrl);
    }

    /**
     * Starts from the id's hash and multiplies by 31. Each HashUtil.combine call then receives the
     * running value, the multiplier 31 and the next string field, in the same order equals
     * compares them.
     */
    public final int hashCode() {
        int n = this.id.hashCode();
        n = HashUtil.combine(n * 31, 31, this.type);
        n = HashUtil.combine(n, 31, this.title);
        n = HashUtil.combine(n, 31, this.body);
        n = HashUtil.combine(n, 31, this.payloadJson);
        Long createdAtMs = this.createdAtMs;
        // The creation time is added directly to the running value, with 0 for null. The sum is
        // multiplied by 31 before readAt is folded in.
        n = HashUtil.combine((n + (createdAtMs == null ? 0 : createdAtMs.hashCode())) * 31, 31, this.readAt);
        n = HashUtil.combine(n, 31, this.publisherAvatarUrl);
        n = HashUtil.combine(n, 31, this.publisherAvatarSex);
        // The last field is added without a further multiply, which ends the 31-based chain.
        return n + this.publicationPreviewUrl.hashCode();
    }

    /**
     * Lists every field by name in declaration order. StringBuilder prints a null field as the
     * word null.
     */
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("LatestGeneralNotification(id=");
        stringBuilder.append(this.id);
        stringBuilder.append(", type=");
        stringBuilder.append(this.type);
        stringBuilder.append(", title=");
        stringBuilder.append(this.title);
        stringBuilder.append(", body=");
        stringBuilder.append(this.body);
        stringBuilder.append(", payloadJson=");
        stringBuilder.append(this.payloadJson);
        stringBuilder.append(", createdAtMs=");
        stringBuilder.append(this.createdAtMs);
        stringBuilder.append(", readAt=");
        stringBuilder.append(this.readAt);
        stringBuilder.append(", publisherAvatarUrl=");
        stringBuilder.append(this.publisherAvatarUrl);
        stringBuilder.append(", publisherAvatarSex=");
        stringBuilder.append(this.publisherAvatarSex);
        stringBuilder.append(", publicationPreviewUrl=");
        stringBuilder.append(this.publicationPreviewUrl);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
