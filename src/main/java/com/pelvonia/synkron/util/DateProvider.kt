/*
 * A lambda that returns a fresh Date of the current time on each call.
 */
package com.pelvonia.synkron.util

import java.util.Date

object DateProvider {
    val date: () -> Date = { Date() }
}
