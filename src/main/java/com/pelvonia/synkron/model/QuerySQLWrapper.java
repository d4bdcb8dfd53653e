/*
 * Wraps an SQL string and its parameters as a JavaScript object with SQL and parameters properties
 * in a given JSContext.
 */
package com.pelvonia.synkron.model;

import java.util.List;

import org.liquidplayer.javascript.JSArray;
import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSObject;

/**
 * QuerySQL parameters wrapper
 *
 * {
 *   "SQL": "string",
 *   "parameters": [ data ]
 * }
 *
 */
public class QuerySQLWrapper extends JSObject {
    @jsexport
    public Property<String> SQL;
    @jsexport
    public Property<JSArray> parameters;

    /**
     * The parameter list becomes a JSArray in this object's own context.
     */
    QuerySQLWrapper(JSContext context, String query, List parameters) {
        super(context);
        this.SQL.set(query);
        this.parameters.set(JSArray.from(getContext(), parameters));
    }
}
