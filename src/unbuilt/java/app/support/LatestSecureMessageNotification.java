/*
 * Immutable value holder for the latest secure-message notification: the message id, its thread,
 * and the counterpart's name, nickname and avatar details. Only id is required, and every other
 * field may be null. equals, hashCode and toString all cover the same six fields.
 */
package app.support;

import camera.capture.EncoderRegistry;

import checks.Preconditions;

public final class LatestSecureMessageNotification {

    public final String counterpartAvatarSex;

    public final String counterpartAvatarUrl;

    public final String counterpartName;

    public final String counterpartNickname;

    public final String id;

    public final String threadId;

    /**
     * Only id is checked; threadId and the four counterpart fields are stored as given, null
     * included.
     */
    public LatestSecureMessageNotification(String id, String threadId, String counterpartName, String counterpartNickname, String counterpartAvatarSex, String counterpartAvatarUrl) {
        Preconditions.checkNotNullParameter("id", id);
        this.id = id;
        this.threadId = threadId;
        this.counterpartName = counterpartName;
        this.counterpartNickname = counterpartNickname;
        this.counterpartAvatarSex = counterpartAvatarSex;
        this.counterpartAvatarUrl = counterpartAvatarUrl;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LatestSecureMessageNotification)) {
            return false;
        }
        LatestSecureMessageNotification latestSecureMessageNotification = (LatestSecureMessageNotification) obj;
        // Compares all six fields in constructor order and stops at the first mismatch. A null or
        // foreign-typed argument has already returned false above.
        return Preconditions.areEqual(this.id, latestSecureMessageNotification.id) && Preconditions.areEqual(this.threadId, latestSecureMessageNotification.threadId) && Preconditions.areEqual(this.counterpartName, latestSecureMessageNotification.counterpartName) && Preconditions.areEqual(this.counterpartNickname, latestSecureMessageNotification.counterpartNickname) && Preconditions.areEqual(this.counterpartAvatarSex, latestSecureMessageNotification.counterpartAvatarSex) && Preconditions.areEqual(this.counterpartAvatarUrl, latestSecureMessageNotification.counterpartAvatarUrl);
    }

    @Override
    public final int hashCode() {
        // id is dereferenced directly because the constructor rejected null for it. threadId and
        // counterpartAvatarUrl are null-checked and contribute 0 when absent.
        int iHashCode = this.id.hashCode() * 31;
        String threadId = this.threadId;
        // The counterpart name, nickname and sex are chained with the multiplier 31 after the id
        // and threadId part.
        int iHashCode2 = EncoderRegistry.hashStep(EncoderRegistry.hashStep(EncoderRegistry.hashStep((iHashCode + (threadId == null ? 0 : threadId.hashCode())) * 31, 31, this.counterpartName), 31, this.counterpartNickname), 31, this.counterpartAvatarSex);
        String avatarUrl = this.counterpartAvatarUrl;
        return (avatarUrl == null ? 0 : avatarUrl.hashCode()) + iHashCode2;
    }

    @Override
    public final String toString() {
        // Produces LatestSecureMessageNotification(id=…, threadId=…, …, counterpartAvatarUrl=…),
        // printing null for absent fields.
        return EncoderRegistry.startBuilder("LatestSecureMessageNotification(id=", this.id, ", threadId=", this.threadId, ", counterpartName=").append(this.counterpartName)
                .append(", counterpartNickname=").append(this.counterpartNickname).append(", counterpartAvatarSex=").append(this.counterpartAvatarSex)
                .append(", counterpartAvatarUrl=").append(this.counterpartAvatarUrl).append(")").toString();
    }
}
