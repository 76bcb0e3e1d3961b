package app.bridge

/**
 * A message thread with its counterpart, as listed by the threads endpoint. Missing values are
 * empty strings.
 */
data class SenderInfo(
    val threadId: String,
    val title: String,
    val name: String,
    val nickname: String,
    val avatarSex: String,
    val avatarUrl: String
)
