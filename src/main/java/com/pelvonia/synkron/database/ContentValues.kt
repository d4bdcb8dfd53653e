package com.pelvonia.synkron.database

import android.content.ContentValues
import com.pelvonia.synkron.util.getIso8601String
import java.util.Date

// Puts a value of any supported type (or null) into the ContentValues;
// dates are stored as ISO 8601 strings
fun ContentValues.putAnyOrNull(key: String, value: Any?) {
    if (value == null) {
        putNull(key)
    }
    else if (value is String) {
        put(key, value)
    }
    else if (value is Date) {
        put(key, value.getIso8601String())
    }
    else if (value is Boolean) {
        put(key, value)
    }
    else if (value is Double) {
        put(key, value)
    }
    else if (value is Float) {
        put(key, value)
    }
    else if (value is Int) {
        put(key, value)
    }
    else if (value is Long) {
        put(key, value)
    }
    else {
        // Any other type, such as Short, Byte or ByteArray, throws instead of being converted, so
        // callers must widen or convert it first.
        throw IllegalStateException("Value type is not supported: $value")
    }
}
