/*
 * Millisecond offsets of a Date from the current clock, positive for future dates.
 */
package com.pelvonia.synkron.util

import java.util.Date

val Date.timeIntervalSinceNow get() = time - Date().time

@JvmName("timeIntervalSinceNowOf") fun getTimeIntervalSinceNow(date: Date) = date.timeIntervalSinceNow

fun Date.timePassed(millis: Long) = (time - Date().time) >= millis
