/*
 * Exposes a ValueType to a LiquidCore JavaScript context: the JSObject is built from the
 * ValueTypeExport interface, so script can call its two methods, and each call forwards unchanged
 * to the wrapped type.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.QuerySQLWrapper

import org.json.JSONException
import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSObject

@Suppress("RedundantVisibilityModifier")
public class ValueTypeWrapper(context: JSContext, public val type: ValueType) : JSObject(context, ValueTypeExport::class.java), ValueTypeExport {

    /**
     * The id comes in from script as a plain string and is wrapped in a LocalId before it reaches
     * the value type.
     */
    @Throws(JSONException::class)
    override fun toSQL(value: String, id: String, scheme: String?, timezone: String, currentUser: String): QuerySQLWrapper? =
        type.toSQL(value, LocalId(id), scheme, timezone, currentUser)

    override fun toStrictSQL(value: String, scheme: String?, timezone: String, currentUser: String): QuerySQLWrapper? =
        type.toStrictSQL(value, scheme, timezone, currentUser)

}
