/*
 * Holds one credential-creation request in untyped slots that are read in two different ways.
 * toJson treats them as WebAuthn request parts (relying party, user, strings, a timeout, lists, an
 * authenticator selection) and serializes the non-null ones into a JSONObject. createCredential
 * treats the same slots as a cache, settings and host bindings, packs them into a CredentialResult
 * and runs createCredentialBlock inside a child coroutine scope. Which method can be called
 * depends on what the caller stored, because each method casts the slots to its own types.
 */
package webauthn.request

import authenticator.AuthenticatorSelection
import camera.CameraBindings
import camera.CameraEntry
import camera.pipeline.CredentialSettings
import camera.pipeline.InputEditText
import credential.CredentialCache
import credential.CredentialOptions
import credential.CredentialResult
import credential.DeviceSettings
import credential.OptionsContext
import credential.SessionConfig
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import mapping.CredentialParamMapper
import org.json.JSONArray
import org.json.JSONObject

/**
 * The slots are untyped because [toJson] and [createCredential] read them as different types.
 */
class CredentialCreator(
    var relyingParty: Any? = null,
    var user: Any? = null,
    var challenge: Any? = null,
    var attestation: Any? = null,
    var pubKeyCredParams: Any? = null,
    var excludeCredentials: Any? = null,
    var timeout: Any? = null,
    var authenticatorSelection: Any? = null
) {

    /**
     * Takes the cached entry for [serviceId] (loading it on the cache's context when missing)
     * and runs the creation block in a child scope.
     */
    suspend fun createCredential(
        serviceId: String,
        action: Int,
        pendingQueries: Long,
        callback: SessionConfig,
        interceptor: OptionsContext
    ): Any? {
        // The user slot must hold a CredentialCache here. A null or differently typed value makes
        // this cast throw before any work is done.
        val cache = user as CredentialCache
        // The map is read under its own monitor, and the lock is released before any loading. Only
        // a miss switches to the cache's background context to call loadEntry, so a hit stays on
        // the caller's dispatcher.
        val entry = (synchronized(cache.entries) { cache.entries[serviceId] }
            ?: withContext(cache.threads.backgroundContext) {
                cache.loadEntry(serviceId)
            }) as CameraEntry
        // In this path excludeCredentials carries the bindings that supply the UI and backend
        // hosts passed at the end of CredentialResult.
        val bindings = excludeCredentials as CameraBindings
        val input = CredentialResult(
            serviceId,
            entry,
            action,
            pendingQueries,
            pubKeyCredParams as InputEditText,
            challenge as DeviceSettings,
            callback,
            attestation as CredentialOptions,
            timeout as CredentialSettings,
            interceptor,
            bindings.uiHost,
            bindings.backendHost
        )
        // coroutineScope suspends until every coroutine started inside the block has finished, so
        // the caller gets the block's value only after all of that work completes.
        return coroutineScope {
            createCredentialBlock(serviceId, input)
        }
    }

    /**
     * Transforms this request into a JSON payload compatible
     * with the WebAuthn Relying Party requirements.
     *
     * It filters out any properties that are null to ensure the payload
     * only contains provided data.
     *
     * @return A JSON object representation of the WebAuthn request.
     */
    fun toJson(): JSONObject {
        // Each section below adds its key only when its slot is non-null, so a creator with every
        // slot null serializes to {}.
        val payload = JSONObject()

        // 1. Relying Party (RP)
        (relyingParty as RelyingParty?)?.let { rp ->
            val rpMap = mutableMapOf<String, Any?>()
            // Null rp fields are skipped, but the "rp" key is still written, so an rp with both
            // fields null produces "rp": {}.
            rp.name?.let { rpMap["name"] = it }
            rp.id?.let { rpMap["id"] = it }
            payload.put("rp", JSONObject(rpMap))

        }

        // 2. User Entity
        (user as UserEntity?)?.let { u ->
            val userMap = mutableMapOf<String, Any?>()
            u.name?.let { userMap["name"] = it }
            u.icon?.let { userMap["icon"] = it }
            u.displayName?.let { userMap["displayName"] = it }
            u.id?.let { userMap["id"] = it }
            payload.put("user", JSONObject(userMap))
        }

        // 3. Primitive Types
        (challenge as String?)?.let { payload.put("challenge", it) }
        (attestation as String?)?.let { payload.put("attestation", it) }
        (timeout as Long?)?.let { payload.put("timeout", it) }

        // 4. Public Key Credential Parameters
        (pubKeyCredParams as List<*>?)?.let { params ->
            val paramList = params.stream().map(CredentialParamMapper(4)).toArray()
            payload.put("pubKeyCredParams", JSONArray(paramList))
        }

        // 5. Authenticator Selection
        (authenticatorSelection as AuthenticatorSelection?)?.let { auth ->
            val authMap = mutableMapOf<String, Any?>()
            auth.authenticatorAttachment?.let { authMap["authenticatorAttachment"] = it }
            // requireResidentKey is always written, even when all the optional selection fields
            // are null.
            authMap["requireResidentKey"] = auth.requireResidentKey
            auth.residentKey?.let { authMap["residentKey"] = it }
            auth.userVerification?.let { authMap["userVerification"] = it }
            payload.put("authenticatorSelection", JSONObject(authMap))
        }

        // 6. Exclude Credentials
        (excludeCredentials as List<*>?)?.let { excludes ->
            val excludeList = excludes.stream().map(CredentialParamMapper(5)).toArray()
            payload.put("excludeCredentials", JSONArray(excludeList))
        }

        return payload
    }
}
