/*
 * Fills a settings label row from a LabelSettingsItem. It sets the title and detail text, greys
 * the detail and hides the indicator icon when the detail control is disabled, and shows a
 * progress bar in place of the detail and icon while loading. The loading step runs last so that
 * it overrides the visibility set by the earlier steps.
 */
package com.pelvonia.hawking.activities.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelvonia.hawking.R
import com.pelvonia.hawking.util.setVisible

class LabelViewHolder(inflater: LayoutInflater, parent: ViewGroup): SettingsItemViewHolder<LabelSettingsItem>(inflater, parent, R.layout.item_settings_label) {

    private val titleTextView = itemView.findViewById<TextView>(R.id.textViewTitle)!!
    private val detailTextView = itemView.findViewById<TextView>(R.id.textViewDetail)!!
    private val ivIndicatorIcon = itemView.findViewById<ImageView>(R.id.ivIndicatorIcon)!!
    private val pbLoading = itemView.findViewById<ProgressBar>(R.id.pbLoading)!!

    override var hasBackground = true

    override fun bind(item: LabelSettingsItem) {

        super.bind(item)

        titleTextView.text = item.labelText

        if (item.detailText.isNotEmpty()) {
            detailTextView.text = item.detailText
            detailTextView.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the row's spacing, and the previous text stays in the view unseen.
            detailTextView.visibility = View.INVISIBLE
        }

        itemView.isClickable = item.isClickable

        if (item.detailControlEnabled) {
            detailTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorSettingsDetail))
        } else {
            detailTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorGeneralGray))
        }

        // If an icon is set, it shows only when the detail control is enabled; for example, a set
        // icon with detailControlEnabled false stays hidden.
        if (item.indicatorIconId != -1) {
            ivIndicatorIcon.setImageResource(item.indicatorIconId)
            ivIndicatorIcon.setVisible(item.detailControlEnabled)
        } else {
            ivIndicatorIcon.setVisible(false)
        }

        when {
            item.loading -> {
                pbLoading.setVisible(true)
                ivIndicatorIcon.setVisible(false)
                detailTextView.setVisible(false)
            }
            else -> pbLoading.setVisible(false)
        }
    }
}
