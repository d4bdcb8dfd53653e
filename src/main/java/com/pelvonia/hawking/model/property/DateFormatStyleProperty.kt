package com.pelvonia.hawking.model.property

import java.text.DateFormat

/**
 * Date and time styles of a formatter, each with its java.text.DateFormat style.
 */
enum class DateFormatStyleProperty(val style: Int) {
    short(DateFormat.SHORT),
    medium(DateFormat.MEDIUM),
    long(DateFormat.LONG),
    full(DateFormat.FULL)
}
