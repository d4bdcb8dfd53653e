/*
 * Binds each map in the list to one row of the title-description item layout, showing the value
 * under TITLE_KEY in tvTitle and DESCRIPTION_KEY in tvDescription.
 */
package com.pelvonia.hawking.util.dialog.adapter

import android.content.Context
import android.widget.SimpleAdapter
import com.pelvonia.hawking.R

class TitleDescriptionAdapter(context: Context, data: List<Map<String, CharSequence>>) : SimpleAdapter(
    context,
    data,
    R.layout.item_adapter_title_description,
    arrayOf(TITLE_KEY, DESCRIPTION_KEY),
    intArrayOf(R.id.tvTitle, R.id.tvDescription)
) {

    companion object {
        const val TITLE_KEY = "title"
        const val DESCRIPTION_KEY = "description"
    }
}
