/*
 * Keys for a binding's property map; BindingDef reads defaultValue when a record has no value.
 */
package com.pelvonia.hawking.model

enum class BindingPropertyKey {
    axis,
    color,
    defaultValue
}
