/*
 * Feeds a RecyclerView with one row per Field, followed by a metadata footer row when a record is
 * set. setData replaces the fields and the record, then refreshes every row. updateFieldVisibility
 * rebinds a single row, which makes the field cell apply its visibility again. Any position past
 * the last field is treated as the footer.
 */
package com.pelvonia.hawking.scenes.record.field

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelvonia.hawking.R
import com.pelvonia.hawking.fields.Field
import com.pelvonia.synkron.model.record.Record

class FieldRecordSceneFieldAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
	companion object
	{
		private const val TYPE_FIELD = 1
		private const val TYPE_FOOTER = 2
	}
	
	private val fields = mutableListOf<Field>()
	private var record: Record? = null
	
	/**
	 * Copies the given fields into the adapter's own list, so the caller's list can change later
	 * without affecting the rows.
	 */
	fun setData(fields: List<Field>, record: Record?)
	{
		this.record = record
		this.fields.clear()
		this.fields.addAll(fields)
		
		notifyDataSetChanged()
	}
	
	fun updateFieldVisibility(position: Int)
	{
		notifyItemChanged(position)
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
		if(viewType == TYPE_FIELD)
		{
			val view = LayoutInflater.from(parent.context).inflate(R.layout.item_field_record_scene_field, parent, false)
			FieldRecordSceneFieldCell(view)
		}
		else
		{
			val view = LayoutInflater.from(parent.context).inflate(R.layout.item_field_record_scene_metadata_view, parent, false)
			FieldRecordSceneMetadataView(view)
		}
	
	/**
	 * With 3 fields, lastIndex is 2, so position 3 is the footer. That position only exists when a
	 * record is set, because the count is then 4 instead of 3.
	 */
	override fun getItemViewType(position: Int) = if(fields.lastIndex < position) TYPE_FOOTER else TYPE_FIELD
	
	// The metadata footer is only shown when a record is set
	override fun getItemCount(): Int
	{
		val size = fields.size
		return if(record == null) size else size + 1
	}
	
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
	{
		val itemViewType = getItemViewType(position)
		if(itemViewType == TYPE_FIELD)
			(holder as FieldRecordSceneFieldCell).bind(fields[position])
		else
			(holder as FieldRecordSceneMetadataView).bind(record)
	}
}
