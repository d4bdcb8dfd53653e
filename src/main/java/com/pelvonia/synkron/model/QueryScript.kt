/*
 * Converts a user query string into SQL, or into the spatial index names it needs, by running a
 * JavaScript parser inside one shared JSContext. initialize must run before anything else: it
 * loads the bundled scripts, adds a console.log bridge and builds one ValueTypeWrapper per value
 * type. sql and spatialIndexes write their inputs as global properties on that context and then
 * evaluate an expression that reads them back, so every call shares that global state. columns
 * turns column definitions into the maps the script receives.
 */
package com.pelvonia.synkron.model

import android.content.Context
import com.pelvonia.synkron.R
import com.pelvonia.synkron.model.value.QuerySQL
import com.pelvonia.synkron.model.value.ValueType
import com.pelvonia.synkron.model.value.ValueTypeWrapper
import com.pelvonia.synkron.util.mapValues
import org.apache.commons.io.IOUtils
import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSFunction
import org.liquidplayer.javascript.JSObject
import org.liquidplayer.javascript.JSValue
import java.util.TimeZone
import kotlin.text.Charsets

object QueryScript {

    internal lateinit var jsContext: JSContext

    private lateinit var valueTypeWrappers: Map<ValueType, ValueTypeWrapper>

    fun initialize(context: Context) {
        // Later calls return here, so the first context and its wrappers stay in use for the
        // object's lifetime.
        if (::jsContext.isInitialized) {
            return
        }

        this.jsContext = JSContext()

        // Script exceptions are only printed here and not rethrown, so callers have to inspect the
        // evaluation result themselves.
        this.jsContext.setExceptionHandler {
            it.printStackTrace()
        }

        // Scripts are evaluated in list order, so the generated query script runs only after the
        // lodash and moment scripts have been defined in the context.
        val resources = listOf(
            R.raw.lodash_min,
            R.raw.moment_with_locales_min,
            R.raw.moment_timezone_with_data_min,
            R.raw.query_generated
        )

        for (resource in resources) {
            context.resources.openRawResource(resource).use { inputStream ->
                jsContext.evaluateScript(IOUtils.toString(inputStream, Charsets.UTF_8))
            }
        }

        val console = JSObject(jsContext)

        // The JSFunction subclass exposes its log method under the name "log". It is suppressed as
        // unused because only script code calls it.
        console.property("log", object : JSFunction(jsContext, "log") {
            @Suppress("unused")
            fun log(message: JSValue) {
                println(message.toJSON())
            }
        })

        jsContext.property("console", console)

        // columns looks up these wrappers with !!, so a column whose type is missing from allTypes
        // makes it throw.
        valueTypeWrappers = ValueType.allTypes.associateWith { ValueTypeWrapper(jsContext, it) }
    }

    fun sql(
        query: String,
        searchableColumnDefs: List<ColumnDef>,
        spatialColumnDefs: List<ColumnDef>,
        spatialIndexName: (ColumnDef) -> String?,
        referenceColumnDefs: List<ColumnDef>,
        referenceColumnName: (ColumnDef) -> String?,
        currentUser: User
    ): QuerySQL? {
        // Each input is written as a context global before evaluation, which replaces any values
        // left by an earlier sql or spatialIndexes call.
        jsContext.property("query", query)
        jsContext.property("searchableColumns", columns
            (searchableColumnDefs, { null }, { null }))
        jsContext.property("spatialColumns", columns(
            spatialColumnDefs, spatialIndexName, { null }))
        jsContext.property("referenceColumns", columns(
            referenceColumnDefs, { null }, referenceColumnName))
        jsContext.property("timezone", TimeZone.getDefault().id)
        jsContext.property("currentUser", currentUser.name)

        val value = jsContext.evaluateScript("""
            new parser.Parser().parse(query).toSQL(
                searchableColumns,
                spatialColumns,
                referenceColumns,
                timezone,
                currentUser
            )
        """)

        // A null script result becomes null; an undefined result, left by a script error, throws;
        // any other result must be an object with "sql" and "parameters".
        return if (value.isNull()) {
            null
        } else if (value.isUndefined()) {
            throw IllegalArgumentException("Query could not be converted to SQL: $query")
        } else {
            val result = value.toObject()
            QuerySQL(
                result.property("sql").toString(),
                result.property("parameters").toJSArray().mapValues()
            )
        }
    }

    fun spatialIndexes(
        query: String,
        spatialColumnDefs: List<ColumnDef>,
        spatialIndexName: (ColumnDef) -> String?
    ): List<String> {
        jsContext.property("query", query)
        jsContext.property("spatialColumns", columns(
            spatialColumnDefs, spatialIndexName, { null }))

        // The script result must be an array, and each element is converted to its string form.
        return jsContext.evaluateScript("""
            new parser.Parser().parse(query).toSpatialIndexes(spatialColumns)
        """).toJSArray().toList().map { it.toString() }
    }

    private fun columns(
        columnDefs: List<ColumnDef>,
        spatialIndexName: (ColumnDef) -> String?,
        referenceColumnName: (ColumnDef) -> String?
    ): List<MutableMap<String, Any?>> {
        // Each map always holds id, name and type. The scheme, spatialIndex and referenceColumn
        // keys are added only when their value is non-null. For example, sql passes { null } as
        // referenceColumnName for spatial columns, so their maps never get a referenceColumn key.
        return columnDefs.map {
            mutableMapOf<String, Any?>(
                "id" to it.id.stringRepresentation,
                "name" to it.name,
                "type" to valueTypeWrappers[it.type]!!
            ).apply {
                // Pass the scheme to the script as a JSON string
                it.scheme?.let {
                    put("scheme", it.toJSONObject().toString())
                }

                spatialIndexName(it)?.let {
                    put("spatialIndex", it)
                }

                referenceColumnName(it)?.let {
                    put("referenceColumn", it)
                }
            }
        }
    }
}
