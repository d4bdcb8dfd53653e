package com.pelvonia.synkron.util

/**
 * Supplies the current time zone as a String; implementations choose its format.
 */
interface TimezoneProvider {
    fun current(): String
}
