/*
 * Runs expressions and templates in one shared JavaScript context. initialize must run before
 * evaluate, because jsContext is lateinit. It builds the context, adds a debug logger, loads the
 * bundled scripts and switches Intl to the polyfill. Each evaluate call overwrites the same global
 * properties, then calls expr.<functionName>(input)(parameters, environment).
 */
package com.pelvonia.synkron.model

import android.content.Context
import android.util.Log

import com.pelvonia.synkron.R
import com.pelvonia.synkron.util.mapValue

import java.util.Date

import org.apache.commons.io.IOUtils
import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSDate
import org.liquidplayer.javascript.JSFunction
import org.liquidplayer.javascript.JSValue

object ExprScript {

    private const val TAG = "ExprScript"
    private lateinit var jsContext: JSContext

    fun initialize(context: Context) {
        jsContext = JSContext()
        jsContext.setExceptionHandler { e -> e.printStackTrace() }
        jsContext.property("debug", object : JSFunction(jsContext, "debug") {
            @Suppress("UNUSED")
            fun debug(message: JSValue) {
                Log.d(TAG, message.toString())
            }
        })
        jsContext.evaluateScript("var self;")
        // Evaluated in list order, so each later script can use globals that earlier ones define.
        val scripts = listOf(
            R.raw.intl_min,
            R.raw.intl_en,
            R.raw.intl_ja,
            R.raw.lodash_min,
            R.raw.moment_with_locales_min,
            R.raw.moment_timezone_with_data_min,
            R.raw.expr_generated
        )
        for (scriptRes in scripts) {
            context.resources.openRawResource(scriptRes).use { it ->
                val scriptContent = IOUtils.toString(it, Charsets.UTF_8)
                jsContext.evaluateScript(scriptContent)
            }
        }
        // Runs only after every script has loaded, so IntlPolyfill exists by then.
        jsContext.evaluateScript("this.Intl = this.IntlPolyfill; this.Intl.__applyLocaleSensitivePrototypes()")
    }

    fun evaluate(input: String, type: Type, parameters: Map<String, *>, environment: Map<String, *>): Any? {
        jsContext.property("input", input)
        // Values are converted one at a time through toJsValue.
        jsContext.property("parameters", parameters.entries.associate { (k, v) -> k to toJsValue(jsContext, v) })
        jsContext.property("environment", environment.entries.associate { (k, v) -> k to toJsValue(jsContext, v) })
        val value = jsContext.evaluateScript("expr.${type.functionName}(input)(parameters, environment)")
        // JavaScript null and undefined both come back as Kotlin null; anything else goes through
        // mapValue.
        return if (!value.isNull && !value.isUndefined) value.mapValue() else null
    }

    private fun toJsValue(context: JSContext, value: Any?): JSValue {
        return when (value) {
            null -> JSValue(context)
            is Date -> JSDate(context, value)
            else -> JSValue(context, value)
        }
    }

    enum class Type(val functionName: String) {
        EXPR("expr"),
        TEMPLATE("template")
    }
}
