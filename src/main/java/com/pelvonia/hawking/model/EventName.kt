/*
 * Models an event name as either a SystemEventName value or a free-form custom string. Equality
 * and hashing keep the two kinds apart.
 */
package com.pelvonia.hawking.model

import java.util.Objects

/**
 * Event names.
 */
public sealed class EventName {
   public class System(public val name: SystemEventName) : EventName()

   public class Custom(public val name: String) : EventName()

   public fun rawValue(): String {
      return when (this) {
         is System -> name.name
         is Custom -> name
      }
   }

   override fun equals(other: Any?): Boolean {
      return when {
         this is System && other is System -> name == other.name
         this is Custom && other is Custom -> name == other.name
         else -> false
      }
   }

   override fun hashCode(): Int {
      // The class name is mixed in so that a System and a Custom with the same raw text hash
      // differently, matching equals.
      return Objects.hash(this::class.java.name, rawValue())
   }
   public companion object {
      public fun build(name: String): EventName {
         // A matching system name is preferred, so build never returns a Custom whose text equals
         // a system rawValue.
         return SystemEventName.values().firstOrNull { it.rawValue == name }
            ?.let { System(it) }
            ?: Custom(name)
      }
   }
}
