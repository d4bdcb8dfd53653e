/*
 * Names a binding either as one of the SystemBindingName constants or as a free custom string,
 * built from a raw string and compared by kind and value.
 */
package com.pelvonia.hawking.model

sealed class BindingName {

    class Custom(val name: String) : BindingName()
    class System(val name: SystemBindingName) : BindingName()

    companion object {
        fun build(name: String): BindingName {
            // The match is an exact, case-sensitive comparison with the enum constant name; any
            // other string becomes Custom.
            val systemBindingName = SystemBindingName.values().firstOrNull { it.name == name }
            return if (systemBindingName == null) Custom(name) else System(systemBindingName)
        }
    }

    /* RAW VALUE */

    fun rawValue() = when (this) {
        is Custom -> name
        is System -> name.name
    }

    /* EQUATABLE */

    override fun equals(other: Any?): Boolean =
        when {
            // A System and a Custom with the same raw text are not equal, though their hash codes
            // match because hashCode uses rawValue.
            other is System && this is System -> name == other.name
            other is Custom && this is Custom -> name == other.name
            else -> false
        }

    /* HASHABLE */

    override fun hashCode() = rawValue().hashCode()

}
