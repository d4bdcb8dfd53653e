/*
 * Keeps attachments in one table. Each row holds the id, a local flag and the attachment
 * serialized as JSON text. The constructor creates the table and an index on local. Readers
 * rebuild objects through createAttachment, which picks LocalAttachment or RemoteAttachment from
 * the flag. Writers serialize through Attachment.jsonObject.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.database.Cursor
import com.pelvonia.synkron.database.Database
import com.pelvonia.synkron.exceptions.ParseException
import org.json.JSONObject

class Attachments(database: Database) {

    private val database: Database

    init {
        this.database = database
        // The two statements run in order and short-circuit, so the index is skipped if the table
        // statement fails. If either statement fails, the constructor throws.
        if (!database.executeUpdate(
                "CREATE TABLE IF NOT EXISTS attachments (id TEXT PRIMARY KEY, local INT, attachment BLOB)",
                mapOf()
            )
            || !database.executeUpdate(
                "CREATE INDEX IF NOT EXISTS attachments_local ON attachments (local)",
                mapOf()
            )
        ) {
            throw ParseException()
        }
    }

    /**
     * Returns whichever kind the stored flag says, or null when no row has this id.
     */
    fun attachment(attachmentId: GlobalId): Attachment? {
        val parameters: Map<String, Any> = mapOf(
            "id" to attachmentId.stringRepresentation
        )
        return database.executeQuery(
            "SELECT id, local, attachment FROM attachments WHERE id = :id:",
            parameters
        ).use { cursor ->
            if (cursor.moveToNext()) createAttachment(
                cursor
            ) else null
        }
    }

    /**
     * Filtering on error happens in memory after the JSON is parsed, not in SQL.
     */
    fun localAttachments(includeAttachmentsWithError: Boolean): List<LocalAttachment> {
        val attachments = ArrayList<LocalAttachment>()
        database.executeQuery(
            "SELECT id, local, attachment FROM attachments WHERE local = 1",
            mapOf()
        ).use { cursor ->
            while (cursor.moveToNext()) {
                // The cast relies on createAttachment taking its local branch for every row this
                // query returns.
                val attachment = createAttachment(cursor) as LocalAttachment
                if (includeAttachmentsWithError || attachment.error == null) {
                    attachments.add(attachment)
                }
            }
        }
        return attachments
    }

    fun localAttachment(attachmentId: GlobalId): LocalAttachment? {
        val parameters: Map<String, Any> = mapOf(
            "id" to attachmentId.stringRepresentation
        )
        return database.executeQuery(
            "SELECT id, local, attachment FROM attachments WHERE id = :id: AND local = 1",
            parameters
        ).use { cursor ->
            if (cursor.moveToNext()) {
                createAttachment(cursor) as LocalAttachment
            } else {
                null
            }
        }
    }

    /**
     * LIMIT 1 stops at the first local row, because only its existence matters.
     */
    val hasLocalAttachments: Boolean
        get() = database.executeQuery(
            "SELECT id FROM attachments WHERE local = 1 LIMIT 1",
            listOf<Any>()
        ).use { cursor -> cursor.moveToNext() }

    /**
     * INSERT OR REPLACE overwrites any row with the same id, so inserting again also updates the
     * row and can switch it between local and remote.
     */
    fun insert(attachment: Attachment) {
        val attachmentJson = attachment.jsonObject.toString()
        val parameters: Map<String, Any> = mapOf(
            "id" to attachment.id.stringRepresentation,
            "local" to attachment.local,
            "attachment" to attachmentJson
        )
        database.executeUpdate(
            "INSERT OR REPLACE INTO attachments (id, local, attachment) VALUES (:id:, :local:, :attachment:)",
            parameters
        )
    }

    /**
     * Deleting an id that is not stored changes nothing.
     */
    fun remove(attachmentId: GlobalId) {
        val parameters: Map<String, Any> = mapOf(
            "id" to attachmentId.stringRepresentation
        )
        database.executeUpdate("DELETE FROM attachments WHERE id = :id:", parameters)
    }

    /**
     * Empties the table but keeps the table and its index.
     */
    fun purge() {
        database.executeUpdate("DELETE FROM attachments", mapOf())
    }

    companion object {
        /**
         * Columns are read by name, so each query must select local and attachment. Any local
         * value other than 1 is parsed as a remote attachment, and malformed JSON text makes the
         * JSONObject constructor throw.
         */
        fun createAttachment(cursor: Cursor): Attachment {
            val local = (cursor.getInt("local") == 1)
            val attachmentJson = cursor.getString("attachment")
            return if (local) {
                LocalAttachment.build(JSONObject(attachmentJson))
            } else {
                RemoteAttachment.build(JSONObject(attachmentJson))
            }
        }
    }
}
