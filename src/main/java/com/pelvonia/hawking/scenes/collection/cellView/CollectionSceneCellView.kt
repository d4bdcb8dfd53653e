/*
 * Base view for one cell of a collection scene. It binds a record's values to text and image views
 * through the cell definition's binding defs, and shows a state icon for conflicts, errors and
 * pending local changes. Calls must come in order: the subclass assigns innerView, then setup,
 * then bind(record), then onAttached, which runs updateCell and then updateState. onDetached
 * removes the notification observers and disposes the image retrievers. While a record has local
 * changes or an attachment error, the cell listens for upload and local-attachment notifications
 * on its collection and recomputes its state on each one.
 */
package com.pelvonia.hawking.scenes.collection.cellView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.CollectionContext
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.decorators.DecoratorContext
import com.pelvonia.hawking.decorators.decoratorHasColor
import com.pelvonia.hawking.formatters.FormattedValue
import com.pelvonia.hawking.model.BindingDef
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.CollectionSceneCellDef
import com.pelvonia.hawking.model.createDecorator
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.PropertyContext
import com.pelvonia.hawking.scenes.collection.CollectionScene
import com.pelvonia.hawking.util.retriever.ImageRetriever
import com.pelvonia.hawking.util.retriever.ThumbnailRetriever
import com.pelvonia.hawking.util.retriever.UserAvatarRetriever
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.collection.COLLECTION_CHANGE_LOCAL_ATTACHMENT
import com.pelvonia.synkron.model.collection.COLLECTION_UPLOAD_ATTACHMENT
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.UserValue
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import com.makeramen.roundedimageview.RoundedImageView

abstract class CollectionSceneCellView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Set only in setup. Calling update, onAttached or updateState before setup throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var scene: CollectionScene
    private lateinit var collectionContext: SceneCollectionContext
    private lateinit var cellDef: CollectionSceneCellDef
    /**
     * Null is allowed. Lookups then give null values, and property and decorator contexts get an
     * empty Values().
     */
    private var record: Record? = null

    /**
     * Each image update call adds one retriever here. They are disposed and removed only in
     * onDetached.
     */
    private val imageRetrievers = mutableListOf<ImageRetriever>()
    /**
     * Must be assigned by the subclass before setup, because setupCellSize reads it there.
     */
    protected lateinit var innerView: View

    /**
     * Non-null only while observing, so stopObservingUploadAttachment can remove exactly these
     * registrations.
     */
    private var uploadAttachmentObserver: NotificationCenter.Observer? = null
    private var changeLocalAttachmentObserver: NotificationCenter.Observer? = null

    init {
        setLayoutParams(ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    open fun getCellHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * If the binding name has no def, or formatting gives null, the text is set to null and the
     * view shows empty.
     */
    fun update(textView: TextView, bindingName: BindingName, containerView: View? = null) {
        val formattedValue = formattedValue(bindingName)

        textView.setText(formattedValue?.formattedValue)

        decorate(textView, bindingName, containerView)
    }

    fun update(textView: TextView, prefixView: TextView, suffixView: TextView, bindingName: BindingName, containerView: View? = null) {
        // Cleared first so a missing binding or null format leaves no text from a previous record.
        textView.setText("")
        prefixView.setText("")
        suffixView.setText("")

        val formattedValue = formattedValue(bindingName)
        if (formattedValue != null) {
            textView.setText(formattedValue.value)
            prefixView.setText(formattedValue.prefix)
            suffixView.setText(formattedValue.suffix)
        }

        // The value view becomes INVISIBLE and keeps its layout space, while prefix and suffix
        // follow setVisible. For example, value "12", prefix "" and suffix "kg" shows the value
        // and suffix and hides the prefix.
        textView.setVisibility(if (textView.getText().isNotBlank()) View.VISIBLE else View.INVISIBLE)
        prefixView.setVisible(prefixView.getText().isNotBlank())
        suffixView.setVisible(suffixView.getText().isNotBlank())
        decorate(textView, bindingName, containerView)
    }

    fun update(textView: TextView, property: Property) {
        // The property result is cast to String?. Any other non-null type throws
        // ClassCastException.
        textView.setText(property.value(PropertyContext(this.collectionContext as CollectionContext, this.record?.id, this.record?.values ?: Values())) as String?)
    }

    fun update(imageView: RoundedImageView, bindingName: BindingName, thumbnailSize: ThumbnailSize) {
        // Cleared to transparent so a reused view shows nothing until the retriever delivers a
        // bitmap.
        imageView.setImageResource(android.R.color.transparent)
        val value = this.value(bindingName)
        if (value != null) {
            value.let {
                when (it) {
                    is AttachmentValue -> {
                        // Attachment thumbnails get the cell background corner radius.
                        imageView.setCornerRadius(context.resources.getDimension(R.dimen.cell_background_radius))
                        this.imageRetrievers.add(ThumbnailRetriever(
                            context = this.collectionContext as CollectionContext,
                            attachmentId = it.id,
                            thumbnailSize = thumbnailSize
                        ) {
                            imageView.setImageBitmap(it)
                        })
                    }
                    is UserValue -> {
                        // The radius is half the basic image size, so a square view of that size
                        // shows a circular avatar.
                        imageView.setCornerRadius(context.resources.getDimension(R.dimen.cell_basic_image_size) / 2)
                        this.imageRetrievers.add(UserAvatarRetriever(
                            context = context,
                            users = this.collectionContext.users,
                            userId = it.id
                        ) {
                            imageView.setImageBitmap(it)
                        })
                    }
                }
            }
        }
    }

    /**
     * Returns null when the name has no binding def or there is no record.
     */
    private fun value(bindingName: BindingName): Value? {
        val bindingDef = this.cellDef.bindingDefs[bindingName] ?: return null
        return this.record?.values?.valueForColumnId(bindingDef.columnDef.id)
    }

    /**
     * The fields must be set before initCell, and innerView must already exist for setupCellSize.
     */
    fun setup(context: SceneCollectionContext, cellDef: CollectionSceneCellDef, scene: CollectionScene, cellWidth: Int, cellHeight: Int) {
        this.collectionContext = context
        this.cellDef = cellDef
        this.scene = scene
        this.setupCellSize(cellWidth, cellHeight)
        this.initCell(cellDef, cellWidth)
    }

    /**
     * Hook for subclasses to configure views from the cell def once, after sizing.
     */
    protected open fun initCell(cellDef: CollectionSceneCellDef, cellWidth: Int) {
        // Do nothing
    }

    abstract fun recordStateImage(): ImageView
    /**
     * Called from onAttached with the cell def's full binding map, to fill the subclass's views.
     */
    protected abstract fun updateCell(bindingDefs: Map<BindingName, BindingDef>)

    protected open fun updateState() {
        // Observers are removed first, so repeated calls never register twice. This also runs when
        // the record is null and the method returns early, leaving the icon untouched.
        this.stopObservingUploadAttachment()

        var stateImage = recordStateImage()
        val record = this.record ?: return

        val (hasLocalChanges, hasAttachmentError) = this.collectionContext.collection.status(record)
        stateImage.setSingleClickListener { recordStateAction() }
        // Priority runs conflict, then record error, then attachment error, then local changes;
        // otherwise the icon is hidden. A record with both an error and local changes shows the
        // error icon but still observes notifications.
        if (record.conflictedRecord != null) {
            stateImage.visibility = View.VISIBLE
            stateImage.setImageResource(R.drawable.ic_record_conflict)
        } else if (record.error != null) {
            stateImage.visibility = View.VISIBLE
            stateImage.setImageResource(R.drawable.ic_record_error)
        } else if (hasAttachmentError) {
            stateImage.visibility = View.VISIBLE
            stateImage.setImageResource(R.drawable.ic_attachment_error)
        } else {
            if (hasLocalChanges) {
                stateImage.visibility = View.VISIBLE
                stateImage.setImageResource(R.drawable.ic_record_local)
            } else {
                stateImage.visibility = View.GONE
            }
        }
        // Observing only while something is pending lets each notification rerun this method.
        // Observation stops on its own once the status is clear.
        if (hasLocalChanges || hasAttachmentError) {
            this.startObservingUploadAttachment()
        }
    }

    private fun setupCellSize(cellWidth: Int, cellHeight: Int) {
        innerView.let {
            // innerView must already carry ConstraintLayout.LayoutParams, or this cast throws.
            val layoutParams = (it.getLayoutParams())as ConstraintLayout.LayoutParams
            layoutParams.width = cellWidth
            layoutParams.height = cellHeight
            it.layoutParams = layoutParams
        }
    }

    private fun formattedValue(bindingName: BindingName): FormattedValue? {
        val bindingDef = this.cellDef.bindingDefs[bindingName] ?: return null
        return bindingDef.formatRecord(this.record)
    }

    private fun decorate(textView: TextView, bindingName: BindingName, containerView: View? = null) {
        // A new decorator is created on each call. Bindings without a decorator def leave the view
        // unchanged.
        val decorator = this.cellDef.bindingDefs[bindingName]?.decoratorDef?.createDecorator()
        if (decorator != null) {
            val context = DecoratorContext(
                this.collectionContext as CollectionContext,
                recordId = this.record?.id,
                this.record?.values ?: Values(),
                context = textView.getContext()
            )
            textView.decoratorHasColor.let { decorator.decorate(it, context) }
            // The background goes to the container when one is given, otherwise to the text view.
            decorator.decorateBackground(containerView ?: textView, context)
        }
    }

    /**
     * Both notifications only recompute the state icon and whether to keep observing.
     */
    private fun collectionUploadAttachmentNotification(notification: Notification) {
        this.updateState()
    }

    private fun collectionChangeLocalAttachmentNotification(notification: Notification) {
        this.updateState()
    }

    /**
     * Uses the same priority as updateState. With only local changes, or no record, a tap does
     * nothing.
     */
    private fun recordStateAction() {
        val record = this.record ?: return
        if (record.conflictedRecord != null) {
            this.scene.resolveConflictedRecord(record)
        } else if (record.error != null) {
            this.scene.resolveRecordError(record)
        } else {
            if (this.collectionContext.collection.status(record).hasAttachmentError) {
                this.scene.resolveAttachmentErrors(record)
            }
        }
    }

    /**
     * Needs setup and bind first, because it reads cellDef and the current record.
     */
    fun onAttached() {
        this.updateCell(this.cellDef.bindingDefs)
        this.updateState()
    }

    fun onDetached() {
        this.stopObservingUploadAttachment()
        // Each retriever is disposed and the list emptied, so the next binding starts with no
        // pending image loads.
        this.imageRetrievers.forEach { it.dispose() }
        this.imageRetrievers.clear()
    }

    private fun startObservingUploadAttachment() {
        val defaultCenter = NotificationCenter.Companion.defaultCenter
        // Registered with the collection as the sender, so only notifications from this cell's
        // collection trigger updates.
        this.uploadAttachmentObserver = defaultCenter.addObserver(Notification.Name.COLLECTION_UPLOAD_ATTACHMENT, this.collectionContext.collection, this::collectionUploadAttachmentNotification)
        this.changeLocalAttachmentObserver = defaultCenter.addObserver(Notification.Name.COLLECTION_CHANGE_LOCAL_ATTACHMENT, this.collectionContext.collection, this::collectionChangeLocalAttachmentNotification)
    }

    private fun stopObservingUploadAttachment() {
        val defaultCenter = NotificationCenter.Companion.defaultCenter
        this.uploadAttachmentObserver?.let { defaultCenter.removeObserver(it) }
        this.uploadAttachmentObserver = null
        this.changeLocalAttachmentObserver?.let { defaultCenter.removeObserver(it) }
        this.changeLocalAttachmentObserver = null
    }

    /**
     * Only stores the record. Views are refreshed on the next onAttached.
     */
    fun bind(record: Record?) {
        this.record = record
    }
}
