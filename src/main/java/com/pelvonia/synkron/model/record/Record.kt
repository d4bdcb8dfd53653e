/*
 * Declares what local and remote records share: identity, audit dates and users, role ids, values,
 * a revision and JSON serialization. It also covers a conflicting remote record and an error that
 * a record may carry.
 */
package com.pelvonia.synkron.model.record

import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.User
import com.pelvonia.synkron.model.value.Values

import java.util.Date

import org.json.JSONObject

interface Record {
    val id: GlobalId
    val local: Boolean
    val deleted: Boolean
    val createdAt: Date
    val updatedAt: Date
    val deletedAt: Date?
    val createdBy: User
    val updatedBy: User
    val deletedBy: User?
    val primaryRoleId: LocalId?
    val secondaryRoleId: LocalId?
    val values: Values
    val jsonObject: JSONObject
    val revision: Revision
    val createdAtISO8601: String
    val updatedAtISO8601: String
    val conflictedRecord: RemoteRecord?
    val error: RecordError?
}
