/*
 * Runs a background job that, while some notification kind is on and the app is not in the
 * foreground, renews the saved session and then polls the API for regular messages, secure
 * messages and general notifications, posting or cancelling system notifications to match.
 * onStartJob derives three flags from the job id and queues a MessageJobRunnable on a
 * single-thread executor, and onStopJob only sets the volatile stopped flag. syncNotifications
 * takes the same three flags. It first POSTs the stored refresh_token to /auth/refresh, rewrites
 * the cookie file when a rotated refresh token comes back, and passes the returned access_token to
 * the three sync steps. Each step stores the ids it has posted in preferences so that later runs
 * skip them.
 */
package com.garrirex.garrirex_app

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobService
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.bridge.CookieEntry
import app.bridge.LatestGeneralNotification
import app.bridge.LatestMessageNotification
import app.bridge.LatestSecureMessageNotification
import app.bridge.MessageJobRunnable
import app.bridge.MessageNotificationPresentation
import app.bridge.NotificationHelper
import app.bridge.SenderInfo
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The only state kept across runs on one instance is the executor and the stopped flag; everything
 * else lives in preferences and in the cookie file.
 */
class MessageNotificationJobService : JobService() {
    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Volatile because onStopJob writes it on the main thread while the runnable reads it on the
     * worker thread; onStartJob clears it so a stop from an earlier run does not carry into a new
     * one.
     */
    @Volatile
    @JvmField
    var stopped = false

    override fun onStartJob(params: JobParameters?): Boolean {
        // Without parameters the job could never be finished later, so returning false reports
        // that no work is pending.
        if (params == null) return false
        stopped = false
        // The job id decides which kinds run: 84035 skips general and secure, 84038 skips general
        // and messages, and any other id runs all three.
        val allowGeneral = params.jobId != 84035 &&
            params.jobId != 84038
        val allowMessages = params.jobId != 84038
        val allowSecure = params.jobId != 84035
        // MessageJobRunnable finishes the job unless stopped, and asks to reschedule a failed run.
        executor.execute(MessageJobRunnable(this, allowGeneral, allowMessages, allowSecure, params))
        // Returning true tells JobScheduler that the work continues on another thread after this
        // method returns.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // The running task is not interrupted, only flagged; returning true asks JobScheduler to
        // reschedule the job.
        stopped = true
        return true
    }

    override fun onDestroy() {
        // shutdown lets a queued or running task complete but accepts no new tasks.
        executor.shutdown()
        super.onDestroy()
    }

    /**
     * Makes blocking network calls, so it must run off the main thread. It returns without any
     * network traffic when every notification kind is off, the app is in front, or posting is not
     * permitted. IO and JSON errors propagate to the caller.
     */
    @Throws(IOException::class, JSONException::class)
    fun syncNotifications(
        allowGeneral: Boolean,
        allowMessages: Boolean,
        allowSecure: Boolean
    ) {
        if (!NotificationHelper.hasAnyNotificationsEnabled(this)) return
        if (NotificationHelper.isAppForeground(this)) return
        if (!NotificationHelper.canPostNotifications(this)) return

        val baseUrl = NotificationHelper.getApiBase(this)
        // With no API base configured, every notification is cancelled instead of being left
        // stale.
        if (baseUrl.isEmpty()) {
            NotificationHelper.cancelAllNotifications(this)
            return
        }

        // The file holds the JSON array written by saveCookies; without it there is no session, so
        // notification state is reset.
        val cookieFile = File(filesDir, "auth_cookies.json")
        if (!cookieFile.exists()) {
            NotificationHelper.resetNotifications(this)
            return
        }

        val entries = loadCookies(cookieFile)
        // Only a non-blank refresh_token counts. loadCookies already drops blank values, so this
        // check is a second guard.
        val refreshToken = entries.firstOrNull { it.name == "refresh_token" && it.value.isNotBlank() }
        if (refreshToken == null) {
            NotificationHelper.resetNotifications(this)
            return
        }

        // Only the refresh cookie is sent. openConnection disables redirects, so a 3xx reply is
        // read as its own status.
        val refreshConn = openConnection(joinUrl(baseUrl, "/auth/refresh"), "POST").apply {
            setRequestProperty("Cookie", "${refreshToken.name}=${refreshToken.value}")
        }
        // Reading responseCode performs the request; the headers and body are read afterwards from
        // the same connection.
        val refreshStatus = refreshConn.responseCode
        // Header names are matched case-insensitively, and the null key that HttpURLConnection
        // uses for the status line is skipped; values from every matching key are collected.
        val setCookie = refreshConn.headerFields.entries
            .filter { (key, _) -> key?.equals("Set-Cookie", ignoreCase = true) == true }
            .flatMap { (_, values) -> values ?: emptyList() }
        val parsed = parseSetCookieStrings(setCookie)
        // A reply without access_token gives an empty string, which ends the run early further
        // down.
        val mergedToken = parsed.firstOrNull { it.name == "access_token" }?.value ?: ""
        val rotatedRefresh = parsed.firstOrNull { it.name == "refresh_token" }
        // The file is rewritten only when the server rotates the refresh token. Other cookies keep
        // their stored values, and the access token is never written to the file.
        if (rotatedRefresh != null && rotatedRefresh.value.isNotBlank()) {
            val mergedCookies = entries
                .filterNot { it.name == "refresh_token" }
                .toMutableList()
            // Attributes missing from the new Set-Cookie fall back to the old cookie, and the path
            // falls back to /auth/refresh when neither has one. Secure and HttpOnly stay true once
            // either cookie has them, and Secure is also true for an https base.
            val path = rotatedRefresh.path ?: refreshToken.path ?: "/auth/refresh"
            val domain = rotatedRefresh.domain ?: refreshToken.domain
            val expiresAt = rotatedRefresh.expiresAt ?: refreshToken.expiresAt
            val secure = rotatedRefresh.secure || refreshToken.secure || baseUrl.startsWith("https://")
            val httpOnly = rotatedRefresh.httpOnly || refreshToken.httpOnly
            mergedCookies.add(
                CookieEntry(
                    name = rotatedRefresh.name,
                    value = rotatedRefresh.value,
                    path = path,
                    domain = domain,
                    expiresAt = expiresAt,
                    secure = secure,
                    httpOnly = httpOnly
                )
            )
            // Saved before the status check below, so a rotated token is kept even when this same
            // reply is a 401 or 403.
            saveCookies(cookieFile, mergedCookies)
        }
        // The body is drained before disconnecting; its content is not used.
        readBody(refreshConn)
        refreshConn.disconnect()

        // A 401 or 403 means the session is no longer valid, so notification state is reset and
        // nothing is fetched.
        if (refreshStatus == HttpURLConnection.HTTP_UNAUTHORIZED ||
            refreshStatus == HttpURLConnection.HTTP_FORBIDDEN
        ) {
            NotificationHelper.resetNotifications(this)
            return
        }

        // Without an access token, the run only calls scheduleMessageJob, and only for jobs that
        // allow general notifications; none of the three sync steps runs.
        if (mergedToken.isBlank()) {
            if (allowGeneral && NotificationHelper.hasAnyNotificationsEnabled(this) && !NotificationHelper.isAppForeground(this)) {
                NotificationHelper.scheduleMessageJob(this)
            }
            return
        }

        // Messages and secure messages share the isEnabled switch, while general notifications use
        // isGeneralEnabled. A 401 in one step returns from that step only, so the later steps
        // still run.
        if (allowMessages && NotificationHelper.isEnabled(this)) {
            syncMessages(baseUrl, mergedToken)
        }
        if (allowSecure && NotificationHelper.isEnabled(this)) {
            syncSecureMessages(baseUrl, mergedToken)
        }
        if (allowGeneral && NotificationHelper.isGeneralEnabled(this)) {
            fetchGeneralNotification(baseUrl, mergedToken)
        }
        // After a full sync, scheduleMessageJob is called only by jobs that allow general
        // notifications. The conditions are checked again because the app may have come to the
        // foreground during the sync.
        if (allowGeneral && NotificationHelper.hasAnyNotificationsEnabled(this) && !NotificationHelper.isAppForeground(this)) {
            NotificationHelper.scheduleMessageJob(this)
        }
    }

    /**
     * Fetches only the newest unread general notification (limit=1, unread_only=true) and posts it
     * at most once. Ids saved under the general key are used to skip items that were already seen
     * or already notified.
     */
    @Throws(IOException::class)
    fun fetchGeneralNotification(baseUrl: String, token: String) {
        val endpoint = joinUrl(baseUrl, "/notifications?limit=1&scope=general&unread_only=true")
        val conn = openConnection(endpoint, "GET").apply {
            setRequestProperty("Cookie", "access_token=$token")
        }
        val status = conn.responseCode
        val bodyText = readBody(conn)
        conn.disconnect()

        val result = parseGeneralNotification(status, bodyText)
        // parseGeneralNotification always hands back the raw status, so auth failures are caught
        // here even when the body could not be parsed.
        if (result.first == HttpURLConnection.HTTP_UNAUTHORIZED ||
            result.first == HttpURLConnection.HTTP_FORBIDDEN
        ) {
            NotificationHelper.resetNotifications(this)
            return
        }
        // No unread item, or a failed parse, ends the run without changing any saved ids.
        val item = result.second ?: return
        // An item already read on the server is recorded as notified without being posted. For the
        // invite type, any notification with id 84036 is also cancelled.
        if (item.readAt.isNotBlank()) {
            if (item.type == "gen_k_invite") {
                val manager = getSystemService(NotificationManager::class.java)
                manager?.cancel(84036)
            }
            NotificationHelper.saveLastNotifiedId(this, "general", item.id)
            return
        }
        // Invites older than 10 × 60 × 1000 = 600,000 ms are dropped. For example, an invite
        // created 660,000 ms ago is over the limit, so it is cancelled and recorded. An invite
        // whose creation time did not parse skips this check.
        if (item.type == "gen_k_invite" && item.createdAtMs != null) {
            val maxAge = 10 * 60 * 1000L
            if ((Date().time - item.createdAtMs) > maxAge) {
                val manager = getSystemService(NotificationManager::class.java)
                manager?.cancel(84036)
                NotificationHelper.saveLastNotifiedId(this, "general", item.id)
                return
            }
        }
        // Two guards: the id the app last marked as seen, and the id this job last posted. A match
        // with either means there is nothing new.
        val lastSeen = NotificationHelper.getLastSeenId(this, "general")
        if (item.id == lastSeen) return
        // A missing preference becomes an empty string, which can never equal the non-empty id
        // that the parser guarantees.
        val lastNotified = NotificationHelper.getPrefs(this)
            .getString(NotificationHelper.lastNotifiedKey("general"), "")
            ?.trim()
            .orEmpty()
        if (item.id == lastNotified) return

        val avatarUrl = item.publisherAvatarUrl
        val avatarSex = item.publisherAvatarSex
        val resolvedAvatar = resolveUrl(baseUrl, avatarUrl)
        // The avatar is downloaded with its longer side capped at 192 px. A missing URL or a
        // failed download falls back to getAvatarBitmap for the publisher's avatar sex field.
        val avatarBitmap = if (!resolvedAvatar.isNullOrEmpty()) {
            loadBitmap(192, baseUrl, token, resolvedAvatar)
        } else {
            null
        } ?: NotificationHelper.getAvatarBitmap(this, avatarSex)
        val previewUrl = resolveUrl(baseUrl, item.publicationPreviewUrl)
        // The preview is capped at 960 px. It stays null when no preview URL resolved or the
        // download failed.
        val previewBitmap = previewUrl?.let { loadBitmap(960, baseUrl, token, it) }
        // Invites go through showInviteNotification, which receives no preview bitmap. All other
        // types build a social-category notification that is posted under id 84033.
        if (item.type == "gen_k_invite") {
            NotificationHelper.INSTANCE.showInviteNotification(
                this,
                item.id,
                item.title,
                item.body,
                item.payloadJson,
                avatarBitmap
            )
        } else if (NotificationHelper.canPostNotifications(this)) {
            // Channels are ensured before building, because Android 8 and later do not show a
            // notification posted to a channel that does not exist.
            NotificationHelper.ensureChannels(this)
            val builder = NotificationHelper.buildNotificationBuilder(
                NotificationHelper.INSTANCE,
                this,
                "garrirex_general_v3",
                item.title,
                item.body,
                NotificationHelper.buildOpenIntent(
                    NotificationHelper.INSTANCE,
                    this,
                    "general",
                    item.id,
                    item.title,
                    null,
                    item.payloadJson,
                    0x50
                ),
                0,
                avatarBitmap,
                previewBitmap,
                0x20
            ).setCategory(Notification.CATEGORY_SOCIAL)
            val manager = getSystemService(NotificationManager::class.java)
            manager?.notify(84033, builder.build())
        }
        // Recorded after either branch, so the item is not posted again on the next run even if
        // posting was skipped.
        NotificationHelper.saveLastNotifiedId(this, "general", item.id)
    }

    /**
     * Returns the HTTP status together with the first item, or with null when the status is not
     * 200, the body is blank or not JSON, items is missing or empty, or the id read from the first
     * item is empty. Only items[0] is ever read.
     */
    private fun parseGeneralNotification(statusCode: Int, bodyText: String): Pair<Int, LatestGeneralNotification?> {
        if (statusCode != HttpURLConnection.HTTP_OK || bodyText.isBlank()) {
            return Pair(statusCode, null)
        }
        val json = try {
            JSONObject(bodyText)
        } catch (_: Exception) {
            return Pair(statusCode, null)
        }
        val items = json.optJSONArray("items")
            ?: return Pair(statusCode, null)
        if (items.length() <= 0) return Pair(statusCode, null)
        val first = items.optJSONObject(0)
            ?: return Pair(statusCode, null)
        val id = first.optString("").trim()
        if (id.isEmpty()) return Pair(statusCode, null)
        val metadataObj = first.optJSONObject("metadata")
        // Each value falls back to the next key while it is still empty.
        val publisherAvatarUrl = metadataObj?.optString("publisher_avatar_url")?.trim().orEmpty()
            .ifEmpty { metadataObj?.optString("author_avatar_url")?.trim().orEmpty() }
            .ifEmpty { metadataObj?.optString("from_avatar_url")?.trim().orEmpty() }
        val publisherAvatarSex = metadataObj?.optString("publisher_avatar_sex")?.trim().orEmpty()
            .ifEmpty { metadataObj?.optString("author_avatar_sex")?.trim().orEmpty() }
            .ifEmpty { metadataObj?.optString("from_avatar_sex")?.trim().orEmpty() }
        val publicationPreviewUrl = metadataObj?.optString("publication_preview_url")?.trim().orEmpty()
            .ifEmpty { metadataObj?.optString("preview_url")?.trim().orEmpty() }
            .ifEmpty { metadataObj?.optString("cover_url")?.trim().orEmpty() }
            .ifEmpty { metadataObj?.optString("image_url")?.trim().orEmpty() }
        // Lower-casing with Locale.US keeps the invite-type comparison independent of the device
        // locale.
        val type = first.optString("type").trim().lowercase(Locale.US)
        val title = first.optString("title").trim()
        val notificationBody = first.optString("body").trim()
        // The whole first item is kept as JSON text and passed on as the payload for the open
        // intent or the invite.
        val payloadJson = first.toString()
        // Stays null when created_at is empty or no pattern parses it. The T separator becomes a
        // space before the remaining rewrites, and parsing is done in UTC.
        val createdAtMs = run {
            val raw = first.optString("created_at").trim()
            if (raw.isEmpty()) return@run null
            val normalized = raw.replace('T', ' ')
                .replace(Regex(""), "$1")
                .replace(Regex(""), "+0000")
                .replace(Regex(""), "$1$2")
                .replace(Regex("")) { it.groupValues[1] + "00" }
            val patterns = listOf(
                "",
                "",
                "",
                ""
            )
            // Patterns are tried in order. A pattern that throws moves on to the next one, while a
            // null result stops the loop with no time.
            for (pattern in patterns) {
                try {
                    val fmt = SimpleDateFormat(pattern, Locale.US).apply {
                        timeZone = TimeZone.getTimeZone("UTC")
                    }
                    val parsed = fmt.parse(normalized)
                    if (parsed != null) return@run parsed.time
                    break
                } catch (_: Exception) {
                    // Keep trying.
                }
            }
            null
        }
        // Kept as text; in fetchGeneralNotification, any non-blank value marks the item as read.
        val readAt = first.optString("read_at").trim()
        return Pair(
            statusCode,
            LatestGeneralNotification(
                id,
                type,
                title,
                notificationBody,
                payloadJson,
                createdAtMs,
                readAt,
                publisherAvatarUrl,
                publisherAvatarSex,
                publicationPreviewUrl
            )
        )
    }

    /**
     * Mirrors the server's message-notification list into one system notification per thread plus
     * a group summary. A map of the last posted id per thread, stored under a fixed preference
     * key, drives it. The list is fetched first and the thread details (names, avatars) second.
     */
    @Throws(IOException::class)
    private fun syncMessages(baseUrl: String, token: String) {
        val endpoint = joinUrl(baseUrl, "/messages/notifications?limit=50")
        val conn = openConnection(endpoint, "GET").apply {
            setRequestProperty("Cookie", "access_token=$token")
        }
        val status = conn.responseCode
        val bodyText = readBody(conn)
        conn.disconnect()

        // Parsed before the auth check, but the parser only yields a list for status 200.
        val items = parseMessageNotificationList(status, bodyText)
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED ||
            status == HttpURLConnection.HTTP_FORBIDDEN
        ) {
            NotificationHelper.resetNotifications(this)
            return
        }

        val lastNotifiedIdsByThread = NotificationHelper.loadThreadIdMap(
            this,
            "last_notified_message_notification_ids_by_thread"
        ).toMutableMap()
        // A null or empty list, which includes any failed status other than 401 or 403, cancels
        // every thread in the saved map, posts a summary with count zero and saves an empty map.
        if (items.isNullOrEmpty()) {
            val existingThreadKeys = lastNotifiedIdsByThread.keys.toList()
            for (threadKey in existingThreadKeys) {
                NotificationHelper.cancelThreadMessageNotification(this, threadKey)
            }
            NotificationHelper.INSTANCE.showMessageGroupSummary(this, 0, emptyList())
            NotificationHelper.saveThreadIds(
                this,
                "last_notified_message_notification_ids_by_thread",
                emptyMap()
            )
            return
        }

        // A second request is made only when there is something to show. If it fails without a 401
        // or 403, the map is empty and sender names fall back to the notification title.
        val (threadsStatus, threadsMap) = fetchThreads(baseUrl, token)
        if (threadsStatus == HttpURLConnection.HTTP_UNAUTHORIZED ||
            threadsStatus == HttpURLConnection.HTTP_FORBIDDEN
        ) {
            NotificationHelper.resetNotifications(this)
            return
        }
        // lastSeen is a single id, so only the item that exactly matches it is skipped, not older
        // items.
        val lastSeen = NotificationHelper.getLastSeenId(this, "message")
        val threadNotifications = mutableListOf<MessageNotificationPresentation>()
        for (item in items) {
            val threadId = item.threadId?.trim().orEmpty()
            val title = item.title
            if (threadId.isEmpty()) continue
            if (item.id == lastSeen) continue
            val sender = threadsMap[threadId]
            // Name order: counterpart name, then the notification title, then the thread title,
            // then fixed fallback text.
            val senderName = when {
                !sender?.name.isNullOrBlank() -> sender?.name?.trim().orEmpty()
                title.isNotBlank() -> title.trim()
                !sender?.title.isNullOrBlank() -> sender?.title?.trim().orEmpty()
                else -> "Nuevo mensaje"
            }
            // A blank body is replaced with fixed fallback text, so the posted body is never
            // empty.
            val messageBody = item.body.trim().ifEmpty { "Tienes un mensaje nuevo." }
            threadNotifications.add(
                MessageNotificationPresentation(
                    item.id,
                    threadId,
                    senderName,
                    messageBody,
                    sender?.avatarSex?.trim().orEmpty(),
                    sender?.avatarUrl?.trim().orEmpty()
                )
            )
        }

        // Built only from kept items, so a thread whose only item matched lastSeen counts as gone
        // and its notification is cancelled below.
        val currentThreadIds = threadNotifications.map { it.threadId }.toSet()
        // Oldest thread first; each thread posts only its newest notification, once.
        for (threadNotification in threadNotifications.distinctBy { it.threadId }.asReversed()) {
            // Example, in server order [A2 (thread A), B1 (thread B), A1 (thread A)]: distinctBy
            // keeps A2 and B1, and reversing posts B1 before A2. If the saved map already had
            // A→A2, only B is posted.
            val threadId = threadNotification.threadId
            val notificationId = threadNotification.notificationId
            if (lastNotifiedIdsByThread[threadId] == notificationId) continue
            val resolvedAvatar = resolveUrl(baseUrl, threadNotification.avatarUrl)
            val avatarBitmap = if (!resolvedAvatar.isNullOrEmpty()) {
                loadBitmap(192, baseUrl, token, resolvedAvatar)
            } else {
                null
            } ?: NotificationHelper.getAvatarBitmap(this, threadNotification.avatarSex)
            NotificationHelper.INSTANCE.showMessageNotification(
                this,
                notificationId,
                threadNotification.title,
                threadNotification.body,
                threadId,
                avatarBitmap
            )
            lastNotifiedIdsByThread[threadId] = notificationId
        }
        // Threads in the saved map that are absent from this run lose both their notification and
        // their map entry.
        val obsoleteThreadIds = lastNotifiedIdsByThread.keys.toList().filter { it !in currentThreadIds }
        for (threadId in obsoleteThreadIds) {
            NotificationHelper.cancelThreadMessageNotification(this, threadId)
            lastNotifiedIdsByThread.remove(threadId)
        }
        // The count is the number of distinct threads. The lines come from the first five kept
        // items, so one thread can supply more than one line.
        NotificationHelper.INSTANCE.showMessageGroupSummary(
            this,
            currentThreadIds.size,
            threadNotifications.take(5).map { it.title + "" + it.body }
        )
        // Saved after posting and cancelling, so the next run compares against this run's results.
        NotificationHelper.saveThreadIds(
            this,
            "last_notified_message_notification_ids_by_thread",
            lastNotifiedIdsByThread
        )
        // The first item's id is recorded as last notified even when that item was skipped or not
        // posted.
        val latest = items.firstOrNull()?.id?.trim()
        if (!latest.isNullOrEmpty()) {
            NotificationHelper.saveLastNotifiedId(this, "message", latest)
        }
    }

    /**
     * Same per-thread flow as syncMessages, but no message content is fetched. Each post uses
     * fixed title and body text, is private on the lock screen, and is tagged per thread under id
     * 84039; no group summary is posted.
     */
    @Throws(IOException::class)
    private fun syncSecureMessages(baseUrl: String, token: String) {
        val endpoint = joinUrl(baseUrl, "/secure-messages/notifications?limit=50")
        val conn = openConnection(endpoint, "GET").apply {
            setRequestProperty("Cookie", "access_token=$token")
        }
        val status = conn.responseCode
        val bodyText = readBody(conn)
        conn.disconnect()

        val items = parseSecureMessageNotificationList(status, bodyText)
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED ||
            status == HttpURLConnection.HTTP_FORBIDDEN
        ) {
            NotificationHelper.resetNotifications(this)
            return
        }

        val lastNotifiedIdsByThread = NotificationHelper.loadThreadIdMap(
            this,
            "last_notified_secure_message_notification_ids_by_thread"
        ).toMutableMap()
        // An empty or failed list cancels every saved secure thread and clears the map, without
        // posting a summary.
        if (items.isNullOrEmpty()) {
            val existingThreadKeys = lastNotifiedIdsByThread.keys.toList()
            for (threadKey in existingThreadKeys) {
                NotificationHelper.cancelSecureThreadNotification(this, threadKey)
            }
            NotificationHelper.saveThreadIds(
                this,
                "last_notified_secure_message_notification_ids_by_thread",
                emptyMap()
            )
            return
        }

        val lastSeen = NotificationHelper.getLastSeenId(this, "secure_message")
        // Unlike in syncMessages, this set comes from all items, so a thread whose newest item is
        // lastSeen keeps its existing notification.
        val currentThreadIds = items.mapNotNull { it.threadId?.trim() }.filter { it.isNotEmpty() }.toSet()
        // Only the newest notification of each thread is posted, once.
        for (item in items.distinctBy { it.threadId?.trim().orEmpty() }.asReversed()) {
            val threadId = item.threadId?.trim().orEmpty()
            val id = item.id
            // Items without a thread collapse into the empty key in distinctBy, and that one item
            // is skipped here.
            if (threadId.isEmpty() || id == lastSeen) continue
            // The id is stored in the map below even when posting is not permitted, so that item
            // is not posted later either.
            if (lastNotifiedIdsByThread[threadId] == id) continue
            if (NotificationHelper.canPostNotifications(this)) {
                NotificationHelper.ensureChannels(this)
                val intent = NotificationHelper.buildOpenIntent(
                    NotificationHelper.INSTANCE,
                    this,
                    "secure_message",
                    id,
                    "Nuevo chat seguro",
                    threadId.ifEmpty { null },
                    null,
                    0x60
                )
                // The int argument hashes the channel name joined with the thread id (or the item
                // id when there is no thread), so it stays the same for a thread across runs.
                // VISIBILITY_PRIVATE hides the content on a secure lock screen.
                val builder = NotificationHelper.buildNotificationBuilder(
                    NotificationHelper.INSTANCE,
                    this,
                    "garrirex_secure_messages_v1",
                    "Nuevo chat seguro",
                    "Tienes actividad nueva en mensajes seguros.",
                    intent,
                    ("garrirex_secure_messages_v1" + threadId.ifEmpty { id }).hashCode(),
                    null,
                    null,
                    0xC0
                )
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setGroup("garrirex_secure_messages_group")
                    .setTicker("Nuevo chat seguro")
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                // The tag and id 84039 together identify the notification, so posting the same
                // thread again replaces it rather than adding another.
                val manager = getSystemService(NotificationManager::class.java)
                manager?.notify(
                    NotificationHelper.secureThreadTag(threadId.ifEmpty { id }),
                    84039,
                    builder.build()
                )
            }
            lastNotifiedIdsByThread[threadId] = id
        }
        val obsoleteThreadIds = lastNotifiedIdsByThread.keys.toList().filter { it !in currentThreadIds }
        for (threadId in obsoleteThreadIds) {
            NotificationHelper.cancelSecureThreadNotification(this, threadId)
            lastNotifiedIdsByThread.remove(threadId)
        }
        NotificationHelper.saveThreadIds(
            this,
            "last_notified_secure_message_notification_ids_by_thread",
            lastNotifiedIdsByThread
        )
        val latest = items.firstOrNull()?.id?.trim()
        if (!latest.isNullOrEmpty()) {
            NotificationHelper.saveLastNotifiedId(this, "secure_message", latest)
        }
    }

    /**
     * Returns null for a non-200 status, a blank or invalid body, or a missing or empty items
     * array. Otherwise it returns every object with a non-empty id, in server order. A blank
     * metadata thread_id becomes null, and syncMessages later drops those items.
     */
    private fun parseMessageNotificationList(
        statusCode: Int,
        bodyText: String
    ): List<LatestMessageNotification>? {
        if (statusCode != HttpURLConnection.HTTP_OK || bodyText.isBlank()) {
            return null
        }
        val json = try {
            JSONObject(bodyText)
        } catch (_: Exception) {
            return null
        }
        val items = json.optJSONArray("items") ?: return null
        if (items.length() <= 0) return null
        val out = mutableListOf<LatestMessageNotification>()
        for (i in 0 until items.length()) {
            val obj = items.optJSONObject(i) ?: continue
            val id = obj.optString("").trim()
            if (id.isEmpty()) continue
            val metadata = obj.optJSONObject("metadata")
            val threadId = metadata?.optString("thread_id")?.trim().orEmpty().ifEmpty { null }
            out.add(
                LatestMessageNotification(
                    id,
                    obj.optString("title").trim(),
                    obj.optString("body").trim(),
                    threadId
                )
            )
        }
        return out
    }

    /**
     * Same rules as parseMessageNotificationList, keeping only the id and the metadata thread_id.
     * The result can be an empty list when no item has an id, and callers treat that like null.
     */
    private fun parseSecureMessageNotificationList(
        statusCode: Int,
        bodyText: String
    ): List<LatestSecureMessageNotification>? {
        if (statusCode != HttpURLConnection.HTTP_OK || bodyText.isBlank()) {
            return null
        }
        val json = try {
            JSONObject(bodyText)
        } catch (_: Exception) {
            return null
        }
        val items = json.optJSONArray("items") ?: return null
        if (items.length() <= 0) return null
        val out = mutableListOf<LatestSecureMessageNotification>()
        for (i in 0 until items.length()) {
            val obj = items.optJSONObject(i) ?: continue
            val id = obj.optString("").trim()
            if (id.isEmpty()) continue
            val metadata = obj.optJSONObject("metadata")
            val threadId = metadata?.optString("thread_id")?.trim().orEmpty().ifEmpty { null }
            out.add(
                LatestSecureMessageNotification(
                    id,
                    threadId
                )
            )
        }
        return out
    }

    /**
     * Returns the status with a map from thread id to counterpart details. A non-200, blank,
     * unparsable or empty reply gives an empty map, and a repeated thread id keeps its later
     * entry.
     */
    @Throws(IOException::class)
    private fun fetchThreads(baseUrl: String, token: String): Pair<Int, Map<String, SenderInfo>> {
        val endpoint = joinUrl(baseUrl, "/messages/threads?limit=50")
        val conn = openConnection(endpoint, "GET").apply {
            setRequestProperty("Cookie", "access_token=$token")
        }
        val status = conn.responseCode
        val bodyText = readBody(conn)
        conn.disconnect()

        if (status != HttpURLConnection.HTTP_OK || bodyText.isBlank()) return Pair(status, emptyMap())
        val json = try {
            JSONObject(bodyText)
        } catch (_: Exception) {
            return Pair(status, emptyMap())
        }
        val items = json.optJSONArray("items") ?: return Pair(status, emptyMap())
        if (items.length() <= 0) return Pair(status, emptyMap())
        val map = mutableMapOf<String, SenderInfo>()
        for (i in 0 until items.length()) {
            val obj = items.optJSONObject(i) ?: continue
            val threadId = obj.optString("").trim()
            if (threadId.isEmpty()) continue
            val counterpart = obj.optJSONObject("counterpart")
            map[threadId] = SenderInfo(
                threadId = threadId,
                title = obj.optString("title").trim(),
                name = counterpart?.optString("name")?.trim().orEmpty(),
                nickname = counterpart?.optString("nickname")?.trim().orEmpty(),
                avatarSex = counterpart?.optString("avatar_sex")?.trim().orEmpty(),
                avatarUrl = counterpart?.optString("avatar_url")?.trim().orEmpty()
            )
        }
        return Pair(status, map)
    }

    /**
     * The first segment of each header must split into exactly two pieces, name and value; headers
     * where it does not are skipped. Attribute keys are compared lower-cased, and unknown keys are
     * ignored.
     */
    private fun parseSetCookieStrings(headers: List<String>): List<CookieEntry> {
        val out = mutableListOf<CookieEntry>()
        for (header in headers) {
            val parts = header.split(*charArrayOf())
            if (parts.isEmpty()) continue
            val nameValue = parts.first().split(*charArrayOf(), limit = 2)
            if (nameValue.size != 2) continue
            var path: String? = null
            var domain: String? = null
            var expiresAt: String? = null
            var secure = false
            var httpOnly = false
            for (i in 1 until parts.size) {
                val attribute = parts[i].trim()
                if (attribute.isEmpty()) continue
                val keyValue = attribute.split(*charArrayOf(), limit = 2)
                val key = keyValue.first().trim().lowercase(Locale.US)
                val value = keyValue.getOrNull(1)?.trim() ?: ""
                when (key) {
                    "domain" -> domain = value.ifEmpty { null }
                    "expires" -> if (expiresAt == null && value.isNotBlank()) {
                        expiresAt = try {
                            val fmt = SimpleDateFormat("", Locale.US).apply {
                                timeZone = TimeZone.getTimeZone("GMT")
                            }
                            fmt.parse(value)?.let { formatUtc(it.time) }
                        } catch (_: Exception) {
                            null
                        }
                    }
                    "secure" -> secure = true
                    "httponly" -> httpOnly = true
                    "path" -> path = value.ifEmpty { null }
                    "max-age" -> {
                        // Max-Age wins over Expires in either order, but only as a positive
                        // integer. For example, Max-Age=3600 at now = T ms gives T + 3,600,000
                        // formatted in UTC, while zero or negative values change nothing.
                        val seconds = value.toLongOrNull()
                        if (seconds != null && seconds > 0L) {
                            expiresAt = formatUtc(seconds * 1000L + System.currentTimeMillis())
                        }
                    }
                }
            }
            // The name is trimmed, but the value is kept exactly as received.
            out.add(
                CookieEntry(
                    name = nameValue[0].trim(),
                    value = nameValue[1],
                    path = path,
                    domain = domain,
                    expiresAt = expiresAt,
                    secure = secure,
                    httpOnly = httpOnly
                )
            )
        }
        return out
    }

    /**
     * Any read or JSON error yields an empty list, which syncNotifications treats as having no
     * refresh token. Entries with an empty name or a blank value are skipped, and empty optional
     * strings become null.
     */
    private fun loadCookies(file: File): MutableList<CookieEntry> {
        if (!file.exists()) return mutableListOf()
        val content = try {
            FileInputStream(file).reader(Charsets.UTF_8).use { it.readText() }
        } catch (_: Exception) {
            return mutableListOf()
        }
        if (content.isBlank()) return mutableListOf()
        val json = try {
            JSONArray(content)
        } catch (_: Exception) {
            return mutableListOf()
        }
        val out = mutableListOf<CookieEntry>()
        for (i in 0 until json.length()) {
            val obj = json.optJSONObject(i) ?: continue
            val name = obj.optString("name").trim()
            val value = obj.optString("value")
            if (name.isEmpty() || value.isBlank()) continue
            out.add(
                CookieEntry(
                    name = name,
                    value = value,
                    path = obj.optString("path").trim().ifEmpty { null },
                    domain = obj.optString("domain").trim().ifEmpty { null },
                    expiresAt = obj.optString("expires_at").trim().ifEmpty { null },
                    secure = obj.optBoolean("secure", false),
                    httpOnly = obj.optBoolean("http_only", false)
                )
            )
        }
        return out
    }

    /**
     * An empty list deletes the file instead of writing an empty array. Otherwise the whole file
     * is overwritten, using the same keys loadCookies reads and omitting blank path, domain and
     * expiry. Write errors are ignored.
     */
    @Throws(JSONException::class)
    private fun saveCookies(file: File, cookies: List<CookieEntry>) {
        if (cookies.isEmpty()) {
            if (file.exists()) {
                try {
                    file.delete()
                } catch (_: Exception) {
                }
            }
            return
        }
        val json = JSONArray()
        for (cookie in cookies) {
            val obj = JSONObject().apply {
                put("name", cookie.name)
                put("value", cookie.value)
                if (!cookie.path.isNullOrBlank()) put("path", cookie.path)
                if (!cookie.domain.isNullOrBlank()) put("domain", cookie.domain)
                if (!cookie.expiresAt.isNullOrBlank()) put("expires_at", cookie.expiresAt)
                put("secure", cookie.secure)
                put("http_only", cookie.httpOnly)
            }
            json.put(obj)
        }
        try {
            file.parentFile?.mkdirs()
            FileOutputStream(file).writer(Charsets.UTF_8).use { it.write(json.toString()) }
        } catch (_: Exception) {
        }
    }

    companion object {
        @JvmStatic
        fun joinUrl(baseUrl: String, path: String): String {
            return baseUrl.trim().trimEnd('/') +
                if (path.isNotEmpty() && path[0] == '/') path else "/$path"
        }

        @JvmStatic
        @Throws(IOException::class)
        fun loadBitmap(maxSizePx: Int, baseUrl: String, token: String, urlString: String): Bitmap? {
            val url = try {
                URL(urlString)
            } catch (_: Exception) {
                return null
            }
            val conn = url.openConnection()
            val httpConn = conn as? HttpURLConnection ?: return null
            httpConn.requestMethod = "GET"
            httpConn.connectTimeout = 10000
            httpConn.readTimeout = 10000
            httpConn.doInput = true
            httpConn.instanceFollowRedirects = true
            httpConn.setRequestProperty("Accept", "image/*,*/*;q=0.8")
            httpConn.setRequestProperty("User-Agent", "E-Codi Mobile")
            // A base URL that fails to parse gives an empty host, which never matches, so no
            // cookie is sent.
            val baseHost = try {
                URL(baseUrl).host.trim().lowercase(Locale.US)
            } catch (_: Exception) {
                ""
            }
            // The access token is only sent to the API's own host.
            val sameHost = baseHost.isNotEmpty() && url.host.trim().lowercase(Locale.US) == baseHost
            if (sameHost && token.isNotBlank()) {
                httpConn.setRequestProperty("Cookie", "access_token=$token")
            }
            return try {
                val code = httpConn.responseCode
                if (code !in 200..299) {
                    null
                } else {
                    httpConn.inputStream.use { stream ->
                        val raw = BitmapFactory.decodeStream(stream) ?: return@use null
                        val width = raw.width
                        val height = raw.height
                        val maxSource = max(width, height)
                        // Images already within the limit, or with no size, are returned unscaled.
                        if (maxSource <= 0 || maxSource <= maxSizePx) {
                            raw
                        } else {
                            // For example, a 1000×500 image with maxSizePx 192 gives a scale of
                            // 0.192, so it becomes 192×96. Each side is kept at least 1 px.
                            val scale = maxSizePx.toFloat() / maxSource.toFloat()
                            val newWidth = (width * scale).toInt().coerceAtLeast(1)
                            val newHeight = (height * scale).toInt().coerceAtLeast(1)
                            Bitmap.createScaledBitmap(raw, newWidth, newHeight, true)
                        }
                    }
                }
            } catch (_: Exception) {
                null
            } finally {
                // Runs on every path once the connection has been opened, including errors.
                httpConn.disconnect()
            }
        }

        @JvmStatic
        fun formatUtc(timeMs: Long): String {
            val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            return fmt.format(Date(timeMs))
        }

        @JvmStatic
        @Throws(IOException::class)
        fun openConnection(url: String, method: String): HttpURLConnection {
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = 15000
                readTimeout = 15000
                doInput = true
                instanceFollowRedirects = false
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", "E-Codi Mobile")
            }
            return conn
        }

        @JvmStatic
        fun readBody(conn: HttpURLConnection): String {
            val stream = try {
                val code = conn.responseCode
                if (code in 200..399) conn.inputStream else conn.errorStream
            } catch (_: Exception) {
                conn.errorStream
            }
            if (stream == null) return ""
            return try {
                BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { it.readText() }
            } catch (_: Exception) {
                ""
            }
        }

        @JvmStatic
        fun resolveUrl(baseUrl: String, rawUrl: String): String? {
            var scheme = "https"
            val value = rawUrl.trim()
            if (value.isEmpty()) return null
            if (!value.startsWith("http://") && !value.startsWith("https://")) {
                // Protocol-relative URLs take the scheme of the API base.
                if (value.startsWith("//")) {
                    try {
                        val protocol = URL(baseUrl).protocol
                        if (!protocol.isNullOrBlank()) {
                            scheme = protocol
                        }
                    } catch (_: Exception) {
                    }
                    return "$scheme:$value"
                }
                return joinUrl(baseUrl, value)
            }
            return value
        }
    }
}
