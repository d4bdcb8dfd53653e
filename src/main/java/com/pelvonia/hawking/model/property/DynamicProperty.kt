/*
 * Base type for properties whose value is computed from a PropertyContext when asked.
 */
package com.pelvonia.hawking.model.property

abstract class DynamicProperty : Property
