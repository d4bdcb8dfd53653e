/*
 * Offers a three-state choice of off, on or unspecified, and turns it into a comparison against
 * "true" or "false". queryView must inflate the binding before applyDefaultValue or
 * generateInternal run, because both dereference it with !!.
 */
package com.pelvonia.hawking.queries

import android.view.LayoutInflater
import android.view.View
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SubQueryBooleanBinding
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.model.SubQueryPropertyKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.nonEmptyStringPropertyForKey
import com.pelvonia.hawking.scenes.Scene

class BooleanSubQuery(scene: Scene, context: SceneCollectionContext, subQueryDef: SubQueryDef) :
	AbstractSubQuery(scene, context, subQueryDef) {

	private val operator: String = subQueryDef.properties.nonEmptyStringPropertyForKey(SubQueryPropertyKey.operator) ?: "="
	private val defaultValue: Boolean? = subQueryDef.properties.boolPropertyForKey(SubQueryPropertyKey.defaultValue)
	private var binding: SubQueryBooleanBinding? = null

	override fun queryView(inflater: LayoutInflater): View {
		if (binding == null) {
			binding = SubQueryBooleanBinding.inflate(inflater, this.contentView, false)
		}
		return binding!!.root
	}

	override fun applyDefaultValue() {
		// Each of the three default states checks exactly one radio button: false, true or null.
		binding!!.rbOff.isChecked = defaultValue == false
		binding!!.rbOn.isChecked = defaultValue == true
		binding!!.rbUnspecified.isChecked = defaultValue == null
	}

	override fun generateInternal(): SubQueryResult? {
		// Unspecified means this sub-query adds no condition.
		if (binding!!.rbUnspecified.isChecked) return null
		// A checked rbOn gives $col="true"; any other checked option gives "false".
		val value = if (binding!!.rbOn.isChecked) "true" else "false"
		val query = "\$${this.columnId.stringRepresentation}$operator\"$value\""
		return SubQueryResult(query, value)
	}
}
