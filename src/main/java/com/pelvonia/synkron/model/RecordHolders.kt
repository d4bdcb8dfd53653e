package com.pelvonia.synkron.model

import android.content.ContentValues
import android.util.Range
import com.pelvonia.synkron.database.Cursor
import com.pelvonia.synkron.database.Database
import com.pelvonia.synkron.database.putAnyOrNull
import com.pelvonia.synkron.exceptions.DatabaseException
import com.pelvonia.synkron.model.record.RemoteRevision
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.model.sortAttribute.reversed
import com.pelvonia.synkron.model.value.LocationValue
import com.pelvonia.synkron.model.value.ReferenceValue
import com.pelvonia.synkron.util.Either
import org.json.JSONObject

/**
 * The version argument is the target schema version compared against the stored one in init, and
 * collectionDef decides which extra columns, indexes and rtree tables the table gets.
 */
internal class RecordHolders(
    private val database: Database,
    collectionDef: CollectionDef,
    version: Int
) {
    /**
     * Holder cache keyed by record id. Reads check it before touching the database, and rawInsert
     * and loadRecordHolder fill it so later loads skip parsing the JSON blob.
     */
    private val cache = RecordHoldersCache()
    /**
     * Set to true only in init, when a migration drops the old rows instead of copying them; the
     * timestamp marker is cleared at the same time.
     */
    var shouldPurge: Boolean = false
    /**
     * Columns copied out of the JSON into their own SQL columns. Sortable indexes contribute their
     * column and optional secondary column, searchable indexes their column, and other index types
     * nothing. distinctBy keeps one entry per column id, so a sortable index on A with secondary B
     * plus a searchable index on A yields [A, B].
     */
    private val indexedColumnDefs: List<ColumnDef> = collectionDef
        .indexDefs
        .flatMap {
            when (it.type) {
                IndexDef.IndexType.sortable -> {
                    it.secondaryColumn?.columnDef?.let { secondaryColumnDef ->
                        listOf(it.columnDef, secondaryColumnDef)
                    } ?: listOf(it.columnDef)
                }
                IndexDef.IndexType.searchable -> listOf(it.columnDef)
                else -> listOf()
            }
        }.distinctBy { it.id }
    private val searchableColumnDefs = collectionDef.searchableColumnDefs()
    private val spatialColumnDefs = collectionDef.spatialColumnDefs()
    private val referenceColumnDefs = collectionDef.referenceColumnDefs()
    /**
     * Names the rtree table of a location column from version(), so during init it only matches
     * the tables just created once set() has stored the new version.
     */
    private val spatialIndexName: (ColumnDef) -> String = { columnDef ->
        "${RECORDS_TABLE_NAME}_${this.version()}_${columnDef.id.stringRepresentation}"
    }
    /**
     * Column holding the referenced record's id string, so references can be filtered and indexed
     * without parsing JSON.
     */
    private val referenceColumnName: (ColumnDef) -> String = { columnDef ->
        "${columnDef.id.stringRepresentation}_reference"
    }

    private var versionWithPermissions: Int? = null

    /**
     * storedVersion == 0 means a fresh database. Any other mismatch migrates: rename the old table,
     * build the new one, then copy the rows or drop them. Everything runs in one transaction.
     */
    init {
        // Read before anything changes. A database whose user_version was never set reads as 0,
        // which is treated as fresh.
        val storedVersion = version()
        val storedPermissions = permissions()
        if (storedVersion != version) {
            try {
                database.beginTransaction()
                // For a stored version of 3 the old table becomes records_3 while the new records
                // table is built.
                val oldTableName =
                    "${Companion.RECORDS_TABLE_NAME}_$storedVersion"
                if (storedVersion != 0) {
                    this.executeUpdate(
                        "ALTER table ${Companion.RECORDS_TABLE_NAME} RENAME TO $oldTableName"
                    )
                }
                // create table
                var createSQL =
                    "CREATE TABLE ${Companion.RECORDS_TABLE_NAME} (id TEXT NOT NULL PRIMARY KEY"
                // Fixed columns as name, SQL type and whether NOT NULL applies. Only revision may
                // be null, because parameters() writes a hash only for holders with a remote
                // record.
                createSQL += listOf(
                    Triple("createdAt", "DATETIME", true),
                    Triple("updatedAt", "DATETIME", true),
                    Triple("createdBy", "TEXT", true),
                    Triple("updatedBy", "TEXT", true),
                    Triple("local", "BOOLEAN", true),
                    Triple("deleted", "BOOLEAN", true),
                    Triple("revision", "TEXT", false),
                    Triple("recordHolder", "BLOB", true)
                ).joinToString("") {
                    ", ${it.first} ${it.second} ${if (it.third) "NOT NULL" else "NULL"}"
                }
                // One column per indexed ColumnDef, named by its id and typed by its storage
                // class, filled by parameters() on every insert and update.
                createSQL += indexedColumnDefs.joinToString("") {
                    ", ${columnName(it)} ${it.type.storageClass}"
                }
                createSQL += referenceColumnDefs.joinToString("") {
                    ", ${referenceColumnName(it)} TEXT"
                }
                createSQL += ")"
                this.executeUpdate(createSQL)
                // create spatial indexes
                spatialColumnDefs.forEach { columnDef ->
                    this.executeUpdate(
                        "CREATE VIRTUAL TABLE ${Companion.RECORDS_TABLE_NAME}_${version}_${columnDef.id.stringRepresentation} USING rtree (rowId, minLongitude, maxLongitude, minLatitude, maxLatitude)"
                    )
                }
                // Stored before any rows are copied, because rawInsert reaches spatialIndexName,
                // which reads version() and must already see the new version.
                val permissions = Permissions(collectionDef)
                this.set(version, permissions)
                // copy old data
                if (storedVersion != 0) {
                    // Counts the rows of the renamed table to decide between copying and dropping.
                    val oldRecordCount = copyCount(oldTableName)
                    // Rows are copied only when permissions are unchanged and there are at most
                    // 10,000 of them. With 10,001 rows, or any permission change, nothing is
                    // copied.
                    val canCopy = (permissions == storedPermissions) && oldRecordCount <= 10000
                    if (canCopy) {
                        database.executeQuery(
                            "SELECT id, recordHolder FROM $oldTableName",
                            mapOf<String, Any>()
                        ).use {
                            while (it.moveToNext()) {
                                // rawInsert re-extracts every indexed, reference and spatial value
                                // under the new column set, so copying the JSON blob is enough to
                                // rebuild the row.
                                this.rawInsert(loadRecordHolder(it))
                            }
                        }
                    } else {
                        // Deleting the marker and flagging a purge marks local data as needing a
                        // full reload after the rows are dropped.
                        this.setTimestampMarker(null)
                        this.shouldPurge = true
                    }
                    // Also collects tables named after the old table plus "_c" and exactly seven
                    // characters. LIKE treats "_" as a wildcard, so the regex does the exact
                    // match.
                    val tableNames = mutableListOf<String>(oldTableName)
                    database.executeQuery(
                        "SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE '${oldTableName}_%'",
                        mapOf<String, Any>()
                    ).use {
                        while (it.moveToNext()) {
                            val name = it.getString(0)
                            if ("""^${oldTableName}_c.{7}$""".toRegex().find(name) != null) {
                                tableNames.add(name)
                            }
                        }
                    }
                    // Drops the renamed table and the matched tables within the same transaction.
                    tableNames.forEach { cName ->
                        this.executeUpdate("DROP TABLE $cName")
                    }
                }
                // create indexes
                this.executeUpdate(
                    "CREATE INDEX ${Companion.RECORDS_TABLE_NAME}_${version}_local ON ${Companion.RECORDS_TABLE_NAME} (local)"
                )
                this.executeUpdate(
                    "CREATE INDEX ${Companion.RECORDS_TABLE_NAME}_${version}_deleted ON ${Companion.RECORDS_TABLE_NAME} (deleted)"
                )
                // id is the last index column because orderBy always ends with id as a
                // tie-breaker.
                listOf("createdAt", "updatedAt", "createdBy", "updatedBy").forEach {
                    this.executeUpdate(
                        "CREATE INDEX ${Companion.RECORDS_TABLE_NAME}_${version}_$it ON ${Companion.RECORDS_TABLE_NAME} ($it, id)"
                    )
                }
                // Index defs with a secondary column sort first, then by column id string.
                // distinctBy then keeps the first def per primary column, so a sortable index on A
                // with secondary B and a searchable index on A produce a single index on (A, B,
                // id).
                collectionDef.indexDefs
                    .filter {
                        it.type == IndexDef.IndexType.searchable || it.type == IndexDef.IndexType.sortable
                    }
                    .sortedWith { v1, v2 ->
                        return@sortedWith when {
                            v1.secondaryColumn != null && v2.secondaryColumn != null -> {
                                if (v1.columnDef.id == v2.columnDef.id) {
                                    v1.secondaryColumn.columnDef.id.stringRepresentation.compareTo(
                                        v2.secondaryColumn.columnDef.id.stringRepresentation
                                    )
                                } else {
                                    v1.columnDef.id.stringRepresentation.compareTo(v2.columnDef.id.stringRepresentation)
                                }
                            }
                            v1.secondaryColumn != null && v2.secondaryColumn == null -> {
                                -1
                            }
                            v1.secondaryColumn == null && v2.secondaryColumn != null -> {
                                1
                            }
                            v1.secondaryColumn == null && v2.secondaryColumn == null -> {
                                v1.columnDef.id.stringRepresentation.compareTo(v2.columnDef.id.stringRepresentation)
                            }
                            else -> {
                                0
                            }
                        }
                    }.distinctBy { it.columnDef.id }
                    .forEach {
                        val name = columnName(it.columnDef)
                        val names =
                            it.secondaryColumn?.let { secondaryColumn ->
                                listOf(name, columnName(secondaryColumn.columnDef))
                            } ?: listOf(name)
                        this.executeUpdate(
                            "CREATE INDEX ${Companion.RECORDS_TABLE_NAME}_${version}_$name ON ${Companion.RECORDS_TABLE_NAME} (${names.joinToString(
                                ", "
                            )}, id)"
                        )
                    }
                // Plain single-column index on each reference column for lookups by referenced
                // record id.
                referenceColumnDefs.forEach {
                    val name = referenceColumnName(it)
                    this.executeUpdate(
                        "CREATE INDEX ${Companion.RECORDS_TABLE_NAME}_${version}_$name ON ${Companion.RECORDS_TABLE_NAME} ($name)"
                    )
                }
                // create timestamp table
                if (storedVersion == 0) {
                    this.executeUpdate(
                        "CREATE TABLE timestamp (id INT NOT NULL PRIMARY KEY, timestamp TEXT NOT NULL, recordId TEXT)"
                    )
                }
                database.commit()
            } catch (e: Exception) {
                // Undoes the rename, the new tables and the user_version change, then rethrows so
                // construction fails.
                database.rollback()
                throw e
            }
        } else {
            var hasRevision = false
            database.executeQuery("PRAGMA table_info($RECORDS_TABLE_NAME)", mapOf<String, Any>()).use {
                while (it.moveToNext()) {
                    if (it.getString("name") == "revision") {
                        hasRevision = true
                        break
                    }
                }
            }
            if (!hasRevision) {
                database.executeUpdate(
                    "ALTER TABLE $RECORDS_TABLE_NAME ADD COLUMN revision TEXT",
                    mapOf<String, Any>()
                )
            }
        }
    }

    /**
     * Returns 0 when the count query yields no row.
     */
    private fun copyCount(oldTableName: String): Long {
        return database.executeQuery(
            "SELECT count(1) FROM $oldTableName", mapOf<String, Any?>()
        ).use { cursor ->
            return@use if (cursor.moveToNext()) {
                cursor.getLong(0)
            } else {
                0
            }
        }
    }

    /**
     * The marker lives in a single row with id 0. REPLACE overwrites it, and null deletes every
     * row.
     */
    fun setTimestampMarker(timestampMarker: TimestampMarker?) {
        if (timestampMarker == null) {
            database.executeUpdate("DELETE FROM timestamp", mapOf<String, Any>())
        } else {
            val parameters = mapOf(
                "timestamp" to timestampMarker.timestamp,
                "recordId" to timestampMarker.safeRecordId.stringRepresentation
            )
            database.executeUpdate(
                "REPLACE INTO timestamp (id, timestamp, recordId) VALUES (0, :timestamp:, :recordId:)",
                parameters
            )
        }
    }

    /**
     * Returns null when no marker row with id 0 exists.
     */
    fun getTimestampMarker(): TimestampMarker? {
        database.executeQuery(
            "SELECT timestamp, recordId FROM timestamp WHERE id = 0",
            mapOf<String, Any>()
        ).use {
            return if (it.moveToNext()) {
                TimestampMarker(
                    it.getString(0),
                    GlobalId(it.getString(1))
                )
            } else {
                null
            }
        }
    }

    @Suppress("UNUSED")
    fun count(): Long {
        return database.executeQuery(
            "SELECT count(1) FROM $RECORDS_TABLE_NAME",
            mapOf<String, Any>()
        ).use {
            return if (it.moveToNext()) {
                it.getLong(0)
            } else {
                0
            }
        }
    }

    /**
     * Cleared by every raw write, so liveCount() recounts lazily after any change.
     */
    private var cachedLiveCount: Long? = null

    /**
     * Counts rows with deleted = 0 once and reuses the result until a write clears the cache.
     */
    fun liveCount(): Long {
        if (cachedLiveCount == null) {
            database.executeQuery("SELECT count(1) FROM $RECORDS_TABLE_NAME WHERE deleted = 0", mapOf<String, Any>()).use {
                cachedLiveCount = if (it.moveToNext()) {
                    it.getLong(0)
                } else {
                    0
                }
            }
        }
        return cachedLiveCount!!
    }

    /**
     * Not cached, since the result depends on the query. Each spatial table named by the query is
     * inner-joined on rowId, so only rows with an rtree entry can match, and the query parameters
     * are bound positionally.
     */
    fun liveCount(query: SQLBoundQuery?): Int {
        val specialIndexes = query?.spatialIndexes ?: listOf()
        var sql =
            "SELECT count(1) FROM $RECORDS_TABLE_NAME"
        specialIndexes.forEach {
            sql += """ INNER JOIN $it ON $RECORDS_TABLE_NAME.rowId = $it.rowId"""
        }
        sql += " WHERE deleted = 0"
        val parameters = mutableListOf<Any?>()
        query?.let {
            sql += """ AND (${it.sql})"""
            parameters.addAll(it.parameters)
        }
        database.executeQuery(sql, parameters).use {
            return if (it.moveToNext()) {
                it.getInt(0)
            } else {
                0
            }
        }
    }

    /**
     * Returns every holder whose row has local = 1, reusing cached holders where present.
     */
    fun recordHoldersWithLocalRecord(): List<RecordHolder> {
        val recordHolders = mutableListOf<RecordHolder>()
        database.query(
            RECORDS_TABLE_NAME,
            listOf("id", "recordHolder"),
            "local = 1",
            listOf()
        ).use {
            while (it.moveToNext()) {
                recordHolders.add(loadRecordHolder(it))
            }
        }
        return recordHolders
    }

    /**
     * A cache miss parses the stored JSON and caches the holder. An unknown id returns null and
     * caches nothing.
     */
    fun recordHolder(recordId: GlobalId): RecordHolder? {
        cache.get(recordId)?.let {
            return it
        }
        var returnValue: RecordHolder? = null
        database.query(
            RECORDS_TABLE_NAME,
            listOf("id", "recordHolder"),
            "id = ?",
            listOf(recordId.stringRepresentation)
        ).use {
            if (it.moveToNext()) {
                val recordHolder = createRecordHolder(it)
                cache.add(recordHolder)
                returnValue = recordHolder
            }
        }
        return returnValue
    }

    /**
     * Returns Left(Unit) when no row exists, Right(null) when the holder's remote revision equals
     * notWithRevision, and Right(holder) otherwise.
     */
    fun recordHolder(
        recordId: GlobalId,
        notWithRevision: RemoteRevision
    ): Either<Unit, RecordHolder?> {
        cache.get(recordId)?.let {
            if (it.remoteRecord?.remoteRevision != notWithRevision) {
                return Either.Right(it)
            } else {
                return Either.Right(null)
            }
        }
        database.query(
            RECORDS_TABLE_NAME,
            listOf("id", "revision", "recordHolder"),
            "id = ?",
            listOf(recordId.stringRepresentation)
        ).use {
            return if (it.moveToNext()) {
                // Comparing the stored hash first avoids parsing JSON for a row already at that
                // revision.
                if (it.getStringOrNull("revision") != notWithRevision.recordHash) {
                    val recordHolder = createRecordHolder(it)
                    cache.add(recordHolder)
                    // After parsing, the full RemoteRevision is compared, not just its hash,
                    // before the holder is returned.
                    if (recordHolder.remoteRecord?.remoteRevision != notWithRevision) {
                        Either.Right(recordHolder)
                    } else {
                        Either.Right(null)
                    }
                } else {
                    Either.Right(null)
                }
            } else {
                Either.Left(Unit)
            }
        }
    }

    /**
     * Pages through live rows. Range(20, 50) becomes LIMIT 30 OFFSET 20, and ordering comes from
     * orderBy, which always ends with id so pages are stable.
     */
    fun liveRecordHolders(
        range: Range<Int>,
        sortAttribute: SortAttribute,
        query: SQLBoundQuery?
    ): List<RecordHolder> {
        val recordHolders = mutableListOf<RecordHolder>()
        val specialIndexes = query?.spatialIndexes ?: listOf()
        var sql =
            "SELECT id, recordHolder FROM $RECORDS_TABLE_NAME"
        specialIndexes.forEach {
            sql += """ INNER JOIN $it ON $RECORDS_TABLE_NAME.rowId = $it.rowId"""
        }
        sql += " WHERE deleted = 0"
        val parameters = mutableListOf<Any?>()
        query?.let {
            sql += """ AND (${it.sql})"""
            parameters.addAll(it.parameters)
        }
        sql += " ORDER BY ${Companion.orderBy(sortAttribute)} LIMIT ${range.upper - range.lower} OFFSET ${range.lower}"
        database.executeQuery(sql, parameters).use {
            while (it.moveToNext()) {
                recordHolders.add(loadRecordHolder(it))
            }
            return recordHolders
        }
    }

    /**
     * True when the record exists, is not deleted and satisfies the bound query, including any
     * spatial joins.
     */
    fun hasLiveRecordHolder(recordId: GlobalId, query: SQLBoundQuery): Boolean {
        var sql = "SELECT id FROM $RECORDS_TABLE_NAME"
        query.spatialIndexes.forEach {
            sql += """ INNER JOIN $it ON $RECORDS_TABLE_NAME.rowId = $it.rowId"""
        }
        sql += " WHERE id = ? AND deleted = 0 AND (${query.sql})"
        val parameters = mutableListOf<Any?>(recordId.stringRepresentation)
        parameters.addAll(query.parameters)
        database.executeQuery(sql, parameters).use {
            return it.moveToNext()
        }
    }

    /**
     * Stops at the first row with local = 1 instead of counting them all.
     */
    val hasLocalRecords: Boolean
        get() {
            database.executeQuery("SELECT id FROM $RECORDS_TABLE_NAME WHERE local = 1 LIMIT 1", mapOf<String, Any>()).use {
                return it.moveToNext()
            }
        }

    fun insert(recordHolder: RecordHolder) {
        database.runTransaction { rawInsert(recordHolder) }
    }

    fun update(recordHolder: RecordHolder) {
        database.runTransaction { rawUpdate(recordHolder) }
    }

    /**
     * Within one transaction, a pair whose Boolean is true updates an existing row and one whose
     * Boolean is false inserts a row.
     */
    fun upsert(recordHolders: List<Pair<RecordHolder, Boolean>>) {
        database.runTransaction {
            recordHolders.forEach {
                if (it.second) {
                    rawUpdate(it.first)
                } else {
                    rawInsert(it.first)
                }
            }
        }
    }

    fun remove(recordId: GlobalId) {
        database.runTransaction { rawRemove(recordId) }
    }

    fun purge() {
        database.runTransaction { rawPurge() }
    }

    fun purgeRemoteDeletedRecords() {
        database.runTransaction { rawPurgeRemoteDeletedRecords() }
    }

    /**
     * Removes rows that exist only remotely and are marked deleted.
     */
    private fun rawPurgeRemoteDeletedRecords() {
        database.delete(
            RECORDS_TABLE_NAME,
            "local = 0 AND deleted = 1",
            listOf()
        )
        // Mirrors the SQL on the cache by dropping holders that have no local record and whose
        // record is deleted.
        cache.remove { !(it.localRecord != null || !it.record.deleted) }
        cachedLiveCount = null
    }

    /**
     * An empty where clause deletes every row, and the rtree tables and timestamp marker are
     * emptied alongside the records.
     */
    private fun rawPurge() {
        database.delete(RECORDS_TABLE_NAME, "", listOf())
        spatialColumnDefs.forEach {
            val spatialIndexName = spatialIndexName(it)
            database.delete(spatialIndexName, "", listOf())
        }
        database.delete("timestamp", "", listOf())
        cache.removeAll()
        cachedLiveCount = null
    }

    /**
     * The rowid is read before deleting, because the rtree entries are keyed by it. An unknown id
     * leaves the table, the cache and the count untouched.
     */
    private fun rawRemove(recordId: GlobalId) {
        rowIdForRecordHolder(recordId)?.let { rowId ->
            database.delete(
                RECORDS_TABLE_NAME,
                "id = ?",
                listOf(recordId.stringRepresentation)
            )
            updateSpatialIndex(rowId, null)
            cache.remove(recordId)
            cachedLiveCount = null
        }
    }

    /**
     * Expects the cached holder for this id to equal the one passed in, and leaves the cache as it
     * is.
     */
    private fun rawUpdate(recordHolder: RecordHolder) {
        assert(cache.get(recordHolder.record.id) == recordHolder)
        val parameters = parameters(recordHolder)
        database.update(
            RECORDS_TABLE_NAME,
            parameters,
            "id = ?",
            listOf(recordHolder.record.id.stringRepresentation)
        )
        // UPDATE keeps the rowid, but the location may have changed or been cleared, so each rtree
        // entry is rewritten or deleted.
        if (spatialColumnDefs.isNotEmpty()) {
            rowIdForRecordHolder(recordHolder.record.id)?.let { rowId ->
                updateSpatialIndex(rowId, recordHolder)
            }
        }
        cachedLiveCount = null
    }

    /**
     * Returns the first matching rowid, or null when no row has this id.
     */
    private fun rowIdForRecordHolder(id: GlobalId): Long? {
        val parameters = mapOf<String, Any>("id" to id.stringRepresentation)
        database.executeQuery(
            "SELECT rowid FROM $RECORDS_TABLE_NAME WHERE id = :id:",
            parameters
        ).use {
            while (it.moveToNext()) {
                return it.getLong("rowid")
            }
            return null
        }
    }

    /**
     * insertOrReplace overwrites any existing row with the same id.
     */
    private fun rawInsert(recordHolder: RecordHolder) {
        val parameters = parameters(recordHolder)
        database.insertOrReplace(RECORDS_TABLE_NAME, parameters)
        // assume rowid == rowId
        if (spatialColumnDefs.isNotEmpty()) {
            // last_insert_rowid() gives the rowid of the row just written, which keys the rtree
            // entries.
            val rowId = lastInsertRowId()
            updateSpatialIndex(rowId, recordHolder)
        }
        cache.add(recordHolder)
        cachedLiveCount = null
    }

    /**
     * For each location column, a null holder or a missing value deletes the rtree entry.
     * Otherwise a degenerate box is stored, so a point at longitude 13.4 and latitude 52.5 gets
     * min and max 13.4 and 52.5.
     */
    private fun updateSpatialIndex(rowId: Long, recordHolder: RecordHolder?) {
        spatialColumnDefs.forEach {
            val name = spatialIndexName(it)
            val parameters = recordHolder?.let { holder ->
                spatialIndexParameters(rowId, holder, it.id)
            }
            if (parameters == null) {
                database.executeUpdate("DELETE FROM $name WHERE rowId = :rowId:", mapOf("rowId" to rowId))
            } else {
                database.executeUpdate("INSERT OR REPLACE INTO $name (rowId, minLongitude, maxLongitude, minLatitude, maxLatitude) VALUES (:rowId:, :longitude:, :longitude:, :latitude:, :latitude:)", parameters)
            }
        }
    }

    /**
     * Returns null when the record has no value for the column, and the cast expects that value to
     * be a LocationValue.
     */
    private fun spatialIndexParameters(
        rowId: Long,
        recordHolder: RecordHolder,
        id: LocalId
    ): Map<String, Any>? {
        val locationValue = recordHolder.record.values.valueForColumnId(id) as LocationValue?
            ?: return null
        @Suppress("UnnecessaryVariable")
        val parameters: Map<String, Any> = mapOf(
            "rowId" to rowId,
            "longitude" to locationValue.longitude,
            "latitude" to locationValue.latitude
        )
        return parameters
    }

    /**
     * Reads the rowid SQLite reports for the latest insert on this connection.
     */
    private fun lastInsertRowId(): Long {
        return database.executeQuery("SELECT last_insert_rowid()", mapOf<String, Any>()).use {
            it.moveToNext()
            it.getLong(0)
        }
    }

    /**
     * Builds one row from a holder. local is true when the JSON has a "local" key, revision is
     * null without a remote record, and indexed and reference columns get null when the record has
     * no value.
     */
    private fun parameters(recordHolder: RecordHolder): ContentValues {
        val json = recordHolder.jsonObject
        val parameters = ContentValues()

        val record = recordHolder.record
        parameters.put("id", recordHolder.record.id.stringRepresentation)
        parameters.put("createdAt", record.createdAtISO8601)
        parameters.put("updatedAt", record.updatedAtISO8601)
        parameters.put("createdBy", record.createdBy.name)
        parameters.put("updatedBy", record.updatedBy.name)
        parameters.put("local", json.has("local"))
        parameters.put("deleted", record.deleted)
        parameters.put("revision", recordHolder.remoteRecord?.remoteRevision?.recordHash)
        parameters.put("recordHolder", json.toString())
        val recordValues = record.values
        indexedColumnDefs.forEach {
            val value = recordValues.valueForColumnId(it.id)
            parameters.putAnyOrNull(columnName(it), value?.storageValue)
        }
        referenceColumnDefs.forEach {
            val value = recordValues.valueForColumnId(it.id) as ReferenceValue?
            parameters.putAnyOrNull(referenceColumnName(it), value?.recordId?.stringRepresentation)
        }
        return parameters
    }

    private fun columnName(columnDef: ColumnDef): String {
        return columnDef.id.stringRepresentation
    }

    /**
     * Returns the cached instance when present, so the same record id yields the same holder
     * object for every caller.
     */
    private fun loadRecordHolder(cursor: Cursor): RecordHolder {
        // avoid reading the RecordHolder JSON if it's in the cache
        val recordId = GlobalId(cursor.getString("id"))
        val fromCache = cache.get(recordId)
        return if (fromCache != null) {
            fromCache
        } else {
            val recordHolder = createRecordHolder(cursor)
            cache.add(recordHolder)
            recordHolder
        }
    }

    private fun set(version: Int, permissions: Permissions) {
        val versionWithPermissions = version.or(permissions.permissions())
        database.executeUpdate("PRAGMA user_version = $versionWithPermissions", mapOf<String, Any>())
        this.versionWithPermissions = versionWithPermissions
    }

    /**
     * Turns a false result into DatabaseException, which in init triggers the rollback.
     */
    private fun executeUpdate(sql: String) {
        val executed = database.executeUpdate(sql, mapOf<String, Any>())
        if (!executed) {
            throw DatabaseException()
        }
    }

    /**
     * Keeps only the low 16 bits, discarding the permission bits and the format flag.
     */
    private fun version(): Int {
        return versionWithPermissions().and(0xFFFF)
    }

    private fun permissions(): Permissions {
        return Permissions(versionWithPermissions())
    }

    private fun versionWithPermissions(): Int {
        if (this.versionWithPermissions == null) {
            database.executeQuery("PRAGMA user_version", mapOf<String, Any>()).use {
                val versionWithPermissions =
                    if (it.moveToNext()) it.getInt(0) else 0
                this.versionWithPermissions = versionWithPermissions
            }
        }
        return this.versionWithPermissions!!
    }

    companion object {
        const val RECORDS_TABLE_NAME = "records"

        /**
         * Parses the recordHolder column of the current cursor row into a new holder without
         * consulting the cache.
         */
        fun createRecordHolder(cursor: Cursor): RecordHolder {
            val recordHolderJSONString = cursor.getString("recordHolder")
            val recordHolderJSONObject = JSONObject(recordHolderJSONString)
            return RecordHolder(recordHolderJSONObject)
        }

        private fun orderByOrder(order: SortOrder): String {
            return when (order) {
                SortOrder.ascending -> "ASC"
                SortOrder.descending -> "DESC"
            }
        }

        /**
         * A column key with a secondary column in reverse, sorted ascending, becomes "C ASC, D
         * DESC, id ASC". Timestamp and user keys sort by the column named by key.name().
         */
        private fun orderBy(sortAttribute: SortAttribute): String {
            val orderByColumn = when (val key = sortAttribute.key) {
                is SortKey.Column -> {
                    val primaryOrderBy =
                        listOf("${key.column.columnId.stringRepresentation} ${orderByOrder(sortAttribute.order)}")
                    val secondaryOrderBy = key.column.secondaryColumn?.let { column ->
                        val adjustedOrder =
                            if (column.reverse) {
                                sortAttribute.order.reversed()
                            } else {
                                sortAttribute.order
                            }
                        listOf("${column.id.stringRepresentation} ${orderByOrder(adjustedOrder)}")
                    } ?: listOf()
                    primaryOrderBy + secondaryOrderBy
                }
                SortKey.CreatedAt, SortKey.CreatedBy, SortKey.UpdatedAt, SortKey.UpdatedBy -> {
                    listOf("${sortAttribute.key.name()} ${orderByOrder(sortAttribute.order)}")
                }
            }
            return (orderByColumn + listOf("id ${orderByOrder(sortAttribute.order)}")).joinToString(
                ", "
            )
        }
    }

    /**
     * Compared in init to decide whether rows can be copied across a migration, so equality is
     * defined on recordPermissions alone.
     */
    private class Permissions {
        val recordPermissions: RecordPermissions

        constructor(collectionDef: CollectionDef) {
            this.recordPermissions = collectionDef.recordPermissions
        }

        /**
         * With the top bit clear, owner read and write are always granted, other read unless
         * 0x10000000 is set and other write unless 0x20000000 is set, so a plain 3 grants all
         * four. With the top bit set, bits 16 to 30 hold the permission value.
         */
        constructor(versionWithPermissions: Int) {
            if (versionWithPermissions.and(0x80000000.toInt()) == 0) {
                this.recordPermissions =
                    RecordPermissions(listOf(RecordPermissions.OWNER_READ, RecordPermissions.OWNER_WRITE))
                if (versionWithPermissions.and(0x10000000) == 0) {
                    this.recordPermissions.insert(RecordPermissions.OTHER_READ)
                }
                if (versionWithPermissions.and(0x20000000) == 0) {
                    this.recordPermissions.insert(RecordPermissions.OTHER_WRITE)
                }
            } else {
                this.recordPermissions = RecordPermissions(versionWithPermissions.and(0x7FFF0000).shr(16))
            }
        }

        override fun equals(other: Any?): Boolean {
            return if (other is Permissions) {
                this.recordPermissions == other.recordPermissions
            } else {
                false
            }
        }

        override fun hashCode(): Int {
            return this.recordPermissions.hashCode()
        }

        /**
         * Shifts the permission value into bits 16 to 30 and sets the top bit, so the constructor
         * above reads it back through its top-bit-set branch.
         */
        fun permissions(): Int {
            return this.recordPermissions.value().shl(16).or(0x80000000.toInt())
        }
    }

    /**
     * Returns null when the query cannot be expressed in SQL. Otherwise the spatial table names
     * returned alongside are the ones liveCount and liveRecordHolders join on rowId.
     */
    fun bindQuery(query: Query, currentUser: AuthenticatedUser): BoundQuery? {
        val boundQuery = query.sql(
            searchableColumnDefs,
            spatialColumnDefs,
            spatialIndexName,
            referenceColumnDefs,
            referenceColumnName,
            currentUser
        ) ?: return null
        val specialIndexes = query.spatialIndexes(spatialColumnDefs, spatialIndexName)
        return SQLBoundQuery(boundQuery.sql, boundQuery.parameters, specialIndexes)
    }
}
