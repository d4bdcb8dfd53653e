/*
 * Singleton date-time type that reads the system clock.
 */
package com.pelvonia.synkron.model.value

object DateTimeValueType : DateTimeValueTypeImpl()
