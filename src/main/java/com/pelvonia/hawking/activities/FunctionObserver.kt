/*
 * Adapts a plain function into a LiveData Observer that passes each changed value straight to that
 * function.
 */
package com.pelvonia.hawking.activities

import androidx.lifecycle.Observer

internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }

    // Observers wrapping the same function are treated as equal
    override fun equals(other: Any?): Boolean {
        return other is FunctionObserver && function == other.function
    }

    /**
     * Hashes the wrapped function so that equal wrappers hash alike, as the equals override
     * requires.
     */
    override fun hashCode(): Int {
        return function.hashCode()
    }
}
