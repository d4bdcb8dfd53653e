/*
 * Describes one application: its id, name, optional title, optional credential id, version
 * numbers, feature value and single sign-on flag. build reads it from JSON and jsonObject writes
 * it back. Parse failures become ParseException carrying the source JSON.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.exceptions.ParseException
import org.json.JSONException
import org.json.JSONObject

class Application(
    val id: GlobalId,
    val version: Int,
    val name: String,
    val title: String?,
    val credentialId: GlobalId?,
    val maxVersion: Int,
    val feature: Int,
    val singleSignOnEnabled: Boolean
) {
        val jsonObject: JSONObject
            get() = JSONObject(
                mapOf(
                    FIELD_ID to id.jsonValue,
                    FIELD_NAME to name,
                    FIELD_TITLE to title,
                    FIELD_CREDENTIAL_ID to credentialId?.jsonValue,
                    FIELD_VERSION to version,
                    FIELD_MAX_VERSION to maxVersion,
                    FIELD_FEATURE to feature,
                    FIELD_SINGLE_SIGN_ON_ENABLED to singleSignOnEnabled
                )
            )

    companion object {
        private const val FIELD_ID = "id"
        private const val FIELD_NAME = "name"
        private const val FIELD_TITLE = "title"
        private const val FIELD_CREDENTIAL_ID = "credentialId"
        private const val FIELD_VERSION = "version"
        private const val FIELD_MAX_VERSION = "maxVersion"
        private const val FIELD_FEATURE = "feature"
        private const val FIELD_SINGLE_SIGN_ON_ENABLED = "singleSignOnEnabled"

        // The id, name, version, maxVersion and feature fields are required; title, credentialId
        // and singleSignOnEnabled are optional.
        fun build(jsonObject: JSONObject): Application {
            try {
                val id = jsonObject.getString(FIELD_ID)
                val name = jsonObject.getString(FIELD_NAME)
                // optString returns an empty string for a missing key. That empty string becomes a
                // null title further down, so a JSON title of "" also reads back as null.
                val title = jsonObject.optString(FIELD_TITLE)
                // An empty or missing credential id becomes null here, so no GlobalId is built
                // from an empty string.
                val credentialId = jsonObject.optString(FIELD_CREDENTIAL_ID).takeIf { it.isNotEmpty() }
                val version = jsonObject.getInt(FIELD_VERSION)
                val maxVersion = jsonObject.getInt(FIELD_MAX_VERSION)
                val feature = jsonObject.getInt(FIELD_FEATURE)
                // A missing single sign-on flag counts as disabled.
                val singleSignOnEnabled = jsonObject.optBoolean(FIELD_SINGLE_SIGN_ON_ENABLED, false)
                // Arguments follow the constructor order, where version comes before name. This is
                // not the order in which the fields were read.
                return Application(
                    GlobalId(id),
                    version,
                    name,
                    title.takeIf { it.isNotEmpty() },
                    credentialId?.let(::GlobalId),
                    maxVersion,
                    feature,
                    singleSignOnEnabled
                )
            } catch (exception: JSONException) {
                throw ParseException(jsonObject)
            }
        }
    }
}
