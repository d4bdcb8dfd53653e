/*
 * Wraps string values from JSONObject keys in LocalId or GlobalId; the OrNull forms return null
 * for missing or JSON-null keys.
 */
package com.pelvonia.synkron.util

import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId

import org.json.JSONObject

@JvmSynthetic
internal fun JSONObject.getLocalIdOrNull(key: String): LocalId? {
    return if (hasNotNull(key)) {
        LocalId(getString(key))
    } else {
        null
    }
}

@JvmSynthetic
internal fun JSONObject.getGlobalIdOrNull(key: String): GlobalId? {
    return if(hasNotNull(key)) {
        GlobalId(getString(key))
    }else {
        null
    }
}

/**
 * No presence check: a missing key makes getString throw JSONException.
 */
@JvmSynthetic
internal fun JSONObject.getLocalId(key: String): LocalId = LocalId(getString(key))

@JvmSynthetic
internal fun JSONObject.getGlobalId(key: String): GlobalId = GlobalId(getString(key))

/**
 * Delegates to getLocalId, failing the same way.
 */
@JvmSynthetic
internal fun JSONObject.getCollectionIdForKey(key: String): LocalId = getLocalId(key)
