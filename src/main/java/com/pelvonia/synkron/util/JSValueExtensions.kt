/*
 * Converts LiquidPlayer JavaScript values into plain Kotlin values, recursing through arrays and
 * objects into Lists and Maps; primitives become Boolean, String, Number or Date, and anything
 * else becomes its string form.
 */
package com.pelvonia.synkron.util

import java.util.Date

import org.liquidplayer.javascript.JSBaseArray
import org.liquidplayer.javascript.JSDate
import org.liquidplayer.javascript.JSObjectPropertiesMap
import org.liquidplayer.javascript.JSValue

@JvmSynthetic
internal fun <T> JSBaseArray<T>.mapValues(): List<Any?> {
    return this.toList().map {
        it as JSValue
        it.mapValue()
    }
}

@JvmSynthetic
internal fun JSValue.mapValue(): Any? {
    // Dates and arrays are also JS objects, so they are tested before isObject.
    return when {
        isBoolean -> toBoolean()
        isString -> toString()
        isNumber -> parseNumber(this)
        isDate -> { // e.g. JSValue: Wed Dec 29 2021 02:09:38 GMT+0100 (Mitteleuropäische Normalzeit)
            val parsedDateValue: Long = JSDate.parse(this.context, this.toString())
            parsedDateValue
                .toLong()
                .let { Date(it) }
        }
        isArray -> this.toJSArray().mapValues()
        isObject -> {
            JSObjectPropertiesMap(this.toObject(), JSValue::class.java).let { value: MutableMap<String, JSValue> ->
                value.mapValues { entry ->
                    entry.value.mapValue()
                }
            }
        }
        else -> this.toString()
    }
}

private fun parseNumber(value: JSValue): Number {
    var number: Number = value.toNumber()
    // Whole numbers shrink to Int, else Long: 3.0 gives Int 3, 5000000000.0 saturates toInt so
    // becomes Long, and 2.5 stays unchanged.
    if (number.toDouble() - number.toInt() == 0.0) {
        number = number.toInt()
    } else if (number.toDouble() - number.toLong() == 0.0) {
        number = number.toLong()
    }
    return number
}
