/*
 * Singleton date type that resolves relative dates against the system clock.
 */
package com.pelvonia.synkron.model.value

object DateValueType : DateValueTypeImpl()
