/*
 * Pairs a sort key with a direction, converts it to and from JSON, and pulls the comparable value
 * for that key out of a record. The jsonObject getter and build use the same field names, so an
 * attribute that is written and then read back compares equal. sortValue picks the record field or
 * column value that the key points to.
 */
package com.pelvonia.synkron.model.sortAttribute

import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.model.SecondarySortValue
import com.pelvonia.synkron.model.SortValue
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.DateTimeValue
import com.pelvonia.synkron.model.value.StringValue
import com.pelvonia.synkron.util.getLocalId
import com.pelvonia.synkron.util.getLocalIdOrNull
import java.util.Objects
import org.json.JSONObject

class SortAttribute(
    val key: SortKey,
    val order: SortOrder
){
    /**
     * Built fresh on each access. Only column keys add columnId and the optional secondary fields.
     * Every other key writes just key and order.
     */
    val jsonObject: JSONObject
        get() = JSONObject().apply {
            put("key", key.name())
            put("order", order.name)
            if (key is SortKey.Column) {
                put("columnId", key.column.columnId.stringRepresentation)
                key.column.secondaryColumn?.let {
                    put("secondaryColumnId", it.id.stringRepresentation)
                    put("secondaryColumnReverse", it.reverse)
                }
            }
        }

    override fun equals(other: Any?): Boolean {
        return when (other) {
            // A null falls into this branch too, but its safe cast yields null, so the result is
            // false.
            null, is SortAttribute -> (other as? SortAttribute)?.let {
                it.key == this.key && it.order == this.order
            } ?: false
            else -> false
        }
    }

    override fun hashCode(): Int {
        return Objects.hash(key, order)
    }

    companion object{
        fun build(jsonObject: JSONObject):SortAttribute{
            // The key string picks the SortKey variant. For example, "createdAt" maps to
            // SortKey.CreatedAt.
            val keyString = jsonObject.getString("key") ?: throw ParseException(jsonObject)
            return try {
                val key = when(keyString){
                    SortKey.KEY_COLUMN -> {
                        val column = SortColumn(
                            jsonObject.getLocalId("columnId"),
                            jsonObject.getLocalIdOrNull("secondaryColumnId")?.let {
                                // A stored secondaryColumnId without a reverse flag reads back as
                                // reverse = false.
                                SortColumn.SecondaryColumn(it,jsonObject.optBoolean("secondaryColumnReverse",false))
                            }
                        )
                        SortKey.Column(column)
                    }
                    SortKey.KEY_CREATED_AT -> SortKey.CreatedAt
                    SortKey.KEY_UPDATED_AT -> SortKey.UpdatedAt
                    SortKey.KEY_CREATED_BY -> SortKey.CreatedBy
                    SortKey.KEY_UPDATED_BY -> SortKey.UpdatedBy
                    else -> throw ParseException(jsonObject)
                }
                // A missing order field throws here and ends up as ParseException. An unrecognized
                // value does not throw.
                val orderString = jsonObject.getString("order")
                // Unknown order names fall back to ascending
                val order = SortOrder.entries.firstOrNull { it.name == orderString } ?: SortOrder.ascending
                SortAttribute(key, order)
            }catch (_: Exception){
                throw ParseException(jsonObject)
            }
        }
    }

    /**
     * A column key reads the record's value for that column id and attaches the secondary column's
     * value with its reverse flag. A timestamp key is wrapped as DateTimeValue. A creator or
     * updater key uses the user's name as StringValue.
     */
    fun sortValue(record: Record): SortValue {
        return if (key is SortKey.Column){
            val secondaryValue = key.column.secondaryColumn?.let {
                SecondarySortValue(record.values.valueForColumnId(it.id),it.reverse)
            }
            SortValue(record.values.valueForColumnId(key.column.columnId),secondaryValue)
        }else if (key is SortKey.CreatedAt){
           SortValue(DateTimeValue(record.createdAt))
        }else if (key is SortKey.UpdatedAt){
            SortValue(DateTimeValue(record.updatedAt))
        }else if (key is SortKey.CreatedBy){
            SortValue(StringValue(record.createdBy.name))
        }else if (key is SortKey.UpdatedBy){
            SortValue(StringValue(record.updatedBy.name))
        }else {
            // Reached only by a SortKey subclass outside the five handled here.
            throw NoWhenBranchMatchedException()
        }
    }
}
