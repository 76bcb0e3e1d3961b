package app.bridge

/**
 * One stored or received cookie. path, domain and expiresAt are null when the cookie does not
 * carry them; expiresAt is a UTC timestamp string.
 */
data class CookieEntry(
    val name: String,
    val value: String,
    val path: String?,
    val domain: String?,
    val expiresAt: String?,
    val secure: Boolean,
    val httpOnly: Boolean
)
