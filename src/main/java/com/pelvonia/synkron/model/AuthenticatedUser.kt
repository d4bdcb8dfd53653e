/*
 * Holds a user's admin flag, optional primary and secondary role ids, role id set and optional
 * bundle id set on top of the base user, and converts them to and from JSON. build reads a
 * JSONObject into an instance and reports any JSONException as ParseException, while jsonObject
 * writes the same keys back. The two comparison methods differ in how much of that state they
 * treat as meaningful.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.util.getJSONArrayOrNull
import com.pelvonia.synkron.util.getLocalId
import com.pelvonia.synkron.util.getLocalIdOrNull
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AuthenticatedUser(id: LocalId,
    name: String,
    val admin: Boolean,
    val primaryRoleId: LocalId?,
    val secondaryRoleId: LocalId?,
    roleIds: List<LocalId>,
    bundleIds: List<LocalId>?) : User(id, name) {

    /**
     * Copied into a set, so duplicates collapse and order is lost: [a, b, a] and [b, a] give equal
     * sets, which the comparisons below rely on.
     */
    val roleIds: Set<LocalId> = HashSet(roleIds)
    /**
     * Null stays distinct from an empty set, so a missing bundle list and an empty one compare
     * unequal.
     */
    val bundleIds: Set<LocalId>? = bundleIds?.let { HashSet(it) }

    /**
     * Only id, admin flag and role set count here; users differing just in primary or secondary
     * role or bundles still have the same privileges.
     */
    fun hasSamePrivileges(user: AuthenticatedUser): Boolean {
        return this.id == user.id && this.admin == user.admin && this.roleIds == user.roleIds;
    }

    /**
     * Compares id and every field of this class, but not the name.
     */
    fun isEqualToAuthenticatedUser(user: AuthenticatedUser): Boolean {
        return user.id == this.id &&
            user.admin == this.admin &&
            user.primaryRoleId == this.primaryRoleId &&
            user.secondaryRoleId == this.secondaryRoleId &&
            user.roleIds == this.roleIds &&
            user.bundleIds == this.bundleIds
    }

    /**
     * Extends the base user's object; org.json drops a key put with a null value, so absent role
     * or bundle ids are omitted, while roleIds is always written, possibly as an empty array.
     */
    override val jsonObject: JSONObject get() {
        return super.jsonObject.also {
            it.put(FIELD_ADMIN, admin)
            it.put(FIELD_PRIMARY_ROLE_ID, primaryRoleId?.jsonValue)
            it.put(FIELD_SECONDARY_ROLE_ID, secondaryRoleId?.jsonValue)
            it.put(FIELD_ROLE_IDS, JSONArray(roleIds.map { it.jsonValue }))
            it.put(FIELD_BUNDLE_IDS, bundleIds?.map { it.jsonValue }?.let { JSONArray(it) })
        }
    }

    companion object {
        private const val FIELD_ID = "id"
        private const val FIELD_NAME = "name"
        private const val FIELD_ADMIN = "admin"
        private const val FIELD_PRIMARY_ROLE_ID = "primaryRoleId"
        private const val FIELD_SECONDARY_ROLE_ID = "secondaryRoleId"
        private const val FIELD_ROLE_IDS = "roleIds"
        private const val FIELD_BUNDLE_IDS = "bundleIds"

        @Throws(ParseException::class)
        fun build(jsonObject: JSONObject) = try {
            AuthenticatedUser(
                id = jsonObject.getLocalId(FIELD_ID),
                name = jsonObject.getString(FIELD_NAME),
                admin = jsonObject.getBoolean(FIELD_ADMIN),
                primaryRoleId = jsonObject.getLocalIdOrNull(FIELD_PRIMARY_ROLE_ID),
                secondaryRoleId = jsonObject.getLocalIdOrNull(FIELD_SECONDARY_ROLE_ID),
                roleIds = jsonObject.getJSONArrayOrNull(FIELD_ROLE_IDS)
                    ?.let { jsonArray ->
                        (0 until jsonArray.length()).map {
                            // A missing roleIds array becomes an empty list, whereas a missing
                            // bundleIds array below stays null.
                            LocalId(jsonArray[it] as String)
                        }
                    }
                    ?.toList()
                    ?: listOf(),
                bundleIds = jsonObject.getJSONArrayOrNull(FIELD_BUNDLE_IDS)
                    ?.let { jsonArray ->
                        (0 until jsonArray.length()).map {
                            LocalId(jsonArray[it] as String)
                        }
                    }
                    ?.toList()
            )
        } catch (exception: JSONException) {
            // A missing or mistyped key, such as a non-boolean admin, surfaces here as
            // ParseException carrying the whole object.
            throw ParseException(jsonObject)
        }
    }
}
