/*
 * Holds proxy login credentials and converts them to and from a JSONObject with username and
 * password keys. build returns null for a null object, and getString makes it throw JSONException
 * when either key is missing.
 */
package com.pelvonia.synkron.util.okhttp

import org.json.JSONObject

data class ProxyAuthentication(
        val username: String,
        val password: String
) {

    companion object {

        const val KEY = "applicationProxy"

        fun build(jsonObject: JSONObject?): ProxyAuthentication? {
            jsonObject ?: return null

            val username = jsonObject.getString("username")
            val password = jsonObject.getString("password")
            return ProxyAuthentication(username, password)
        }
    }

    fun getJsonObject(): JSONObject {
        val obj = JSONObject()
        obj.put("username", username)
        obj.put("password", password)
        return obj
    }
}
