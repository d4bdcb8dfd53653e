/*
 * Holds an expression string and evaluates it in ExprScript's EXPR mode.
 */
package com.pelvonia.synkron.model

data class Expr(private val expr: String) {

    fun evaluate(parameters: Map<String, *>, environment: Map<String, *>): Any? {
        return ExprScript.evaluate(expr, ExprScript.Type.EXPR, parameters, environment)
    }
}
