/*
 * Truncates a Date to its minute, so 90_500 ms becomes 60_000.
 */
package com.pelvonia.hawking.util

import java.util.Date

fun Date.zeroSecondDate(): Date {
    return Date(this.time - (this.time % 60_000))
}
