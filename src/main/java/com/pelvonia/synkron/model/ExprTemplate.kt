/*
 * Holds a template string and evaluates it in ExprScript's TEMPLATE mode, returning the mapped
 * result.
 */
package com.pelvonia.synkron.model

data class ExprTemplate(private val template: String) {

    fun evaluate(parameters: Map<String, *>, environment: Map<String, *>): Any? {
        return ExprScript.evaluate(template, ExprScript.Type.TEMPLATE, parameters, environment)
    }
}
