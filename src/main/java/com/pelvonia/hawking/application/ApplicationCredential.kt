/*
 * Holds an authenticated user together with exactly one secret, either a password (Left) or an app
 * token (Right), and derives the Credential and authorization header from them. jsonObject and
 * build form a round trip: the user is always written, plus either the password or the app token,
 * and build tells them apart by whether an app token entry exists.
 */
package com.pelvonia.hawking.application

import com.pelvonia.synkron.Credential
import com.pelvonia.synkron.model.AppToken
import com.pelvonia.synkron.model.AuthenticatedUser
import com.pelvonia.synkron.util.Either
import org.json.JSONObject

data class ApplicationCredential(val user: AuthenticatedUser, val passwordOrAppToken: Either<String, AppToken>) {
    constructor(user: AuthenticatedUser, password: String) : this(user, Either.Left(password))
    constructor(user: AuthenticatedUser, appToken: AppToken) : this(user, Either.Right(appToken))

    /**
     * Rebuilt on each access from the user's id and the current secret.
     */
    val credential get() = Credential(user.id, passwordOrAppToken)
    fun basicAuthorizationHeader() = Pair("Authorization", credential.authorizationHeader())

    /**
     * Keeps the stored secret and swaps only the user.
     */
    fun update(user: AuthenticatedUser) = ApplicationCredential(user, passwordOrAppToken)
    val jsonObject: JSONObject
        get() {
            val json = JSONObject().apply {
                put(FIELD_USER, user.jsonObject)
            }
            return when (passwordOrAppToken) {
                is Either.Left -> json.apply { put(FIELD_PASSWORD, passwordOrAppToken.left) }
                is Either.Right -> json.apply { put(FIELD_APP_TOKEN, passwordOrAppToken.right.jsonObject) }
            }
        }

    companion object {
        private const val FIELD_USER = "user"
        private const val FIELD_PASSWORD = "password"
        private const val FIELD_APP_TOKEN = "appToken"

        /**
         * An app token entry takes precedence. Without one, a missing password makes getString
         * throw JSONException, and a missing user entry makes getJSONObject throw.
         */
        fun build(jsonObject: JSONObject): ApplicationCredential {
            val userJson = jsonObject.getJSONObject(FIELD_USER)
            val user = AuthenticatedUser.build(userJson)
            val appTokenJson = jsonObject.optJSONObject(FIELD_APP_TOKEN)
            return if (appTokenJson != null) {
                val appToken = AppToken.build(appTokenJson)
                ApplicationCredential(user, appToken)
            } else {
                ApplicationCredential(user, jsonObject.getString(FIELD_PASSWORD))
            }
        }
    }
}
