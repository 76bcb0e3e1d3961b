/*
 * Immutable value holder for one general notification: eleven final fields are set once in the
 * constructor, and equals, hashCode and toString are all built from those same fields. The
 * constructor rejects null for id, title, body, readAt and the three publisher/publication
 * strings. type, itemType, payloadJson and createdAtMs may be null, and hashCode relies on that
 * split when deciding which fields need a null check.
 */
package app.support;

import camera.capture.EncoderRegistry;

import checks.Preconditions;

import strings.ChannelNames;

public final class LatestGeneralNotification {

    public final String body;

    /**
     * Boxed so that a missing timestamp can be null; hashCode then counts it as 0 and toString
     * prints null.
     */
    public final Long createdAtMs;

    public final String id;

    public final String itemType;

    public final String payloadJson;

    public final String publicationPreviewUrl;

    public final String publisherAvatarSex;

    public final String publisherAvatarUrl;

    public final String readAt;

    public final String title;

    public final String type;

    /**
     * The four unchecked parameters (type, itemType, payloadJson, createdAtMs) are stored exactly
     * as given, null included.
     */
    public LatestGeneralNotification(String id, String type, String itemType, String title, String body, String payloadJson, Long createdAtMs, String readAt, String publisherAvatarUrl, String publisherAvatarSex, String publicationPreviewUrl) {
        Preconditions.checkNotNullParameter("id", id);
        Preconditions.checkNotNullParameter("title", title);
        Preconditions.checkNotNullParameter("body", body);
        Preconditions.checkNotNullParameter("readAt", readAt);
        Preconditions.checkNotNullParameter("publisherAvatarUrl", publisherAvatarUrl);
        Preconditions.checkNotNullParameter("publisherAvatarSex", publisherAvatarSex);
        Preconditions.checkNotNullParameter("publicationPreviewUrl", publicationPreviewUrl);
        this.id = id;
        this.type = type;
        this.itemType = itemType;
        this.title = title;
        this.body = body;
        this.payloadJson = payloadJson;
        this.createdAtMs = createdAtMs;
        this.readAt = readAt;
        this.publisherAvatarUrl = publisherAvatarUrl;
        this.publisherAvatarSex = publisherAvatarSex;
        this.publicationPreviewUrl = publicationPreviewUrl;
    }

    @Override
    public final boolean equals(Object obj) {
        // The identity check skips comparing all eleven fields when an instance is compared with
        // itself.
        if (this == obj) {
            return true;
        }
        // The class is final, so instanceof admits only this exact type; a null argument also
        // fails here and returns false.
        if (!(obj instanceof LatestGeneralNotification)) {
            return false;
        }
        LatestGeneralNotification latestGeneralNotification = (LatestGeneralNotification) obj;
        // Every field takes part, in constructor order, and the first mismatch ends the
        // comparison.
        return Preconditions.areEqual(this.id, latestGeneralNotification.id) && Preconditions.areEqual(this.type, latestGeneralNotification.type) && Preconditions.areEqual(this.itemType, latestGeneralNotification.itemType) && Preconditions.areEqual(this.title, latestGeneralNotification.title) && Preconditions.areEqual(this.body, latestGeneralNotification.body) && Preconditions.areEqual(this.payloadJson, latestGeneralNotification.payloadJson) && Preconditions.areEqual(this.createdAtMs, latestGeneralNotification.createdAtMs) && Preconditions.areEqual(this.readAt, latestGeneralNotification.readAt) && Preconditions.areEqual(this.publisherAvatarUrl, latestGeneralNotification.publisherAvatarUrl) && Preconditions.areEqual(this.publisherAvatarSex, latestGeneralNotification.publisherAvatarSex) && Preconditions.areEqual(this.publicationPreviewUrl, latestGeneralNotification.publicationPreviewUrl);
    }

    @Override
    public final int hashCode() {
        // Chains the fields from id to payloadJson with the multiplier 31. id.hashCode() is called
        // directly because the constructor guarantees id is non-null.
        int hashCodeX = EncoderRegistry.hashStep(EncoderRegistry.hashStep(EncoderRegistry.hashStep(EncoderRegistry.hashStep(EncoderRegistry.hashStep(this.id.hashCode() * 31, 31, this.type), 31, this.itemType), 31, this.title), 31, this.body), 31, this.payloadJson);
        Long createdAtMs = this.createdAtMs;
        // createdAtMs is the only field null-checked here and adds 0 when absent.
        // publicationPreviewUrl is added last, without a multiply, and can be dereferenced because
        // the constructor rejected null for it.
        return this.publicationPreviewUrl.hashCode() + EncoderRegistry.hashStep(EncoderRegistry.hashStep(EncoderRegistry.hashStep((hashCodeX + (createdAtMs != null ? createdAtMs.hashCode() : 0)) * 31, 31, this.readAt), 31, this.publisherAvatarUrl), 31, this.publisherAvatarSex);
    }

    @Override
    public final String toString() {
        // Yields text of the form LatestGeneralNotification(id=…, type=…, …,
        // publicationPreviewUrl=…) with all fields in constructor order.
        return ChannelNames.appendAndFinish(EncoderRegistry.startBuilder("LatestGeneralNotification(id=", this.id, ", type=", this.type, ", itemType=").append(this.itemType)
                .append(", title=").append(this.title).append(", body=").append(this.body).append(", payloadJson=").append(this.payloadJson)
                .append(", createdAtMs=").append(this.createdAtMs).append(", readAt=").append(this.readAt).append(", publisherAvatarUrl=")
                .append(this.publisherAvatarUrl).append(", publisherAvatarSex=").append(this.publisherAvatarSex).append(", publicationPreviewUrl="), this.publicationPreviewUrl, ")");
    }
}
