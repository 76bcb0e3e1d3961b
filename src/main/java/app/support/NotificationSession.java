/*
 * Holds a refresh token and an access token. buildAuthParam turns them into a single "name=value"
 * parameter, and equals, hashCode and toString are defined over both fields.
 */
package app.support;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NotificationSession {
    public final String accessToken;
    public final String refreshToken;

    /**
     * The first argument is the refresh token and the second the access token, in the opposite
     * order to the field declarations.
     */
    public NotificationSession(String refreshToken, String accessToken) {
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
    }

    // Prefers the refresh token unless it is blank.
    public final String buildAuthParam() {
        return !StringsKt.isBlank(this.refreshToken) ? "refresh_token=" + this.refreshToken : "access_token=" + this.accessToken;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NotificationSession)) {
            return false;
        }
        NotificationSession session = (NotificationSession) other;
        return Intrinsics.areEqual(this.refreshToken, session.refreshToken) && Intrinsics.areEqual(this.accessToken, session.accessToken);
    }

    @Override
    public final int hashCode() {
        // Computes refreshToken times 31 plus accessToken, over the same two fields that equals
        // compares.
        return this.accessToken.hashCode() + (this.refreshToken.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "NotificationSession(refreshToken=" + this.refreshToken + ", accessToken=" + this.accessToken + ")";
    }
}
