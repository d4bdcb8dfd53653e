/*
 * Computes a property value by evaluating one expression, parsed once at construction, against
 * parameters and an environment taken from the PropertyContext on every call.
 */
package com.pelvonia.hawking.model.property

import com.pelvonia.synkron.model.Expr
import com.pelvonia.synkron.model.LocalId
import org.json.JSONObject

class ExprDynamicProperty(expr: String): DynamicProperty() {
    private val expr = Expr(expr)
    /**
     * Always empty, so exprParameters receives no collection mappings from this class.
     */
    private val referringCollections = mapOf<LocalId, LocalId>()

    /**
     * Reads the "expr" key; org.json's getString throws JSONException when the key is missing.
     */
    constructor(properties: JSONObject): this(properties.getString("expr"))

    override fun value(context: PropertyContext): Any? =
        expr.evaluate(context.exprParameters(referringCollections), context.exprEnvironment)
}
