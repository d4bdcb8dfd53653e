/*
 * A RecyclerView row that hosts a Field's own view. bind moves that view into this row and mirrors
 * the field's visibility onto the row.
 */
package com.pelvonia.hawking.scenes.record.field

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelvonia.hawking.fields.Field

class FieldRecordSceneFieldCell(itemView: View) : RecyclerView.ViewHolder(itemView)
{
	private var field: Field? = null
	
	private val rootView = itemView as ViewGroup
	
	fun bind(field: Field)
	{
		// When the row is reused, the previous field's view is removed first.
		this.field?.let { rootView.removeView(it.view) }
		
		this.field = field
		updateVisibility()
		
		val view = field.view
		(view.parent as ViewGroup?)?.let { it.removeView(view) }
		rootView.addView(view, 0)
	}
	
	fun updateVisibility()
	{
		// Must only be called after bind, because field!! throws while no field is set.
		val field = field!!
		val fieldVisible = field.visibility.isVisible()
		field.view.visibility = if(fieldVisible) View.VISIBLE else View.GONE
		// The row itself is hidden too, so a hidden field leaves no empty gap.
		rootView.visibility = if(fieldVisible) View.VISIBLE else View.GONE
	}
}
