/*
 * Turns a user id plus either a password or an app token into an HTTP Authorization header value.
 * A password gives Basic with Base64 of "userId:password", and a token gives Bearer
 * "tokenId.secret".
 */
package com.pelvonia.synkron

import android.util.Base64

import com.pelvonia.synkron.model.AppToken
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.util.Either

data class Credential(
    val userId: LocalId,
    val passwordOrAppToken: Either<String, AppToken>) {

    constructor(userId: LocalId, password: String): this(userId, Either.Left(password))

    fun authorizationHeader(): String {
        return when(val value = passwordOrAppToken) {
            is Either.Left -> {
                val password = value.left

                val text = "${userId.stringRepresentation}:$password"
                // NO_WRAP on the next line keeps the Base64 text free of line breaks, which must
                // not appear inside a header.
                val data = text.toByteArray()
                "Basic ${Base64.encodeToString(data, Base64.NO_WRAP)}"
            }
            is Either.Right -> {
                val appToken = value.right
                "Bearer ${appToken.id.stringRepresentation}.${appToken.secret}"
            }
        }
    }
}
