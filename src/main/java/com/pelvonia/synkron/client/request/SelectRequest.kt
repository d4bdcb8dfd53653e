/*
 * Describes a select call: it names the wire type "select", packs the collection, sort order,
 * credential and device into a JSON parameter object, and hands the reply JSON to
 * SelectResponse.build. Exactly one credential form goes into the parameters, chosen by which side
 * of the credential's Either is set. The request holds no mutable state, so calling params more
 * than once yields the same content.
 */
package com.pelvonia.synkron.client.request

import com.pelvonia.synkron.Credential
import com.pelvonia.synkron.client.response.Response
import com.pelvonia.synkron.client.response.SelectResponse
import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.util.DeviceId
import com.pelvonia.synkron.util.Either

import org.json.JSONException
import org.json.JSONObject

internal class SelectRequest(
    private val collectionId: LocalId,
    private val sortAttribute: SortAttribute,
    private val credential: Credential,
    private val deviceId: DeviceId
) : Request {

    override fun type(): String {
        return "select"
    }

    @Throws(JSONException::class)
    override fun params(): JSONObject? {
        val jsonObject = JSONObject()
        jsonObject.put(FIELD_COLLECTION_ID, collectionId.stringRepresentation)
        jsonObject.put(FIELD_SORT, sortAttribute.jsonObject)
        // A Left carries a password and sends it along with the user id; a Right carries an app
        // token and sends its id and secret instead, so in that case the user id is not sent.
        when (val passwordOrAppToken = credential.passwordOrAppToken) {
            is Either.Left ->
            {
                val password = passwordOrAppToken.left
                jsonObject.put(FIELD_USER_ID, credential.userId.stringRepresentation)
                jsonObject.put(FIELD_PASSWORD, password)
            }
            is Either.Right -> {
                val appToken = passwordOrAppToken.right
                jsonObject.put(FIELD_APP_TOKEN_ID, appToken.id.stringRepresentation)
                jsonObject.put(FIELD_APP_TOKEN_SECRET, appToken.secret)
            }
        }
        jsonObject.put(FIELD_DEVICE_ID, deviceId.stringRepresentation)
        return jsonObject
    }

    /**
     * Any malformed reply surfaces here as the ParseException thrown by SelectResponse.build.
     */
    @Throws(ParseException::class)
    override fun parseResponse(json: JSONObject): Response {
        return SelectResponse.build(json)
    }

    companion object {
        private const val FIELD_COLLECTION_ID = "collectionId"
        private const val FIELD_SORT = "sort"
        private const val FIELD_USER_ID = "userId"
        private const val FIELD_PASSWORD = "password"
        private const val FIELD_APP_TOKEN_ID = "appTokenId"
        private const val FIELD_APP_TOKEN_SECRET = "appTokenSecret"
        private const val FIELD_DEVICE_ID = "deviceId"
    }

}
