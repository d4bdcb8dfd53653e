/*
 * Turns the JSON text of an application definition into an ApplicationDef tree of collections,
 * bundles, scenes and services. parseJSONData unwraps the root "application" object, and
 * parseApplication parses collections first, because bundles, scenes, services and bindings look
 * up their collection and column definitions by id in that list. Each bundle's BundleDef is built
 * before its scenes so that buttons, events and transitions can hold it, and it is finished with
 * setSceneDefs once the scenes exist. Missing or inconsistent required data is reported with an
 * ApplicationParseException, and org.json getters throw JSONException. Optional keyed "properties"
 * objects become enum-keyed maps that silently drop unrecognised keys.
 */
package com.pelvonia.hawking.parser

import com.pelvonia.hawking.model.ApplicationDef
import com.pelvonia.hawking.model.AssetResolver
import com.pelvonia.hawking.model.BindingDef
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.BindingPropertyKey
import com.pelvonia.hawking.model.BundleDef
import com.pelvonia.hawking.model.CollectionDef
import com.pelvonia.hawking.model.CollectionSceneCellDef
import com.pelvonia.hawking.model.CollectionSceneCellFieldDef
import com.pelvonia.hawking.model.CollectionSceneCellFieldPropertyKey
import com.pelvonia.hawking.model.CollectionSceneCellLayoutDef
import com.pelvonia.hawking.model.CollectionSceneDef
import com.pelvonia.hawking.model.CollectionSceneSortColumnDef
import com.pelvonia.hawking.model.CollectionSceneSortDef
import com.pelvonia.hawking.model.ColumnDef
import com.pelvonia.hawking.model.DecoratorDef
import com.pelvonia.hawking.model.DecoratorPropertyKey
import com.pelvonia.hawking.model.EventName
import com.pelvonia.hawking.model.FormatterDef
import com.pelvonia.hawking.model.FormatterPropertyKey
import com.pelvonia.hawking.model.IndexDef
import com.pelvonia.hawking.model.MonikerSceneDef
import com.pelvonia.hawking.model.OperationDef
import com.pelvonia.hawking.model.OperationPropertyKey
import com.pelvonia.hawking.model.QueryDef
import com.pelvonia.hawking.model.RecordSceneDef
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldDependencyDef
import com.pelvonia.hawking.model.RecordSceneFieldLabelPropertyKey
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.SceneActionDef
import com.pelvonia.hawking.model.SceneButtonDef
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.model.SceneEventDef
import com.pelvonia.hawking.model.ScenePropertyKey
import com.pelvonia.hawking.model.SceneTitleDef
import com.pelvonia.hawking.model.SceneTransitionDef
import com.pelvonia.hawking.model.SceneTransitionPropertyKey
import com.pelvonia.hawking.model.ServiceDef
import com.pelvonia.hawking.model.ServiceEventDef
import com.pelvonia.hawking.model.ServicePropertyKey
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.model.SubQueryPropertyKey
import com.pelvonia.synkron.model.ColumnDef as SynkronColumnDef
import com.pelvonia.synkron.model.IndexDef as SynkronIndexDef
import com.pelvonia.synkron.model.RecordPermissions
import com.pelvonia.synkron.model.parseColumnDefScheme as parseSchemeText
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.model.value.ValueType
import com.pelvonia.synkron.util.getBoolOrNull
import com.pelvonia.synkron.util.getIntOrNull
import com.pelvonia.synkron.util.getJSONArrayOrNull
import com.pelvonia.synkron.util.getJSONObjectOrNull
import com.pelvonia.synkron.util.getStringOrNull
import com.pelvonia.synkron.util.toMap
import com.pelvonia.synkron.util.getCollectionIdForKey
import com.pelvonia.synkron.util.getGlobalId
import com.pelvonia.synkron.util.getLocalId
import com.pelvonia.synkron.util.getLocalIdOrNull
import com.pelvonia.synkron.util.OptionsSet

import org.json.JSONArray
import org.json.JSONObject

/**
 * Its only state is the asset resolver, passed unchanged into each OperationDef, BundleDef,
 * RecordSceneFieldDef and SceneButtonDef it builds. It has no mutable fields, so a parse leaves
 * nothing behind that could affect the next one.
 */
class ApplicationParser(private val assetResolver: AssetResolver) {
    /**
     * Malformed JSON text fails in the JSONObject constructor with a JSONException, before any
     * ApplicationParseException can be raised. Callers therefore need to handle both exception
     * types.
     */
    fun parseJSONData(data: String): ApplicationDef {
        val json = JSONObject(data)
        // A document whose root lacks an "application" object is rejected here, before any nested
        // parsing starts.
        val jsonApplication = json.getJSONObjectOrNull(FIELD_APPLICATION) ?: throw ApplicationParseException("The root object doesn't have application")
        return parseApplication(jsonApplication)
    }

    private fun parseApplication(application: JSONObject): ApplicationDef {
        // id, version, name and the collections array are mandatory: the strict getters throw when
        // they are missing. Every other key falls back to null or a default.
        val id = application.getGlobalId(FIELD_ID)
        val version = application.getInt(FIELD_VERSION)
        val name = application.getString(FIELD_NAME)
        // optString gives an empty string for a missing key, and ifEmpty maps that to null, so an
        // absent title and an explicitly empty one both end up null. The same applies to
        // description, versionDescription, timezone and locale.
        val title = application.optString(FIELD_TITLE).ifEmpty { null }
        val description = application.optString(FIELD_DESCRIPTION).ifEmpty { null }
        val versionDescription = application.optString(FIELD_VERSION_DESCRIPTION).ifEmpty { null }
        // The size is read in megabytes and defaults to 50 when the key does not yield an int.
        val maxAttachmentSizeInMegabytes = application.getIntOrNull(FIELD_MAX_ATTACHMENT_SIZE) ?: 50
        // Megabytes become bytes in Long arithmetic. The default of 50 gives 52,428,800. A value of
        // 2048 or more no longer fits in an Int and is capped at Int.MAX_VALUE.
        val maxAttachmentSizeInBytes = (maxAttachmentSizeInMegabytes.toLong() * (1024 * 1024)).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        val notificationsEnabled = application.getBoolOrNull(FIELD_NOTIFICATIONS_ENABLED) ?: false
        val timezone = application.optString(FIELD_TIMEZONE).ifEmpty { null }
        val locale = application.optString(FIELD_LOCALE).ifEmpty { null }
        // Collections must be parsed before bundles and services, because both receive this list
        // and resolve collectionId references against it. A bundle or service naming an id that is
        // not in the list fails with "Invalid collectionId".
        val collectionDefs = parseCollections(application.getJSONArray(FIELD_COLLECTIONS))
        val bundleDefs = parseBundles(application.getJSONArrayOrNull(FIELD_BUNDLES), collectionDefs)
        val serviceDefs = parseServices(application.getJSONArrayOrNull(FIELD_SERVICES), collectionDefs)
        return ApplicationDef(
            id,
            version,
            name,
            title,
            description,
            versionDescription,
            maxAttachmentSizeInBytes,
            notificationsEnabled,
            timezone,
            locale,
            collectionDefs,
            bundleDefs,
            serviceDefs
        )
    }

    /**
     * A missing services array yields an empty list. Every element must be a JSON object, or the
     * cast throws ClassCastException. Services keep the array's order.
     */
    private fun parseServices(services: JSONArray?, collectionDefs: List<CollectionDef>): List<ServiceDef> {
        if (services == null) return emptyList()
        val result = mutableListOf<ServiceDef>()
        for (i in 0 until services.length()) {
            val service = services[i] as JSONObject
            val serviceDef = parseService(service, collectionDefs)
            result.add(serviceDef)
        }
        return result
    }

    private fun parseService(service: JSONObject, collectionDefs: List<CollectionDef>): ServiceDef {
        val id = service.getLocalId(FIELD_ID)
        val type = service.getString(FIELD_TYPE)
        val name = service.getString(FIELD_NAME)
        val collectionId = service.getLocalId(FIELD_COLLECTION_ID)
        // The referenced collection is looked up by id, and the first match wins if ids repeat.
        // Its columns are then the only ones the service's bindings may name.
        val collectionDef = collectionDefs.firstOrNull { it.id == collectionId } ?: throw ApplicationParseException("Invalid collectionId")
        val properties = parseServiceProperties(service)
        val bindings = parseBindings(service.getJSONObjectOrNull(FIELD_BINDINGS), collectionDef)
        val events = parseServiceEvents(service)
        return ServiceDef(id, type, name, properties, collectionDef, bindings, events)
    }

    /**
     * Each key becomes a BindingName and each value, which must be a JSON object, becomes a
     * BindingDef bound to a column of the given collection. If two keys build equal BindingNames,
     * mapKeys keeps the later entry, so one binding is lost.
     */
    private fun parseBindings(bindings: JSONObject?, collectionDef: CollectionDef): Map<BindingName, BindingDef> {
        if (bindings == null) return emptyMap()
        return bindings.toMap().mapKeys { (key, _) ->
            BindingName.build(key)
        }.mapValues { (_, value) ->
            parseBinding(value as JSONObject, collectionDef)
        }
    }

    /**
     * Shared by service bindings, scene bindings, cell bindings and object titles. The columnId is
     * mandatory and must name a column of the collection passed in, or parsing fails with "Invalid
     * columnId". Formatter and decorator are optional and stay null when absent.
     */
    private fun parseBinding(binding: JSONObject, collectionDef: CollectionDef): BindingDef {
        val columnId = binding.getLocalId(FIELD_COLUMN_ID)
        val columnDef = collectionDef.columnDefById(columnId) ?: throw ApplicationParseException("Invalid columnId")
        val formatter = binding.getJSONObjectOrNull(FIELD_FORMATTER)?.let { parseFormatter(it) }
        val decorator = binding.getJSONObjectOrNull(FIELD_DECORATOR)?.let { parseDecorator(it) }
        val properties = parseBindingProperties(binding)
        return BindingDef(columnDef, formatter, decorator, properties)
    }

    /**
     * Keys are matched case-sensitively against the enum constant names. Unmatched keys map to
     * null in mapKeys, collapsing into one entry that mapNotNull then drops. Values are passed
     * through as toMap returns them. For example, {"A": 1, "zz": 2}, where only A is a constant,
     * gives {A=1}. The other property parsers below follow the same pattern.
     */
    private fun parseBindingProperties(binding: JSONObject): Map<BindingPropertyKey, Any> {
        val properties = binding.getJSONObjectOrNull(FIELD_PROPERTIES) ?: return emptyMap()
        return properties.toMap().mapKeys { (key, _) ->
            BindingPropertyKey.values().firstOrNull { it.name == key }
        }.mapNotNull { (key, value) ->
            key?.let { it to value }
        }.toMap()
    }

    private fun parseServiceEvents(service: JSONObject): List<ServiceEventDef> {
        val events = service.getJSONArrayOrNull(FIELD_EVENTS) ?: return emptyList()
        val result = mutableListOf<ServiceEventDef>()
        for (i in 0 until events.length()) {
            val event = events[i] as JSONObject
            val eventDef = parseServiceEvent(event)
            result.add(eventDef)
        }
        return result
    }

    /**
     * Both the event name and its single "operation" object are required. getJSONObject throws
     * when the operation is missing or not an object.
     */
    private fun parseServiceEvent(serviceEvent: JSONObject): ServiceEventDef {
        val name = parseEventName(serviceEvent.getString(FIELD_NAME))
        val operation = serviceEvent.getJSONObject(FIELD_OPERATION)
        val operationDef = parseOperation(operation)
        return ServiceEventDef(name, operationDef)
    }

    /**
     * The type string is kept verbatim and not checked against any list here.
     */
    private fun parseOperation(operation: JSONObject): OperationDef {
        val type = operation.getString(FIELD_TYPE)
        val properties = parseOperationProperties(operation)
        return OperationDef(type, properties, assetResolver)
    }

    private fun parseOperationProperties(operation: JSONObject): Map<OperationPropertyKey, Any> {
        val properties = operation.getJSONObjectOrNull(FIELD_PROPERTIES) ?: return emptyMap()
        return properties.toMap().mapKeys { (key, _) ->
            OperationPropertyKey.values().firstOrNull { it.name == key }
        }.mapNotNull { (key, value) ->
            key?.let { it to value }
        }.toMap()
    }

    private fun parseEventName(name: String): EventName {
        return EventName.build(name)
    }

    private fun parseServiceProperties(service: JSONObject): Map<ServicePropertyKey, Any> {
        val properties = service.getJSONObjectOrNull(FIELD_PROPERTIES) ?: return emptyMap()
        return properties.toMap().mapKeys { (key, _) ->
            ServicePropertyKey.values().firstOrNull { it.name == key }
        }.mapNotNull { (key, value) ->
            key?.let { it to value }
        }.toMap()
    }

    /**
     * Bundles are parsed in array order against the already parsed collections. A missing array
     * gives no bundles.
     */
    private fun parseBundles(bundles: JSONArray?, collectionDefs: List<CollectionDef>): List<BundleDef> {
        if (bundles == null) return emptyList()
        val result = mutableListOf<BundleDef>()
        for (i in 0 until bundles.length()) {
            val bundle = bundles[i] as JSONObject
            val bundleDef = parseBundleDef(bundle, collectionDefs)
            result.add(bundleDef)
        }
        return result
    }

    private fun parseBundleDef(bundle: JSONObject, collectionDefs: List<CollectionDef>): BundleDef {
        val id = bundle.getLocalId(FIELD_ID)
        val name = bundle.getString(FIELD_NAME)
        val title = bundle.getStringOrNull(FIELD_TITLE)
        val image = bundle.getStringOrNull(FIELD_IMAGE)
        val backgroundImage = bundle.getStringOrNull(FIELD_BACKGROUND_IMAGE)
        // The BundleDef is created without scenes on purpose: scene buttons, events and
        // transitions parsed next need a reference to it. It is only complete after the
        // setSceneDefs call below.
        val bundleDef = BundleDef(id, name, title, image, backgroundImage, assetResolver)
        val scenes = bundle.getJSONArrayOrNull(FIELD_SCENES)
        val sceneDefs = parseScenes(scenes, collectionDefs, bundleDef)
        // The root scene must be one of this bundle's own scenes. When the scenes array is
        // missing, sceneDefs is empty, so any rootSceneId fails with "Invalid rootSceneId".
        val rootSceneDefId = bundle.getLocalId(FIELD_ROOT_SCENE_ID)
        val rootSceneDef = sceneDefs.firstOrNull { it.id == rootSceneDefId } ?: throw ApplicationParseException("Invalid rootSceneId")

        // Moniker entries resolve their recordSceneId against the scene list just built, so this
        // has to run after parseScenes.
        val monikers = parseMonikerSceneDefs(bundle, sceneDefs)

        bundleDef.setSceneDefs(sceneDefs, rootSceneDef, monikers)
        return bundleDef
    }

    /**
     * Unlike bundles and services, the collections array is required: getJSONArray in
     * parseApplication throws when it is missing.
     */
    private fun parseCollections(collectionsArray: JSONArray): List<CollectionDef> {
        val result = mutableListOf<CollectionDef>()
        for (i in 0 until collectionsArray.length()) {
            val collection = collectionsArray[i] as JSONObject
            val collectionDef = parseCollection(collection)
            result.add(collectionDef)
        }
        return result
    }

    /**
     * Columns are parsed first because parseIndexes resolves each index's columnId against them.
     */
    private fun parseCollection(collection: JSONObject): CollectionDef {
        val id = collection.getLocalId(FIELD_ID)
        val name = collection.getString(FIELD_NAME)
        val columns = collection.getJSONArray(FIELD_COLUMNS)
        val columnDefs = parseColumns(columns)
        val indexes = parseIndexes(collection.getJSONArrayOrNull(FIELD_INDEXES), columnDefs)
        val permissions = parsePermissions(collection)
        // optInt yields 30 both when the key is missing and when its value cannot be read as an
        // int.
        val purgeGracePeriodDays = collection.optInt(FIELD_PURGE_RECORDS_GRACE_PERIOD_DAYS, 30)
        return CollectionDef(id, name, permissions, columnDefs, indexes, purgeGracePeriodDays)
    }

    /**
     * A numeric recordPermissions value takes precedence and is passed straight to
     * RecordPermissions. Otherwise both readAccessType and writeAccessType must be present. If
     * either is missing, parsing fails with "Missing recordPermissions"; if both are present but
     * form no known pair, it fails with "Invalid accessType".
     */
    private fun parsePermissions(collection: JSONObject): RecordPermissions {
        collection.getIntOrNull(FIELD_RECORD_PERMISSIONS)?.let { permissions ->
            return RecordPermissions(permissions)
        }
        val readAccessType = collection.getStringOrNull(FIELD_READ_ACCESS_TYPE)
        val writeAccessType = collection.getStringOrNull(FIELD_WRITE_ACCESS_TYPE)
        if (readAccessType != null && writeAccessType != null) {
            // Both access types grant owner read and write; "everyone" adds the matching OTHER
            // flag. For example, read "everyone" with write "creatorOnly" gives OWNER_READ,
            // OWNER_WRITE and OTHER_READ, and creatorOnly for both gives only the two owner flags.
            if (readAccessType == TYPE_EVERYONE && writeAccessType == TYPE_EVERYONE) {
                return RecordPermissions(listOf(RecordPermissions.OWNER_READ, RecordPermissions.OWNER_WRITE, RecordPermissions.OTHER_READ, RecordPermissions.OTHER_WRITE))
            } else if (readAccessType == TYPE_EVERYONE && writeAccessType == TYPE_CREATOR_ONLY) {
                return RecordPermissions(listOf(RecordPermissions.OWNER_READ, RecordPermissions.OWNER_WRITE, RecordPermissions.OTHER_READ))
            } else if (readAccessType == TYPE_CREATOR_ONLY && writeAccessType == TYPE_EVERYONE) {
                return RecordPermissions(listOf(RecordPermissions.OWNER_READ, RecordPermissions.OWNER_WRITE, RecordPermissions.OTHER_WRITE))
            } else if (readAccessType == TYPE_CREATOR_ONLY && writeAccessType == TYPE_CREATOR_ONLY) {
                return RecordPermissions(listOf(RecordPermissions.OWNER_READ, RecordPermissions.OWNER_WRITE))
            }
        } else throw ApplicationParseException("Missing recordPermissions")
        throw ApplicationParseException("Invalid accessType")
    }

    private fun parseIndexes(indexes: JSONArray?, columnDefs: List<ColumnDef>): List<IndexDef> {
        if (indexes == null) return emptyList()
        val result = mutableListOf<IndexDef>()
        for (i in 0 until indexes.length()) {
            val index = indexes[i] as JSONObject
            val indexDef = parseIndex(index, columnDefs)
            result.add(indexDef)
        }
        return result
    }

    /**
     * The primary column must exist among the collection's columns. A secondaryColumnId that
     * matches no column does not throw: the index is simply built without a secondary column, and
     * the reverse flag is then ignored.
     */
    private fun parseIndex(index: JSONObject, columnDefs: List<ColumnDef>): IndexDef {
        val columnId = index.getLocalId(FIELD_COLUMN_ID)
        val columnDef = columnDefs.firstOrNull { it.id == columnId } ?: throw ApplicationParseException("Invalid columnId")
        val typeStr = index.getString(FIELD_TYPE)
        val type = parseIndexType(typeStr)
        val secondaryColumnId = index.getLocalIdOrNull(FIELD_SECONDARY_COLUMN_ID)
        val secondaryColumn = if (secondaryColumnId != null) columnDefs.firstOrNull { it.id == secondaryColumnId } else null
        val secondaryColumnReverse = index.optBoolean(FIELD_SECONDARY_COLUMN_REVERSE, false)
        val secondaryColumnToUse = if (secondaryColumn != null) IndexDef.SecondaryColumn(secondaryColumn, secondaryColumnReverse) else null
        return IndexDef(type, columnDef, secondaryColumnToUse)
    }

    private fun parseIndexType(type: String): SynkronIndexDef.IndexType {
        // The type string must equal an IndexType constant name exactly, case included.
        return SynkronIndexDef.IndexType.values().firstOrNull { it.name == type } ?: throw ApplicationParseException("Invalid index type")
    }

    private fun parseColumns(columns: JSONArray): List<ColumnDef> {
        val result = mutableListOf<ColumnDef>()
        for (i in 0 until columns.length()) {
            val column = columns[i] as JSONObject
            val columnDef = parseColumn(column)
            result.add(columnDef)
        }
        return result
    }

    /**
     * The scheme is optional in general, but a column whose value type is a reference must carry a
     * scheme that parses to a Reference scheme, or parsing fails with "Invalid scheme".
     */
    private fun parseColumn(column: JSONObject): ColumnDef {
        val id = column.getLocalId(FIELD_ID)
        val name = column.getString(FIELD_NAME)
        val scheme = parseColumnDefScheme(column)
        val typeStr = column.getString(FIELD_TYPE)
        val type = ValueType.typeForName(typeStr)
        val unique = column.getBoolOrNull(FIELD_UNIQUE) ?: false
        if (type.isReference && scheme !is SynkronColumnDef.Scheme.Reference) throw ApplicationParseException("Invalid scheme")
        return ColumnDef(id, name, type, scheme, unique)
    }

    /**
     * Returns null both when no scheme string is present and when parseSchemeText returns null for
     * the text given, so parseColumn cannot tell those two cases apart.
     */
    private fun parseColumnDefScheme(column: JSONObject): SynkronColumnDef.Scheme? {
        val schemaStr = column.getStringOrNull(FIELD_SCHEME)
        if (schemaStr != null) {
            schemaStr.parseSchemeText()?.let { return it }
        }
        return null
    }

    private fun parseScenes(scenesArray: JSONArray?, collectionDefs: List<CollectionDef>, bundleDef: BundleDef): List<SceneDef> {
        if (scenesArray == null) return emptyList()
        val result = mutableListOf<SceneDef>()
        for (i in 0 until scenesArray.length()) {
            val scene = scenesArray[i] as JSONObject
            val sceneDef = parseScene(scene, collectionDefs, bundleDef)
            result.add(sceneDef)
        }
        return result
    }

    /**
     * The scene kind is chosen by substring of the type string, and ".record." is tested first. A
     * type such as "a.record.b" becomes a RecordSceneDef, "a.collection.b" a CollectionSceneDef,
     * and anything with neither fails with "Invalid type". That check comes only after the title,
     * properties, buttons and events have been parsed, so their errors surface first.
     */
    private fun parseScene(scene: JSONObject, collectionDefs: List<CollectionDef>, bundleDef: BundleDef): SceneDef {
        val id = scene.getLocalId(FIELD_ID)
        val name = scene.getString(FIELD_NAME)
        val type = scene.getString(FIELD_TYPE)
        val collectionId = scene.getLocalId(FIELD_COLLECTION_ID)
        val collectionDef = collectionDefs.firstOrNull { it.id == collectionId } ?: throw ApplicationParseException("Invalid collectionId")
        // The title is mandatory: JSONObject.get throws when the key is missing. It may be a
        // string or an object, as handled in parseSceneTitle.
        val title = parseSceneTitle(scene.get(FIELD_TITLE), collectionDef, collectionDefs)
        val properties = parseSceneProperties(scene.getJSONObjectOrNull(FIELD_PROPERTIES))
        val primaryButton = parseSceneButton(scene.getJSONObjectOrNull(FIELD_PRIMARY_BUTTON), bundleDef)
        val secondaryButtons = parseSceneButtons(scene.getJSONArrayOrNull(FIELD_SECONDARY_BUTTONS), bundleDef)
        val events = parseSceneEvents(scene.getJSONArrayOrNull(FIELD_EVENTS), bundleDef)
        if (type.contains(".record.")) {
            val fields = parseRecordSceneFields(scene.getJSONArrayOrNull(FIELD_FIELDS), collectionDef)
            val bindings = parseBindings(scene.getJSONObjectOrNull(FIELD_BINDINGS), collectionDef)
            return RecordSceneDef(id, name, type, properties, collectionDef, primaryButton, secondaryButtons, events, title, fields, bindings)
        } else if (type.contains(".collection.")) {
            // A collection scene must have a "cell" object; sorts, default sort, searchable and
            // queries are optional.
            val cell = parseCollectionSceneCell(scene.getJSONObject(FIELD_CELL), collectionDef)
            val sorts = parseCollectionSceneSorts(scene.getJSONArrayOrNull(FIELD_SORTS), collectionDef)
            val defaultSort = parseCollectionSceneSort(scene.getJSONObjectOrNull(FIELD_DEFAULT_SORT), collectionDef)
            val searchable = scene.getBoolOrNull(FIELD_SEARCHABLE) ?: false
            val queries = parseCollectionSceneQueries(scene.getJSONArrayOrNull(FIELD_QUERIES))
            return CollectionSceneDef(id, name, type, title, properties, collectionDef, primaryButton, secondaryButtons, events, cell, sorts, defaultSort, searchable, queries)
        } else {
            throw ApplicationParseException("Invalid type")
        }
    }

    private fun parseCollectionSceneQueries(queries: JSONArray?): List<QueryDef> {
        if (queries == null) return emptyList()
        val result = mutableListOf<QueryDef>()
        for (i in 0 until queries.length()) {
            val query = queries[i] as JSONObject
            val queryDef = parseCollectionSceneQuery(query)
            result.add(queryDef)
        }
        return result
    }

    /**
     * name and query text are required; default falls back to false. optJSONArray returns null for
     * a missing or non-array value, which gives an empty sub-query list.
     */
    private fun parseCollectionSceneQuery(query: JSONObject): QueryDef {
        val name = query.getString(FIELD_NAME)
        val qry = query.getString(FIELD_QUERY)
        val default = query.getBoolOrNull(FIELD_DEFAULT) ?: false
        val subQueries = parseCollectionSceneSubQueries(query.optJSONArray(FIELD_SUB_QUERIES))
        return QueryDef(name, qry, default, subQueries)
    }

    private fun parseCollectionSceneSubQueries(subQueries: JSONArray?): List<SubQueryDef> {
        if (subQueries == null) return emptyList()
        val result = mutableListOf<SubQueryDef>()
        for (i in 0 until subQueries.length()) {
            val subQuery = subQueries[i] as JSONObject
            val subQueryDef = parseCollectionSceneSubQuery(subQuery)
            result.add(subQueryDef)
        }
        return result
    }

    /**
     * The columnId is stored as a raw id and is not checked against the scene's collection here,
     * unlike sort and binding columns.
     */
    private fun parseCollectionSceneSubQuery(subQuery: JSONObject): SubQueryDef {
        val name = subQuery.getString(FIELD_NAME)
        val label = subQuery.getString(FIELD_LABEL)
        val columnId = subQuery.getLocalId(FIELD_COLUMN_ID)
        val type = subQuery.getString(FIELD_TYPE)
        val required = subQuery.optBoolean(FIELD_REQUIRED, false)
        val properties = parseCollectionSceneSubQueryProperties(subQuery.getJSONObjectOrNull(FIELD_PROPERTIES))
        return SubQueryDef(name, label, columnId, type, required, properties)
    }

    private fun parseCollectionSceneSubQueryProperties(properties: JSONObject?): Map<SubQueryPropertyKey, Any> {
        if (properties == null) return emptyMap()
        return properties.toMap().mapKeys { (key, _) ->
            SubQueryPropertyKey.values().firstOrNull { it.name == key }
        }.mapNotNull { (key, value) ->
            key?.let { it to value }
        }.toMap()
    }

    private fun parseCollectionSceneSorts(sorts: JSONArray?, collectionDef: CollectionDef): List<CollectionSceneSortDef> {
        if (sorts == null) return emptyList()
        val result = mutableListOf<CollectionSceneSortDef>()
        for (i in 0 until sorts.length()) {
            val sort = sorts[i] as JSONObject
            val sortDef = parseCollectionSceneSort(sort, collectionDef)
            // The non-null assertion holds because parseCollectionSceneSort returns null only for
            // a null argument, and the cast above already guarantees a JSONObject.
            result.add(sortDef!!)
        }
        return result
    }

    /**
     * Also used for the optional defaultSort, which is why a null input is accepted and gives
     * null. The primary column must exist in the collection and the order must match a SortOrder
     * constant name. An unknown secondary column id is quietly dropped, as in parseIndex.
     */
    private fun parseCollectionSceneSort(sort: JSONObject?, collectionDef: CollectionDef): CollectionSceneSortDef? {
        if (sort == null) return null
        val columnId = sort.getLocalId(FIELD_COLUMN_ID)
        val columnDef = collectionDef.columnDefById(columnId) ?: throw ApplicationParseException("Invalid columnId")
        val orderStr = sort.getString(FIELD_ORDER)
        val order = parseCollectionSceneSortOrder(orderStr)
        val secondaryColumnId = sort.getLocalIdOrNull(FIELD_SECONDARY_COLUMN_ID)
        val secondaryColumn = if (secondaryColumnId != null) collectionDef.columnDefById(secondaryColumnId) else null
        val secondaryColumnReverse = sort.optBoolean(FIELD_SECONDARY_COLUMN_REVERSE, false)
        val secondaryColumnToUse = if (secondaryColumn != null) CollectionSceneSortColumnDef.SecondaryColumn(secondaryColumn, secondaryColumnReverse) else null
        val column = CollectionSceneSortColumnDef(columnDef, secondaryColumnToUse)
        return CollectionSceneSortDef(column, order)
    }

    private fun parseCollectionSceneSortOrder(order: String): SortOrder {
        return SortOrder.values().firstOrNull { it.name == order } ?: throw ApplicationParseException("Invalid order")
    }

    /**
     * The cell type string is kept verbatim. Its bindings resolve against the scene's collection,
     * and the layout is optional.
     */
    private fun parseCollectionSceneCell(cell: JSONObject, collectionDef: CollectionDef): CollectionSceneCellDef {
        val type = cell.getString(FIELD_TYPE)
        val bindings = parseBindings(cell.getJSONObjectOrNull(FIELD_BINDINGS), collectionDef)
        val layout = parseCollectionSceneCellLayoutDef(cell.getJSONObjectOrNull(FIELD_LAYOUT))
        return CollectionSceneCellDef(type, bindings, layout)
    }

    /**
     * rows and columns are required ints; the leading and trailing static column counts default to
     * 0. backgroundImage is a binding name, not an asset path, and stays null when absent.
     */
    private fun parseCollectionSceneCellLayoutDef(cellLayoutDef: JSONObject?): CollectionSceneCellLayoutDef? {
        if (cellLayoutDef == null) return null
        val rows = cellLayoutDef.getInt(FIELD_ROWS)
        val columns = cellLayoutDef.getInt(FIELD_COLUMNS)
        val leadingStaticColumns = cellLayoutDef.getIntOrNull(FIELD_LEADING_STATIC_COLUMNS) ?: 0
        val trailingStatic = cellLayoutDef.getIntOrNull(FIELD_TRAILING_STATIC_COLUMNS) ?: 0
        val backgroundImage = parseBindingName(cellLayoutDef.getStringOrNull(FIELD_BACKGROUND_IMAGE))
        val fields = parseCollectionSceneCellFieldDefs(cellLayoutDef.getJSONArrayOrNull(FIELD_FIELDS))
        return CollectionSceneCellLayoutDef(rows, columns, leadingStaticColumns, trailingStatic, fields, backgroundImage)
    }

    private fun parseCollectionSceneCellFieldDefs(fieldDefs: JSONArray?): List<CollectionSceneCellFieldDef> {
        if (fieldDefs == null) return emptyList()
        val result = mutableListOf<CollectionSceneCellFieldDef>()
        for (i in 0 until fieldDefs.length()) {
            val fieldDef = fieldDefs[i] as JSONObject
            result.add(parseCollectionSceneCellFieldDef(fieldDef))
        }
        return result
    }

    /**
     * The name is optional and, when present, becomes the field's BindingName. The four grid
     * bounds are required ints and are not validated against the layout's rows and columns here.
     */
    private fun parseCollectionSceneCellFieldDef(cellField: JSONObject): CollectionSceneCellFieldDef {
        val name = cellField.getStringOrNull(FIELD_NAME)
        val type = cellField.getString(FIELD_TYPE)
        val rowStart = cellField.getInt(FIELD_ROW_START)
        val rowEnd = cellField.getInt(FIELD_ROW_END)
        val columnStart = cellField.getInt(FIELD_COLUMN_START)
        val columnEnd = cellField.getInt(FIELD_COLUMN_END)
        val properties = parseCollectionSceneCellFieldProperties(cellField.getJSONObjectOrNull(FIELD_PROPERTIES))
        val bindingName = parseBindingName(name)
        return CollectionSceneCellFieldDef(type, bindingName, rowStart, rowEnd, columnStart, columnEnd, properties)
    }

    private fun parseCollectionSceneCellFieldProperties(properties: JSONObject?): Map<CollectionSceneCellFieldPropertyKey, Any> {
        if (properties == null) return emptyMap()
        return properties.toMap().mapKeys { (key, _) ->
            CollectionSceneCellFieldPropertyKey.values().firstOrNull { it.name == key }
        }.mapNotNull { (key, value) ->
            key?.let { it to value }
        }.toMap()
    }

    private fun parseBindingName(name: String?): BindingName? {
        return if (name == null) null else BindingName.build(name)
    }

    /**
     * Fields keep array order, and each is resolved against the scene's collection.
     */
    private fun parseRecordSceneFields(fields: JSONArray?, collectionDef: CollectionDef): List<RecordSceneFieldDef> {
        if (fields == null) return emptyList()
        val result = mutableListOf<RecordSceneFieldDef>()
        for (i in 0 until fields.length()) {
            val field = fields[i] as JSONObject
            val fieldDef = parseRecordSceneField(field, collectionDef)
            result.add(fieldDef)
        }
        return result
    }

    private fun parseRecordSceneField(field: JSONObject, collectionDef: CollectionDef): RecordSceneFieldDef {
        val id = field.getLocalId(FIELD_ID)
        val type = field.getString(FIELD_TYPE)
        // Only field types listed exactly in VIRTUAL_FIELD_TYPES may omit columnId. Any other type
        // without one fails. A columnId that is present must still name a real column, even for
        // those types.
        val columnDef = if (field.has(FIELD_COLUMN_ID)) {
            val columnId = field.getLocalId(FIELD_COLUMN_ID)
            collectionDef.columnDefById(columnId) ?: throw ApplicationParseException("Invalid columnId")
        } else {
            if (!VIRTUAL_FIELD_TYPES.contains(type)) {
                throw ApplicationParseException("An object doesn't have columnId")
            }
            null
        }
        val dependencies = parseRecordSceneFieldDependencies(field.getJSONArrayOrNull(FIELD_DEPENDENCIES))
        val fieldDefProperties = parseRecordSceneFieldProperties(field.getJSONObjectOrNull(FIELD_PROPERTIES))
        // The label is required for every field, virtual or not.
        val label = field.getString(FIELD_LABEL)
        val labelProperties = parseRecordSceneFieldLabelProperties(field.getJSONObjectOrNull(FIELD_LABEL_PROPERTIES))
        return RecordSceneFieldDef(id, type, columnDef, dependencies, fieldDefProperties, label, labelProperties, assetResolver)
    }

    private fun parseRecordSceneFieldLabelProperties(properties: JSONObject?): Map<RecordSceneFieldLabelPropertyKey, Any> {
        if (properties == null) return emptyMap()
        return properties.toMap().mapKeys { (key, _) ->
            RecordSceneFieldLabelPropertyKey.values().firstOrNull { it.name == key }
        }.mapNotNull { (key, value) ->
            key?.let { it to value }
        }.toMap()
    }

    private fun parseRecordSceneFieldProperties(properties: JSONObject?): Map<RecordSceneFieldPropertyKey, Any> {
        if (properties == null) return emptyMap()
        return properties.toMap().mapKeys { (key, _) ->
            RecordSceneFieldPropertyKey.values().firstOrNull { it.name == key }
        }.mapNotNull { (key, value) ->
            key?.let { it to value }
        }.toMap()
    }

    private fun parseRecordSceneFieldDependencies(dependencies: JSONArray?): List<RecordSceneFieldDependencyDef> {
        if (dependencies == null) return emptyList()
        val result = mutableListOf<RecordSceneFieldDependencyDef>()
        for (i in 0 until dependencies.length()) {
            val dependency = dependencies[i] as JSONObject
            result.add(parseRecordSceneFieldDependency(dependency))
        }
        return result
    }

    /**
     * fieldId is kept as an id and is not checked against the scene's fields here. Each listed
     * boolean key that is true contributes its flag, via getFlag.
     */
    private fun parseRecordSceneFieldDependency(dependency: JSONObject): RecordSceneFieldDependencyDef {
        val fieldId = dependency.getLocalId(FIELD_FIELD_ID)
        val flag = RecordSceneFieldDependencyDef.Flag(
            dependency.getFlag(mapOf(
                "value" to RecordSceneFieldDependencyDef.Flag.VALUE,
                "visibility" to RecordSceneFieldDependencyDef.Flag.VISIBILITY,
                "appearance" to RecordSceneFieldDependencyDef.Flag.APPEARANCE,
                "metadata" to RecordSceneFieldDependencyDef.Flag.METADATA,
                "validity" to RecordSceneFieldDependencyDef.Flag.VALIDITY
            ))
        )
        return RecordSceneFieldDependencyDef(fieldId, flag)
    }

    private fun parseSceneEvents(events: JSONArray?, bundleDef: BundleDef): List<SceneEventDef> {
        if (events == null) return emptyList()
        val result = mutableListOf<SceneEventDef>()
        for (i in 0 until events.length()) {
            val event = events[i] as JSONObject
            result.add(parseSceneEvent(event, bundleDef))
        }
        return result
    }

    /**
     * Both name and action are required. The action is parsed the same way as a button action.
     */
    private fun parseSceneEvent(event: JSONObject, bundleDef: BundleDef): SceneEventDef {
        val name = parseEventName(event.getString(FIELD_NAME))
        val action = event.getJSONObject(FIELD_ACTION)
        val actionDef = parseSceneAction(action, bundleDef)
        return SceneEventDef(actionDef, name)
    }

    private fun parseSceneButtons(buttons: JSONArray?, bundleDef: BundleDef): List<SceneButtonDef> {
        if (buttons == null) return emptyList()
        val result = mutableListOf<SceneButtonDef>()
        for (i in 0 until buttons.length()) {
            val button = buttons[i] as JSONObject
            // The non-null assertion holds because parseSceneButton returns null only for a null
            // argument, and each element has already been cast to a JSONObject.
            result.add(parseSceneButton(button, bundleDef)!!)
        }
        return result
    }

    /**
     * Also serves the optional primary button, hence the nullable input. label, image and action
     * are all required once a button object is present.
     */
    private fun parseSceneButton(button: JSONObject?, bundleDef: BundleDef): SceneButtonDef? {
        if (button == null) return null
        val label = button.getString(FIELD_LABEL)
        val image = button.getString(FIELD_IMAGE)
        val buttonActionObj = button.getJSONObject(FIELD_ACTION)
        val buttonAction = parseSceneAction(buttonActionObj, bundleDef)
        return SceneButtonDef(label, buttonAction, image, assetResolver)
    }

    /**
     * The transition and operations are both optional; an action with neither still parses, and
     * its flags may then be the only content.
     */
    private fun parseSceneAction(action: JSONObject, bundleDef: BundleDef): SceneActionDef {
        val transition = parseSceneTransition(action.getJSONObjectOrNull(FIELD_TRANSITION), bundleDef)
        val operations = parseOperations(action.getJSONArrayOrNull(FIELD_OPERATIONS))
        val flag = SceneActionDef.Flag(
            action.getFlag(mapOf(
                "needsResolveConflict" to SceneActionDef.Flag.needsResolveConflict,
                "needsValidate" to SceneActionDef.Flag.needsValidate,
                "needsConfirm" to SceneActionDef.Flag.needsConfirm,
                "needsWriteAccess" to SceneActionDef.Flag.needsWriteAccess,
                "detachRecord" to SceneActionDef.Flag.detachRecord
            )))
        return SceneActionDef(transition, operations, flag)
    }

    /**
     * Collects the option for each mapped key that is present and true. Keys that are absent or
     * false contribute nothing, and a value getBoolean cannot read as a boolean throws
     * JSONException. For example, {"needsValidate": true, "needsConfirm": false} yields just the
     * needsValidate option. The linked map keeps the iteration order of mappedValues.
     */
    private fun JSONObject.getFlag(mappedValues: Map<String, OptionsSet>): List<OptionsSet> {
        val result = mutableMapOf<String, OptionsSet>()
        mappedValues.forEach {
            if (has(it.key)) {
                if (getBoolean(it.key)) result[it.key] = it.value
            }
        }
        return result.values.toList()
    }

    private fun parseOperations(operations: JSONArray?): List<OperationDef> {
        if (operations == null) return emptyList()
        val result = mutableListOf<OperationDef>()
        for (i in 0 until operations.length()) {
            val operation = operations[i] as JSONObject
            result.add(parseOperation(operation))
        }
        return result
    }

    /**
     * The destination scene is kept as an id next to the bundle reference and is not checked
     * against the bundle's scenes here. Because the bundle's scenes are set only after all of them
     * are parsed, no lookup could succeed at this point anyway.
     */
    private fun parseSceneTransition(transition: JSONObject?, bundleDef: BundleDef): SceneTransitionDef? {
        if (transition == null) return null
        val type = transition.getString(FIELD_TYPE)
        val destinationSceneId = transition.getLocalIdOrNull(FIELD_DESTINATION_SCENE_ID)
        val properties = parseSceneTransitionProperties(transition.getJSONObjectOrNull(FIELD_PROPERTIES))
        return SceneTransitionDef(type, properties, destinationSceneId, bundleDef)
    }

    private fun parseSceneTransitionProperties(properties: JSONObject?): Map<SceneTransitionPropertyKey, Any> {
        if (properties == null) return emptyMap()
        return properties.toMap().mapKeys { (key, _) ->
            SceneTransitionPropertyKey.values().firstOrNull { it.name == key }
        }.mapNotNull { (key, value) ->
            key?.let { it to value }
        }.toMap()
    }

    private fun parseSceneProperties(properties: JSONObject?): Map<ScenePropertyKey, Any> {
        if (properties == null) return emptyMap()
        return properties.toMap().mapKeys { (key, _) ->
            ScenePropertyKey.values().firstOrNull { it.name == key }
        }.mapNotNull { (key, value) ->
            key?.let { it to value }
        }.toMap()
    }

    /**
     * A string title becomes a literal. An object title is a binding: with a collectionId it binds
     * to a column of that other collection, which must exist; without one, it binds to the scene's
     * own collection. Any other JSON value, such as a number, fails with "Invalid title".
     */
    private fun parseSceneTitle(title: Any, collectionDef: CollectionDef, collectionDefs: List<CollectionDef>): SceneTitleDef {
        return when (title) {
            is JSONObject -> {
                val referenceCollectionId = title.getLocalIdOrNull(FIELD_COLLECTION_ID)
                if (referenceCollectionId != null) {
                    val anotherCollectionDef = collectionDefs.firstOrNull { it.id == referenceCollectionId } ?: throw ApplicationParseException("Invalid collectionId")
                    SceneTitleDef.ReferenceRecord(parseBinding(title, anotherCollectionDef))
                } else {
                    SceneTitleDef.Record(parseBinding(title, collectionDef))
                }
            }
            is String -> {
                SceneTitleDef.Literal(title)
            }
            else -> {
                throw ApplicationParseException("Invalid title")
            }
        }
    }

    /**
     * Runs only after every scene of the bundle is parsed, since each entry must refer to one of
     * those scenes.
     */
    private fun parseMonikerSceneDefs(bundle: JSONObject, sceneDefs: List<SceneDef>): List<MonikerSceneDef> {
        val monikerScenesArr = bundle.getJSONArrayOrNull(FIELD_MONIKER_SCENES) ?: return emptyList()
        val result = mutableListOf<MonikerSceneDef>()
        for (index in 0 until monikerScenesArr.length()) {
            val monikerScene = monikerScenesArr[index] as JSONObject
            result.add(parseMonikerSceneDef(monikerScene, sceneDefs))
        }
        return result
    }

    private fun parseMonikerSceneDef(monikerScene: JSONObject, sceneDefs: List<SceneDef>): MonikerSceneDef {
        val collectionId = monikerScene.getCollectionIdForKey(FIELD_COLLECTION_ID)
        val recordSceneDefId = monikerScene.getLocalId(FIELD_RECORD_SCENE_ID)
        val sceneTypeStr = monikerScene.optString(FIELD_TYPE)
        // A missing or empty type gives view, and a non-empty string that matches no
        // SceneType.type value gives unknown instead of failing.
        val sceneType = if (sceneTypeStr.isEmpty()) MonikerSceneDef.SceneType.view else MonikerSceneDef.SceneType.values().firstOrNull { it.type == sceneTypeStr } ?: MonikerSceneDef.SceneType.unknown
        // The id must name a scene of this bundle that is a RecordSceneDef. A collection scene
        // with that id fails the safe cast and gives "Invalid recordSceneId", just as a missing id
        // does.
        val recordSceneDef = sceneDefs.firstOrNull { it.id == recordSceneDefId } as? RecordSceneDef ?: throw ApplicationParseException("Invalid recordSceneId")
        return MonikerSceneDef(collectionId, sceneType, recordSceneDef)
    }

    private fun parseDecorator(decorator: JSONObject): DecoratorDef {
        val properties = parseDecoratorProperties(decorator.getJSONObjectOrNull(FIELD_PROPERTIES))
        return DecoratorDef(properties)
    }

    private fun parseDecoratorProperties(properties: JSONObject?): Map<DecoratorPropertyKey, Any> {
        if (properties == null) return emptyMap()
        return properties.toMap().mapKeys { (key, _) ->
            DecoratorPropertyKey.values().firstOrNull { it.name == key }
        }.mapNotNull { (key, value) ->
            key?.let { it to value }
        }.toMap()
    }

    companion object {
        /**
         * Exact type strings that parseRecordSceneField lets through without a columnId, in which
         * case the field's column definition is null.
         */
        private val VIRTUAL_FIELD_TYPES = listOf(
            "com.pelvonia.field.DisplayImageViewField",
            "com.pelvonia.field.DisplayViewField",
            "com.pelvonia.field.ReferrerViewField"
        )
        /**
         * JSON key names read by the parser. The TYPE_ values are instead the accepted values of
         * readAccessType and writeAccessType.
         */
        private const val FIELD_APPLICATION = "application"
        private const val FIELD_ID = "id"
        private const val FIELD_VERSION = "version"
        private const val FIELD_NAME = "name"
        private const val FIELD_TITLE = "title"
        private const val FIELD_DESCRIPTION = "description"
        private const val FIELD_VERSION_DESCRIPTION = "versionDescription"
        private const val FIELD_MAX_ATTACHMENT_SIZE = "maxAttachmentSize"
        private const val FIELD_RECORD_PERMISSIONS = "recordPermissions"
        private const val FIELD_NOTIFICATIONS_ENABLED = "notificationsEnabled"
        private const val FIELD_TIMEZONE = "timezone"
        private const val FIELD_LOCALE = "locale"
        private const val FIELD_COLLECTIONS = "collections"
        private const val FIELD_BUNDLES = "bundles"
        private const val FIELD_READ_ACCESS_TYPE = "readAccessType"
        private const val FIELD_WRITE_ACCESS_TYPE = "writeAccessType"
        private const val TYPE_EVERYONE = "everyone"
        private const val TYPE_CREATOR_ONLY = "creatorOnly"
        private const val FIELD_COLUMNS = "columns"
        private const val FIELD_INDEXES = "indexes"
        private const val FIELD_COLUMN_ID = "columnId"
        private const val FIELD_TYPE = "type"
        private const val FIELD_SECONDARY_COLUMN_ID = "secondaryColumnId"
        private const val FIELD_SECONDARY_COLUMN_REVERSE = "secondaryColumnReverse"
        private const val FIELD_UNIQUE = "unique"
        private const val FIELD_PURGE_RECORDS_GRACE_PERIOD_DAYS = "purgeRecordsGracePeriodDays"
        private const val FIELD_SCHEME = "scheme"
        private const val FIELD_SCENES = "scenes"
        private const val FIELD_ROOT_SCENE_ID = "rootSceneId"
        private const val FIELD_COLLECTION_ID = "collectionId"
        private const val FIELD_LABEL_PROPERTIES = "labelProperties"
        private const val FIELD_PROPERTIES = "properties"
        private const val FIELD_IMAGE = "image"
        private const val FIELD_LABEL = "label"
        private const val FIELD_FORMATTER = "formatter"
        private const val FIELD_DECORATOR = "decorator"
        private const val FIELD_BINDINGS = "bindings"
        private const val FIELD_BACKGROUND_IMAGE = "backgroundImage"
        private const val FIELD_FIELDS = "fields"
        private const val FIELD_DEPENDENCIES = "dependencies"
        private const val FIELD_REQUIRED = "required"
        private const val FIELD_ACTION = "action"
        private const val FIELD_OPERATIONS = "operations"
        private const val FIELD_DEFAULT = "default"
        private const val FIELD_DESTINATION_SCENE_ID = "destinationSceneId"
        private const val FIELD_TRANSITION = "transition"
        private const val FIELD_LEADING_STATIC_COLUMNS = "leadingStaticColumns"
        private const val FIELD_TRAILING_STATIC_COLUMNS = "trailingStaticColumns"
        private const val FIELD_LAYOUT = "layout"
        private const val FIELD_CELL = "cell"
        private const val FIELD_EVENTS = "events"
        private const val FIELD_PRIMARY_BUTTON = "primaryButton"
        private const val FIELD_SECONDARY_BUTTONS = "secondaryButtons"

        private const val FIELD_ORDER = "order"
        private const val FIELD_SORTS = "sorts"
        private const val FIELD_MONIKER_SCENES = "monikerScenes"
        private const val FIELD_RECORD_SCENE_ID = "recordSceneId"
        private const val FIELD_DEFAULT_SORT = "defaultSort"
        private const val FIELD_ROW_START = "rowStart"
        private const val FIELD_ROW_END = "rowEnd"
        private const val FIELD_COLUMN_START = "columnStart"
        private const val FIELD_COLUMN_END = "columnEnd"
        private const val FIELD_ROWS = "rows"
        private const val FIELD_SERVICES = "services"
        private const val FIELD_OPERATION = "operation"
        private const val FIELD_SEARCHABLE = "searchable"
        private const val FIELD_QUERIES = "queries"
        private const val FIELD_QUERY = "query"
        private const val FIELD_SUB_QUERIES = "subQueries"
        private const val FIELD_FIELD_ID = "fieldId"

        /**
         * Lives in the companion because it needs no asset resolver, so it can be called without a
         * parser instance. type is required and properties are optional, filtered like the other
         * property maps.
         */
        fun parseFormatter(formatter: JSONObject): FormatterDef {
            val type = formatter.getString(FIELD_TYPE)
            val properties = parseFormatterProperties(formatter.getJSONObjectOrNull(FIELD_PROPERTIES))
            return FormatterDef(type, properties)
        }

        private fun parseFormatterProperties(properties: JSONObject?): Map<FormatterPropertyKey, Any> {
            if (properties == null) return emptyMap()
            return properties.toMap().mapKeys { (key, _) ->
                FormatterPropertyKey.values().firstOrNull { it.name == key}
            }.mapNotNull { (key, value) ->
                key?.let { it to value }
            }.toMap()
        }
    }

}
