/*
 * Bundles what decorators need to evaluate properties for one record. Each read of propertyContext
 * builds a new PropertyContext from the collection, record id and values. defaultTextColor is
 * resolved once, from the textColor resource, when the object is constructed.
 */
package com.pelvonia.hawking.decorators

import android.content.Context
import androidx.core.content.ContextCompat
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.CollectionContext
import com.pelvonia.hawking.model.property.PropertyContext
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.Values

data class DecoratorContext(private val collectionContext: CollectionContext, private val recordId: GlobalId?,
                            private val values: Values, private val context: Context) {
    val propertyContext: PropertyContext
        get() = PropertyContext(collectionContext, recordId, values)
    val defaultTextColor = ContextCompat.getColor(context, R.color.textColor)
}
