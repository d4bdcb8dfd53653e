/*
 * Footer row that shows when a record was created and last updated, and the names of who did each.
 * Timestamps are formatted with a short date-time format in the default locale, and names are
 * inserted into string resources. A null record leaves the texts unchanged; the adapter only
 * creates this row when a record is set.
 */
package com.pelvonia.hawking.scenes.record.field

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvonia.hawking.R
import com.pelvonia.synkron.model.record.Record

import java.text.DateFormat

class FieldRecordSceneMetadataView(view: View) : RecyclerView.ViewHolder(view)
{
	/**
	 * Each !! fails while the holder is being built if the layout lacks that id.
	 */
	private val tvCreatedAt: TextView = view.findViewById(R.id.tvCreatedAt)!!
	private val tvUpdatedAt: TextView = view.findViewById(R.id.tvUpdatedAt)!!
	private val tvCreatedBy: TextView = view.findViewById(R.id.tvCreatedBy)!!
	private val tvUpdatedBy: TextView = view.findViewById(R.id.tvUpdatedBy)!!
	private val dateTimeFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
	
	fun bind(record: Record?)
	{
		val context = itemView.context
		
		if (record != null)
		{
			tvCreatedAt.text = dateTimeFormatter.format(record.createdAt)
			tvUpdatedAt.text = dateTimeFormatter.format(record.updatedAt)
			tvCreatedBy.text = context.getString(R.string.field_records_metadata_created_by, record.createdBy.name)
			tvUpdatedBy.text = context.getString(R.string.field_records_metadata_updated_by, record.updatedBy.name)
		}
	}
}
