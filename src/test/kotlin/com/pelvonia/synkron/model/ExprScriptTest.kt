/*
 * Initializes ExprScript with the Robolectric application, then evaluates a boolean expression and
 * a text template against the same record parameters, passing a fixed time zone and locale as the
 * environment.
 */
package com.pelvonia.synkron.model

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExprScriptTest {
    private val environment = mapOf("timezone" to "Asia/Tokyo", "locale" to "en")

    @Test
    fun evaluatesAnExpressionAndATemplateForARecord() {
        ExprScript.initialize(RuntimeEnvironment.getApplication())
        val parameters = mapOf("c0000001" to "Buy milk", "c0000002" to 3)

        // The backslash keeps Kotlin from interpolating, so ExprScript receives the literal
        // $c0000002; with the value 3, the expression 3 > 2 yields true.
        assertEquals(true, ExprScript.evaluate("\$c0000002 > 2", ExprScript.Type.EXPR, parameters, environment))
        assertEquals("Buy milk x3", ExprScript.evaluate("{{ \$c0000001 }} x{{ \$c0000002 }}", ExprScript.Type.TEMPLATE, parameters, environment))
    }
}
