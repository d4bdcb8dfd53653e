/*
 * Computes a property value by filling in one expression template, parsed once at construction,
 * with parameters and an environment from the PropertyContext on every call.
 */
package com.pelvonia.hawking.model.property

import com.pelvonia.synkron.model.ExprTemplate
import com.pelvonia.synkron.model.LocalId
import org.json.JSONObject

class ExprTemplateDynamicProperty(template: String): DynamicProperty() {
    private val exprTemplate = ExprTemplate(template)
    /**
     * Always empty, so exprParameters receives no collection mappings from this class.
     */
    private val referringCollections = mapOf<LocalId, LocalId>()

    /**
     * Reads the "template" key; org.json's getString throws JSONException when the key is missing.
     */
    constructor(properties: JSONObject): this(properties.getString("template"))

    override fun value(context: PropertyContext): Any? =
        exprTemplate.evaluate(context.exprParameters(referringCollections), context.exprEnvironment)
}
