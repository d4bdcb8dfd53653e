/*
 * Builds one Field per field definition of the record scene, shows them in a RecyclerView through
 * FieldRecordSceneFieldAdapter, and acts as delegate for every field. When a field changes, the
 * fields that depend on it are reset or refreshed according to the dependency flags. The host's
 * lifecycle callbacks, activity results, new intents and permission results are passed on to the
 * fields that implement the matching interfaces. An alert bar above the list shows the record's
 * status, and while the record is local or has an attachment error the scene listens for
 * collection attachment notifications to refresh that bar. Fields are added in setupUI and
 * disposed and cleared in onDestroyView, so every forwarding loop only reaches fields between
 * those two calls.
 */
package com.pelvonia.hawking.scenes.record

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.COPY_FIELD_TEXT
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SceneFieldRecordBinding
import com.pelvonia.hawking.fields.Field
import com.pelvonia.hawking.fields.FieldLifeCycle
import com.pelvonia.hawking.fields.OnActivityResult
import com.pelvonia.hawking.fragments.BottomSheet
import com.pelvonia.hawking.fragments.IconTextItem
import com.pelvonia.hawking.fragments.OnBottomSheetMenuItemTapListener
import com.pelvonia.hawking.model.RecordSceneFieldDependencyDef
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.operations.OperationContext
import com.pelvonia.hawking.scenes.BusyReason
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.scenes.record.field.FieldRecordSceneFieldAdapter
import com.pelvonia.hawking.scenes.record.field.FieldRecordSceneFieldCell
import com.pelvonia.hawking.util.Keyboard
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.hawking.views.MaskTouchEventsParentView
import com.pelvonia.hawking.views.MaskTouchEventsView
import com.pelvonia.hawking.views.MaskTouchEventsViewDelegate
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.RecordStatus
import com.pelvonia.synkron.model.collection.COLLECTION_CHANGE_LOCAL_ATTACHMENT
import com.pelvonia.synkron.model.collection.COLLECTION_UPLOAD_ATTACHMENT
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.record.RecordError
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.synkron.util.crashlytics.ApplicationLogger
import pub.devrel.easypermissions.EasyPermissions

/**
 * @property fields List of Field instances shown in sequential order
 */
public class FieldRecordScene(
    sceneDef: SceneDef,
    collectionContext: SceneCollectionContext,
    flag: Scene.Flag
) : RecordScene(sceneDef, collectionContext, flag), Field.Delegate, MaskTouchEventsParentView {

    /**
     * Order matches recordSceneDef().fieldDefs, and a field's index is used both as its adapter
     * position and as its row in startEditingFieldAtRow and fieldDidChangeValue.
     */
    private val fields: MutableList<Field> = mutableListOf()
    private var adapter: FieldRecordSceneFieldAdapter? = null
    private lateinit var binding: SceneFieldRecordBinding
    /**
     * Number of fields still setting a default value asynchronously; updatingValuesAsynchronously
     * is switched on at 0→1 and off at 1→0.
     */
    private var updatingValuesAsynchronouslyCount = 0
    /**
     * Set through setRecordDeleted and checked first in alert(), so a deleted record hides every
     * other status.
     */
    private var recordDeleted = false
    /**
     * Observer tokens are kept so stopObservingUploadAttachment can remove them; both are non-null
     * only while observing.
     */
    private var collectionUploadAttachment: NotificationCenter.Observer? = null
    private var collectionChangeLocalAttachment: NotificationCenter.Observer? = null
    /**
     * Overlay currently attached to the window's decor view; maskTouchEvents keeps at most one.
     */
    private var maskTouchEventsView: MaskTouchEventsView? = null

    /**
     * False when the list is empty, for example after onDestroyView has cleared it.
     */
    override val isModified: Boolean
        get() {
            return fields.any { it.isModified }
        }

    companion object {

        /**
         * Creates a FieldRecordScene with the given record and initial values.
         */
        @JvmStatic
        fun newInstance(
            sceneDef: SceneDef,
            context: SceneCollectionContext,
            record: Record?,
            values: Values?,
            flag: Scene.Flag
        ): FieldRecordScene {
            // The initial values and the record are set on the new instance before it is returned,
            // so the caller gets a scene already bound to both.
            val scene = FieldRecordScene(sceneDef, context, flag)
            scene.initialValues = values
            scene.record.value = record
            return scene
        }

        /**
         * Tag under which the copy bottom sheet is shown in the activity's fragment manager.
         */
        private const val TAG_BOTTOM_SHEET = "bottomSheet"
    }

    override fun setupUI() {
        super.setupUI()

        // Read once and passed to every field created below, so all new fields get the same values
        // reference.
        val values = mutableRecordValues()
        val record = record.value
        val copyFromExistingRecord = flag.contains(Scene.Flag.FROM_RECORD)
        // A scene opened with FROM_RECORD creates its fields with NO_DEFAULT_VALUE; any other
        // scene passes an empty flag set.
        val fieldFlag = if (copyFromExistingRecord) Field.Flag.NO_DEFAULT_VALUE else Field.Flag()
        val newFields = recordSceneDef()
            .fieldDefs.map {
                val field = it.createField(
                    recordId = record?.id,
                    values = values,
                    flag = fieldFlag,
                    scene = this,
                    context = collectionContext
                )
                // The scene receives every field event through the Field.Delegate methods further
                // down.
                field.delegate = this
                field
            }

        logFields(newFields)

        // Appended rather than replaced; onDestroyView empties the list, so each new view starts
        // from the fields created here.
        fields.addAll(newFields)

        val adapter = FieldRecordSceneFieldAdapter().apply {
            setData(fields, record)
        }
        binding.rvFieldsCollection.layoutManager = LinearLayoutManager(activity)
        binding.rvFieldsCollection.adapter = adapter
        this.adapter = adapter

        // Posted so the first field starts editing only after the RecyclerView has run its pending
        // layout; the isAdded check skips this if the scene was detached in the meantime.
        binding.rvFieldsCollection.post {
            if (isAdded) {
                startEditingFieldAtRow(0)
            }
        }

        binding.llAlertMessageView.setSingleClickListener {
            handleTapOnErrorMessage()
        }
    }

    private fun logFields(fields: List<Field>) {
        val types = fields.map { it.fieldDef.type }
        // Each type is prefixed with a space, so types TEXT and DATE give " TEXT DATE".
        val typesString = types.fold("") { acc, item ->
            "$acc $item"
        }

        ApplicationLogger.instance().log("FieldRecordScene with fields $typesString")
    }

    private fun handleTapOnErrorMessage() {
        // With no record nothing happens. Otherwise only the first matching case runs: a conflict
        // wins over a record error, and a record error wins over an attachment error.
        val record = record.value ?: return

        if (record.conflictedRecord != null) {
            resolveConflictedRecord(record)
        } else if (record.error != null) {
            resolveRecordError(record)
        } else if (collectionContext.collection.status(record).hasAttachmentError) {
            resolveAttachmentErrors(record)
        }
    }

    override fun areRecordValuesValid(): Boolean {
        fields.forEach {
            // Hidden fields are skipped, so an invalid value in a hidden field does not block the
            // record; an empty list counts as valid.
            if (it.visibility.isVisible() && !it.isValueValid) {
                return false
            }
        }
        return true
    }

    override fun markInvalidRecordValues() {
        // Unlike the validity check, every field is marked, whatever its visibility.
        fields.forEach { it.markInvalidValue() }
    }

    override fun deactivate() {
        deactivateFields()
    }

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?): View {
        binding = SceneFieldRecordBinding.inflate(inflater, parent, false)
        return binding.root
    }

    override fun didSetRecord(record: Record?) {
        super.didSetRecord(record)

        // Fields are rebound to the new record before the alert bar is refreshed.
        updateFields()
        updateAlertMessage()
    }

    override fun setRecordDeleted(deleted: Boolean) {
        super.setRecordDeleted(deleted)

        recordDeleted = deleted

        updateAlertMessage()
    }

    override fun prepareForReuse() {
        // Fields are reset before the superclass resets; the list then scrolls back to the top,
        // which also starts editing row 0.
        fields.forEach { it.prepareForReuse() }
        super.prepareForReuse()

        scrollToTop()
    }

    override fun isBusy(): Either<Unit, BusyReason> {
        // Every field is asked, and the first Right in field order is returned as the busy reason;
        // if no field is busy the result is Left(Unit).
        return fields.map { it.isBusy() }.find { it is Either.Right } ?: Either.Left(Unit)
    }

    private fun scrollToTop() {
        // SNAP_TO_START lines up item 0 with the top of the list instead of scrolling only until
        // it is visible.
        val smoothScroller = object : LinearSmoothScroller(requireContext()) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
        smoothScroller.targetPosition = 0

        // Scheduled before the scroll starts and run 500 ms later, so editing the first field
        // begins while the smooth scroll is under way or already finished; isAdded guards against
        // a detached scene.
        binding.rvFieldsCollection.postDelayed({
            if (isAdded) {
                startEditingFieldAtRow(0)
            }
        }, 500)
        binding.rvFieldsCollection.layoutManager?.startSmoothScroll(smoothScroller)
    }

    private fun updateFields() {
        val record = record.value
        // mutableRecordValues() is called separately for each field here, whereas setupUI passes
        // one shared reference.
        fields.forEach { it.set(recordId= record?.id, values = mutableRecordValues()) }
        adapter?.setData(fields, record)
    }

    private fun startEditingFieldAtRow(row: Int) {
        // A row past the end, such as the one after the last field, deactivates every field
        // instead of starting an edit.
        if (row < fields.size) {
            binding.rvFieldsCollection.scrollToPosition(row)
            val field = fields[row]
            field.startEditing()
            // Every field except the one being edited is deactivated, so only one stays active.
            deactivateFields(field)
        } else {
            deactivateFields()
        }
    }

    private fun setupCopyTextFlow(copyableText: String) {
        val fragmentManager = requireActivity().supportFragmentManager

        // Newlines are removed only for the menu label; the clipboard still receives the original
        // text.
        val copyableTextWithoutNewlines = copyableText.replace('\n', ' ')
        // Replace newlines with spaces to ensure single line

        val content = ContextCompat.getDrawable(requireContext(), R.drawable.content_copy)
            ?: return
        // If the copy icon cannot be loaded, the function returns before this point and no sheet
        // is shown.
        val copyItem =
            IconTextItem(
                content,
                copyableTextWithoutNewlines
            )

        val menuItems = listOf(copyItem)

        val bottomSheet = BottomSheet().apply {
            bottomSheetTitle = this@FieldRecordScene.requireContext().getString(R.string.copy)
            this.menuItems = menuItems
            setOnBottomSheetMenuItemTapListener(object : OnBottomSheetMenuItemTapListener {
                // The tapped id is not read, so any tap on the sheet copies the full text.
                override fun onBottomSheetMenuItemTapped(id: Int) {
                    copyTextToClipboard(copyableText)
                    // The sender passed here is the anonymous listener object, not the scene.
                    NotificationCenter.defaultCenter
                        .postNotification(Notification.Name.COPY_FIELD_TEXT, this, null)
                }
            })
        }

        bottomSheet.show(fragmentManager, TAG_BOTTOM_SHEET)
    }

    private fun copyTextToClipboard(copyableText: String) {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "Copied" is only the clip's label; the text itself is stored unchanged.
        val clip = ClipData.newPlainText("Copied", copyableText)
        clipboard.setPrimaryClip(clip)
    }

    override fun fieldDidChangeValue(field: Field) {
        // Each pair holds a dependent field definition and its dependency definition. The flags on
        // the dependency choose the updates, and several can run in this order: value reset,
        // metadata, appearance, visibility, validity.
        val dependentFieldsPairs = recordSceneDef().fieldDefsDependingOn(field.fieldDef.id)
        dependentFieldsPairs.forEach {
            val dependentFieldDef = it.first
            // The dependent field's index is also its adapter position, which the visibility
            // update below relies on.
            val dependentFieldIndex = fields.indexOfFirst { it.fieldDef.id == dependentFieldDef.id }
            val dependentField = fields[dependentFieldIndex]
            val flag = it.second.flag

            if (flag.contains(RecordSceneFieldDependencyDef.Flag.VALUE)) {
                dependentField.resetValue()
            }
            if (flag.contains(RecordSceneFieldDependencyDef.Flag.METADATA)) {
                dependentField.updateMetadata()
            }
            if (flag.contains(RecordSceneFieldDependencyDef.Flag.APPEARANCE)) {
                dependentField.updateAppearance()
            }
            if (flag.contains(RecordSceneFieldDependencyDef.Flag.VISIBILITY)) {
                dependentField.updateVisibility()
                // A cell that is currently bound is updated in place; otherwise the adapter is
                // asked to update that position.
                val viewHolder = binding.rvFieldsCollection.findViewHolderForAdapterPosition(dependentFieldIndex)
                if (viewHolder != null) {
                    (viewHolder as FieldRecordSceneFieldCell).updateVisibility()
                } else {
                    adapter!!.updateFieldVisibility(dependentFieldIndex)
                }
            }
            if (flag.contains(RecordSceneFieldDependencyDef.Flag.VALIDITY)) {
                dependentField.markInvalidValue()
            }
        }
    }

    override fun fieldDidBecomeActive(field: Field) {
        ApplicationLogger.instance().log("Field did become active: ${field.fieldDef.type}")
        deactivateFields(field)
    }

    override fun fieldWantsToEditNextField(field: Field) {
        // For the last field this gives fields.size, which startEditingFieldAtRow treats as past
        // the end and deactivates all fields.
        val nextFieldIndex = fields.indexOf(field)+1
        startEditingFieldAtRow(nextFieldIndex)
    }

    override fun fieldWillSetDefaultValueAsynchronously(field: Field) {
        // Example: two fields start, so the count goes 0→1 (flag set to true) and 1→2; the first
        // finishes at 2→1 and the flag stays true; the second finishes at 1→0 and the flag becomes
        // false.
        if (updatingValuesAsynchronouslyCount == 0) {
            updatingValuesAsynchronously.value = true
        }
        updatingValuesAsynchronouslyCount += 1
    }

    override fun fieldDidSetDefaultValueAsynchronously(field: Field) {
        updatingValuesAsynchronouslyCount -= 1
        if (updatingValuesAsynchronouslyCount == 0) {
            updatingValuesAsynchronously.value = false
        }
    }

    override fun fieldDidCopyValue(field: Field, copyableText: String) {
        setupCopyTextFlow(copyableText)
    }

    override fun fieldWantsToMaskScene(field: Field, delegate: MaskTouchEventsViewDelegate) {
        maskTouchEvents(delegate)
    }

    override fun unmaskTouchEvents() {
        // Removes the overlay added by maskTouchEvents and forgets it; if no overlay is present,
        // nothing happens.
        maskTouchEventsView?.removeFromParent()
        maskTouchEventsView = null
    }

    private fun deactivateFields(exceptField: Field? = null) {
        // Compared by equality; a null exception deactivates every field.
        fields.forEach { if (it != exceptField) { it.deactivate() } }
    }

    override fun operationContext(): OperationContext {
        // Takes each field's current visibility, paired with its definition, in field order.
        val visibilityMap = fields.map { it.fieldDef to it.visibility }
        return OperationContext(sceneDef, visibilityMap)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        (fields as List<*>).forEach {
            // Only fields that implement OnActivityResult receive the result; the rest are
            // skipped, and the superclass is called afterwards.
            val onActivityResultField = it as? OnActivityResult

            onActivityResultField?.onResult(requestCode, resultCode, data)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        (fields as List<*>).forEach {
            // Only fields that implement FieldLifeCycle receive the new intent.
            val lifecycleField = it as? FieldLifeCycle
            lifecycleField?.onNewIntent(intent)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only fields flagged as requiring permission are passed to EasyPermissions, together with
        // the scene, as receivers of the result.
        val permissionRequestFields = fields.filter { it.requiresPermission }
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this,
            *permissionRequestFields.toTypedArray())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (fields as List<*>).forEach {
            // Fields are created before the superclass's onCreate runs.
            val lifeCycleField = it as? FieldLifeCycle
            lifeCycleField?.onCreate(savedInstanceState)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        // Here, and in onScenePause, onSceneResume, onStop and onLowMemory, the superclass runs
        // first and the lifecycle-aware fields follow.
        super.onStart()
        (fields as List<*>).forEach {
            val lifeCycleField = it as? FieldLifeCycle
            lifeCycleField?.onStart()
        }
    }

    override fun onScenePause() {
        super.onScenePause()
        // The keyboard is hidden before the fields are paused.
        Keyboard.hideKeyboard(requireActivity())
        (fields as List<*>).forEach {
            val lifeCycleField = it as? FieldLifeCycle
            lifeCycleField?.onPause()
        }
    }

    override fun onSceneResume() {
        super.onSceneResume()

        // Refreshing the alert bar also restarts attachment observation when the record is still
        // local or has an attachment error.
        updateAlertMessage()

        (fields as List<*>).forEach {
            val lifeCycleField = it as? FieldLifeCycle
            lifeCycleField?.onResume()
        }
    }

    override fun onStop() {
        super.onStop()
        (fields as List<*>).forEach {
            val lifeCycleField = it as? FieldLifeCycle
            lifeCycleField?.onStop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The attachment observers are removed here, in onDestroy, not together with the fields in
        // onDestroyView.
        stopObservingUploadAttachment()
    }

    override fun onDestroyView() {
        // Each field is disposed and, if it is lifecycle-aware, destroyed; clearing the list turns
        // the later forwarding loops into no-ops until setupUI adds new fields.
        fields.forEach {
            it.dispose()
            val lifeCycleField = it as? FieldLifeCycle
            lifeCycleField?.onDestroy()
        }
        fields.clear()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        (fields as List<*>).forEach {
            val lifeCycleField = it as? FieldLifeCycle
            lifeCycleField?.onLowMemory()
        }
    }

    private fun updateAlertMessage() {
        // With no view, or once the context is disposed, the bindings are not touched and
        // observation stays as it is.
        if (view == null || isContextDisposed) {
            return
        }

        // Observers are removed first and added back only when still needed, so at most one pair
        // is registered at a time.
        stopObservingUploadAttachment()

        val collection = collectionContext.collection
        val record = record.value
        // Without a record both status flags are false, so only the deletion alert can appear.
        val status = if (record != null) collection.status(record) else RecordStatus(false, false)

        val (local, attachmentError) = status
        // first is the drawable resource and second the message text.
        val alertAndIcon = alert(record, local, attachmentError)
        if (alertAndIcon != null) {
            binding.llAlertMessageView.visibility = View.VISIBLE
            binding.imageAlertIcon.setImageResource(alertAndIcon.first)
            binding.textAlertMessage.setText(alertAndIcon.second)
        } else {
            binding.llAlertMessageView.visibility = View.GONE
        }

        // Each notification runs this method again, so observation stops once the record is
        // neither local nor has an attachment error.
        if (local || attachmentError) {
            startObservingUploadAttachment()
        }
    }

    private fun formatRecordError(error: RecordError): String {
        // For duplicated and too-long values, each value goes on its own line under the heading;
        // if the list is missing, the default message is used.
        return when (error.code) {
            RecordError.Code.DUPLICATED_VALUES -> error.duplicatedValues?.let {
                getString(R.string.record_error_duplicated_values) + "\n" + it.joinToString(
                    "\n"
                ) { value -> formatErrorValue(this, value) }
            } ?: getString(R.string.record_error_default)

            RecordError.Code.TOO_LONG_VALUES -> error.tooLongValues?.let {
                getString(R.string.record_error_too_long_values) + "\n" + it.joinToString(
                    "\n"
                ) { value -> formatErrorValue(this, value) }
            } ?: getString(R.string.record_error_default)

            RecordError.Code.TOO_MANY_EXISTING_RECORDS -> getString(R.string.record_error_too_many_existing_records)

            else -> getString(R.string.record_error_default)
        }
    }

    /**
     * - parameter record: Record to generate alert message for.
     */
    private fun alert(record: Record?, local: Boolean, attachmentError: Boolean): Pair<Int, String>? {
        // Priority order: deleted, conflict, record error, attachment error, local. For example, a
        // local record with an error shows the error.
        return when {
            recordDeleted -> Pair(R.drawable.ic_record_deleted, getString(R.string.record_status_deleted))
            record?.conflictedRecord != null -> Pair(R.drawable.ic_record_conflict, getString(R.string.record_status_conflict))
            record?.error != null -> Pair(R.drawable.ic_record_error, formatRecordError(record.error!!))
            attachmentError -> Pair(R.drawable.ic_attachment_error, getString(R.string.record_status_attachment_error))
            local -> Pair(R.drawable.ic_record_local, getString(R.string.record_status_local))
            else -> null
        }
    }

    private fun collectionUploadAttachmentNotification(notification: Notification) {
        updateAlertMessage()
    }

    private fun startObservingUploadAttachment() {
        val notificationCenter = NotificationCenter.defaultCenter

        // Both observers listen only to notifications from this collection, and both call
        // updateAlertMessage.
        collectionUploadAttachment = notificationCenter.addObserver(
            Notification.Name.COLLECTION_UPLOAD_ATTACHMENT,
            collectionContext.collection,
            this::collectionUploadAttachmentNotification
        )

        collectionChangeLocalAttachment = notificationCenter.addObserver(
            Notification.Name.COLLECTION_CHANGE_LOCAL_ATTACHMENT,
            collectionContext.collection,
            this::collectionChangeLocalAttachmentNotification
        )
    }

    private fun stopObservingUploadAttachment() {
        val notificationCenter = NotificationCenter.defaultCenter

        collectionUploadAttachment?.let {
            notificationCenter.removeObserver(it)
            collectionUploadAttachment = null
        }

        collectionChangeLocalAttachment?.let {
            notificationCenter.removeObserver(it)
            collectionChangeLocalAttachment = null
        }
    }

    private fun collectionChangeLocalAttachmentNotification(notification: Notification) {
        updateAlertMessage()
    }

    private fun maskTouchEvents(delegate: MaskTouchEventsViewDelegate) {
        // Any overlay already shown is removed first, so only one is attached at a time.
        maskTouchEventsView?.removeFromParent()

        val maskView = MaskTouchEventsView(requireContext())
        maskView.delegate = delegate
        maskTouchEventsView = maskView
        // The scene is the overlay's MaskTouchEventsParentView; its unmaskTouchEvents removes the
        // overlay.
        maskTouchEventsView?.parentView = this

        // The overlay is added to the window's decor view, which lays it over the whole window.
        val container = activity?.window?.decorView
        (container as ViewGroup).addView(maskTouchEventsView)
    }
}

/**
 * Strings longer than 20 characters keep their first 17 characters plus "...", giving exactly 20;
 * for example, a 25-character value becomes 17 characters followed by "...".
 */
private fun shorten(s: String): String {
    return if (s.length > 20) "${s.substring(0, 17)}..." else s
}

/**
 * Produces " Name: value", plus ", Name2: value2" only when both the secondary column id and its
 * value are present. Column ids with no definition use the record_error_unknown text as their
 * name.
 */
private fun formatErrorValue(scene: FieldRecordScene, value: RecordError.Value): String {
    val def = scene.collectionContext.collectionDef

    val unknownName = scene.getString(R.string.record_error_unknown)
    fun format(id: LocalId, value: String): String {
        val name = def.columnDefById(id)?.name ?: unknownName
        return "$name: ${shorten(value)}"
    }

    return " " + format(value.columnId, value.stringValue) +
            (value.secondaryColumnId?.let { id ->
                value.secondaryStringValue?.let { value ->
                    ", " + format(id, value)
                }
            } ?: "")
}
