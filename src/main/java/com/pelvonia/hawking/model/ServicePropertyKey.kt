/*
 * Keys for a service's properties map, whose values are stored untyped as Any.
 */
package com.pelvonia.hawking.model

enum class ServicePropertyKey {
    driver,
    driverProperties,
    interval
}
