/*
 * Declares the SQL conversion calls that ValueTypeWrapper exposes to JavaScript, each returning a
 * QuerySQLWrapper or null.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.QuerySQLWrapper

import org.json.JSONException

@Suppress("RedundantVisibilityModifier")
public interface ValueTypeExport {

    @Throws(JSONException::class)
    public fun toSQL(value: String, id: String, scheme: String?, timezone: String, currentUser: String): QuerySQLWrapper?
    public fun toStrictSQL(value: String, scheme: String?, timezone: String, currentUser: String): QuerySQLWrapper?

}
