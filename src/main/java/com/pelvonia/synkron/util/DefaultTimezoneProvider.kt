package com.pelvonia.synkron.util

import java.util.TimeZone

/**
 * Supplies the device's current time zone id, e.g. "Asia/Tokyo".
 */
class DefaultTimezoneProvider : TimezoneProvider {
    override fun current(): String = TimeZone.getDefault().id
}
