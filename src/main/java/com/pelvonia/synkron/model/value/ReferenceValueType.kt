/*
 * Describes a value type that points at another record but behaves like its base type. Query SQL,
 * strict SQL, the default native value and the storage class all forward to baseValueType. Only
 * the name, the reference flag and value creation differ.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.QuerySQLWrapper
import com.pelvonia.synkron.model.record.Record

abstract class ReferenceValueType : ValueType() {
    abstract val baseValueType: ValueType

    abstract fun createValue(
        collectionId: LocalId,
        columnId: LocalId,
        record: Record
    ): ReferenceValue

    override val isReference: Boolean
        get() {
            return true
        }

    override val name: String
        get() {
            // Prefixing the base name gives the registry key. For example, a base named "String"
            // gives "ReferenceString", which typeForName lookups and name-based equality both rely
            // on.
            return "Reference" + this.baseValueType.name
        }

    override fun toSQL(value: String, id: LocalId, scheme: String?, timezone: String, currentUser: String): QuerySQLWrapper? {
        return this.baseValueType.toSQL(value, id, scheme, timezone, currentUser)
    }

    override fun toStrictSQL(value: String, scheme: String?, timezone: String, currentUser: String): QuerySQLWrapper? {
        return this.baseValueType.toStrictSQL(value, scheme, timezone, currentUser)
    }

    override val defaultNativeValue: Any?
        get() {
            return this.baseValueType.defaultNativeValue
        }

    override val storageClass: String
        get() {
            return this.baseValueType.storageClass
        }
}
