/*
 * Draws one application row. `bind` shows the name, adds a border for the current app, and shows
 * the delete icon only in edit mode for other apps. It then subscribes to the app's logo publisher
 * and asks for the logo to be downloaded. Click listeners set once read the `item` field when
 * tapped, so they follow each rebind. The logo subscription moves with each bind and is dropped on
 * detach.
 */
package com.pelvonia.hawking.activities.applications

import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ItemApplicationsBinding
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.util.PublishSubject

class ApplicationsViewHolder(private val delegate: ApplicationsAdapter.Delegate, itemBinding: ItemApplicationsBinding) : RecyclerView.ViewHolder(itemBinding.root) {

    private var item: ApplicationsItem? = null

    private val rivAppLogo = itemBinding.rivAppLogo
    private val tvAppName = itemBinding.tvAppName
    private val ivDeleteButton = itemBinding.ivDeleteButton

    /**
     * Listeners read `item` only when tapped, so one set serves every item later bound.
     * RecyclerView binds a row before showing it.
     */
    init {
        with (itemBinding) {
            rivAppLogo.setOnLongClickListener {
                delegate.onEdit()
                true
            }
            rivAppLogo.setSingleClickListener {
                delegate.onSelected(item!!.applicationMetadata)
            }
            ivDeleteButton.setSingleClickListener {
                with (item!!) {
                    delegate.onDelete(applicationMetadata, isActive)
                }
            }
        }
    }

    /**
     * Null values are ignored, so the blank left by `bind` stays until a real bitmap arrives.
     */
    private val logoSubscriber = object : PublishSubject.Subscriber<Bitmap?> {
        override fun didChange(newValue: Bitmap?) {
            newValue?.let { rivAppLogo.setImageBitmap(it) }
        }
    }

    fun bind(item: ApplicationsItem, isEditing: Boolean) {
        // Leave the previous item's logo first; otherwise a recycled holder would still receive
        // the old app's bitmap and overwrite the new one.
        this.item?.applicationMetadata?.logo?.unSubscribe(logoSubscriber)
        this.item = item
        // For example, editing with a non-current app shows the icon; the current app never shows
        // it.
        ivDeleteButton.setVisible(isEditing && !item.isCurrent)
        with (rivAppLogo) {
            if (item.isCurrent) {
                setBorderWidth(itemView.context.resources.getDimension(R.dimen.applications_selected_item_logo_border))
            } else {
                setBorderWidth(0F)
            }
        }
        tvAppName.text = item.applicationMetadata.displayName
        // Clears the recycled image so the previous app's logo is not shown while waiting.
        rivAppLogo.setImageDrawable(null)
        item.applicationMetadata.logo.subscribe(logoSubscriber, dispatchImmediately = true)
        item.applicationMetadata.downloadApplicationLogoIfNeeded()
    }

    fun onDetachedFromWindow() {
        item?.applicationMetadata?.logo?.unSubscribe(logoSubscriber)
    }
}
