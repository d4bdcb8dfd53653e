/*
 * Abstract base for one field of a record scene: it inflates a shared layout with a label area, an
 * invalid-message view, a retry icon and a content container, and subclasses supply the value view
 * through valueView. The constructor only finds views and reads the field def's properties.
 * initialize() then sets the label, adds the value view, runs the apply hooks in a fixed order,
 * sizes the content and calls set() to show the current value. Values are read from and written to
 * a shared MutableValues, keyed by the field def's column id. Visibility is worked out lazily and
 * cached until updateVisibility() clears it.
 */
package com.pelvonia.hawking.fields

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.CollectionContext
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.decorators.Decorator
import com.pelvonia.hawking.decorators.DecoratorContext
import com.pelvonia.hawking.decorators.DecoratorHasColor
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldLabelPropertyKey
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.HeightProperty
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.PropertyContext
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.heightPropertyForKey
import com.pelvonia.hawking.model.property.propertyForKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.hawking.scenes.BusyReason
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.toUnderscore
import com.pelvonia.hawking.util.visible
import com.pelvonia.hawking.util.touch.setMultipleViewsSingleClick
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.hawking.util.touch.ViewAction
import com.pelvonia.hawking.views.InvalidCollapsibleView
import com.pelvonia.hawking.views.LongPressableViewGroup
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.Either
import kotlinx.coroutines.launch

abstract class AbstractField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    val flag: Field.Flag,
    val scene: FieldRecordScene,
    val context: SceneCollectionContext
) : Field {
    //region Static Properties and Methods
    companion object {
        /**
         * Fragment tag used to find an open picker dialog, so only one picker with this tag is
         * shown at a time.
         */
        private const val TAG_PICKER = "picker"
    }
    //endregion

    //region Field
    final override val fieldDef: RecordSceneFieldDef

    /**
     * Gets change, copy and became-active callbacks; while it is null those notifications are
     * dropped.
     */
    override var delegate: Field.Delegate? = null

    override val visibility: Field.Visibility
        get() {
            // The cached result is kept until updateVisibility() clears it, so a value change that
            // affects the visible expression shows up only after that call.
            if (visibilityCache == null) {
                // The static hidden property wins over the dynamic visible property, which is not
                // evaluated in that case.
                visibilityCache = if (hidden) {
                    Field.Visibility.Hidden
                } else {
                    val visible = this.visible?.let { this.evaluateProperty(it) }
                    // Only an evaluated Boolean false hides the field; null, true or a non-Boolean
                    // result such as the string "false" leaves it Visible.
                    if (visible is Boolean && !visible) {
                        // Carries omitHiddenValue so callers can decide whether to drop the value
                        // of a dynamically hidden field.
                        Field.Visibility.DynamicallyHidden(omitHiddenValue)
                    } else {
                        Field.Visibility.Visible
                    }
                }
            }
            return visibilityCache!!
        }
    //endregion

    //region Accessors
    protected open val editable: Boolean
        get() = false

    /**
     * When true, setValueView makes the value view long-clickable and long press copies
     * copyableTextValue.
     */
    protected open val copyable = true

    protected open val required: Boolean
        get() = false

    /**
     * When true, the label is drawn in white over a gradient, the content is pinned to the
     * parent's top, and the content height grows by the label area's height.
     */
    protected open val labelOverlapsValueView: Boolean
        get() = false

    /**
     * Copied to contentView.clipChildren in setValueView, so an override must return its value by
     * the time initialize() runs.
     */
    open val shouldClipSubviews = true

    override val requiresPermission: Boolean
        get() = false

    /**
     * Always true at this level.
     */
    override val isValueValid = true

    override val isModified: Boolean
        get() = modified

    /**
     * Throws if the field def has no column. set() guards this case with ?. instead. Assigning
     * goes through setValue().
     */
    var value: Value?
        get() = values.valueForColumnId(this.fieldDef.columnDef!!.id)
        /**
         * The JvmName keeps this setter's JVM name from clashing with the setValue(Value?)
         * function it delegates to.
         */
        @JvmName("assignValue") set(value) = setValue(value)

    /**
     * Built anew on each read from the current recordId and values; the casts throw
     * ClassCastException if context is not a CollectionContext or values is not a Values.
     */
    val propertyContext: PropertyContext
        get() = PropertyContext(this.context as CollectionContext, recordId, values as Values)
    //endregion

    //region Variables
    var recordId: GlobalId? = recordId

    /**
     * Replaced by set(); every read and write goes to whichever instance is current.
     */
    var values: MutableValues = values

    final override val view: ConstraintLayout

    /**
     * Cleared by set() and set to true by setValue() only when the stored value actually changes.
     */
    private var modified = false

    private val hidden: Boolean
    private val visible: Property?
    private val omitHiddenValue: Boolean
    private val decorator: Decorator

    //region Views
    protected val clFieldInfo: ConstraintLayout
    private val fieldLabel: TextView
    private val fieldLabelIcon: ImageView
    private val fieldDescription: TextView
    private val fieldSeparateLine: View
    private val editableIcon: ImageView
    private val requiredIcon: ImageView
    private val labelGradient: View
    private val viewInvalid: InvalidCollapsibleView
    protected val contentView: LongPressableViewGroup
    private val retryDefaultValueIcon: ImageView
    //endregion

    private var visibilityCache: Field.Visibility? = null
    //endregion

    //region Initializers
    init {
        this.fieldDef = fieldDef

        // The layout is inflated against the scene's root for its layout params but is not
        // attached; attaching is left to whoever displays view.
        val inflater = LayoutInflater.from(scene.requireContext())
        val view =
            inflater.inflate(R.layout.field_abstract, scene.view as ViewGroup, false)
        this.view = view as ConstraintLayout

        // These properties are read once here; later changes to fieldDef.properties are not seen.
        this.hidden = fieldDef.properties.boolPropertyForKey(RecordSceneFieldPropertyKey.hidden, false)
        this.visible = fieldDef.properties.propertyForKey(RecordSceneFieldPropertyKey.visible)
        this.omitHiddenValue = fieldDef.properties.boolPropertyForKey(RecordSceneFieldPropertyKey.omitHiddenValue, false)
        this.decorator = Decorator(RecordSceneFieldPropertyKey.toDecoratorProperties(fieldDef.properties))

        //region Views
        this.clFieldInfo = view.findViewById(R.id.clFieldInfo)

        this.fieldLabel = view.findViewById(R.id.tvFieldLabel)
        this.fieldLabelIcon = view.findViewById(R.id.ivFieldLabelIcon)
        this.fieldDescription = view.findViewById(R.id.tvFieldDescription)
        this.fieldSeparateLine = view.findViewById(R.id.vFieldSeparator)
        this.editableIcon = view.findViewById(R.id.ivEditableIcon)
        this.requiredIcon = view.findViewById(R.id.ivRequiredIcon)
        this.labelGradient = view.findViewById(R.id.ivGradient)
        this.viewInvalid = view.findViewById(R.id.viewInvalidCollapsible)

        this.contentView = view.findViewById(R.id.llFieldContent)

        this.retryDefaultValueIcon = view.findViewById(R.id.retryDefaultValueIcon)
        //endregion

        this.viewInvalid.setOnClickListener {
            this.toggleInvalidView()
        }

        this.retryDefaultValueIcon.setOnClickListener {
            this.retryDefaultValueIconClicked()
        }
    }
    //endregion

    //region Callbacks
    final override fun initialize() {
        // Label properties are applied before the value view is added, so the label icon's
        // visibility is already set when setValueView checks whether to use the fallback icon.
        fieldLabel.text = this.fieldDef.label

        applyLabelProperties(fieldDef.labelProperties)

        val inflater = LayoutInflater.from(scene.requireContext())
        setValueView(valueView(inflater))

        // Listeners are attached last so that viewActions overrides can use views created in
        // valueView.
        attachListeners()
    }

    protected open fun attachListeners() {
        val actions = viewActions

        // With exactly one action, only its view gets a single-click listener; any other count,
        // including zero, goes to setMultipleViewsSingleClick. By default, tapping the label area
        // calls startEditing(true).
        if (actions.size == 1) {
            val action = actions.first()
            action.view.setSingleClickListener {
                action.action()
            }
        } else {
            setMultipleViewsSingleClick(*actions)
        }
    }

    protected open val viewActions: Array<ViewAction>
        get() = arrayOf(ViewAction(clFieldInfo) { startEditing(true) })

    override fun dispose() {
        // NO-OP
    }

    override fun deactivate() {
        // NO-OP
    }

    override fun prepareForReuse() {
        // NO-OP
    }

    /**
     * Subclasses render value in their value view; resetValue() calls this with null and reset set
     * to true.
     */
    abstract fun applyValue(value: Value?, reset: Boolean = false)

    protected open fun postApplyProperties() {
        // NO-OP
    }

    protected open fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        // NO-OP
    }

    protected open fun applyLayoutProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        // NO-OP
    }

    protected open fun applyContext(context: SceneCollectionContext) {
        // NO-OP
    }

    protected open fun applyScene(scene: FieldRecordScene) {
        // NO-OP
    }

    protected open fun applyFieldDef(fieldDef: RecordSceneFieldDef) {
        // NO-OP
    }

    override fun startEditing() {
        // The programmatic entry point passes ui = false, while the default label tap passes true.
        startEditing(false)
    }

    open fun startEditing(ui: Boolean) {
        // NO-OP
    }
    //endregion

    //region Functions - Overrides
    final override fun set(recordId: GlobalId?, values: MutableValues) {
        // Before the value view is added this only stores the record and values; setValueView
        // calls it again to render. A field def without a column renders null.
        this.recordId = recordId
        this.values = values
        modified = false
        if (isValueViewLoaded()) {
            applyValue(fieldDef.columnDef?.let { this.values.valueForColumnId(it.id) })
            updateAppearance()
            updateVisibility()
            updateMetadata()
        }
    }

    final override fun resetValue() {
        // Leaves values untouched and lets the subclass clear its display through the reset flag.
        applyValue(null, true)
    }

    override fun updateVisibility() {
        // Only clears the cache; the next read of visibility re-evaluates the properties.
        this.visibilityCache = null
    }

    override fun updateAppearance() {
        // The background is decorated from the current record's values each time this is called.
        decorator.decorateBackground(
            this.view,
            DecoratorContext(
                this.context as CollectionContext,
                recordId,
                values as Values,
                scene.requireContext()
            )
        )
    }

    override fun updateMetadata() {
        //NO-OP
    }

    override fun markInvalidValue() {
        // NO-OP
    }

    override fun isBusy(): Either<Unit, BusyReason> {
        // Never reports a BusyReason.
        return Either.Left(Unit)
    }
    //endregion

    //region Functions
    private fun setValueView(valueView: View) {
        // Hooks run in a fixed order: context, scene, field def, properties, layout properties,
        // then postApplyProperties. Sizing runs after them so overrides of valueInsets and
        // preferredValueHeight can use state the hooks set.
        contentView.addView(valueView)
        contentView.clipChildren = shouldClipSubviews

        applyContext(context)
        applyScene(scene)
        applyFieldDef(fieldDef)
        applyProperties(fieldDef.properties)
        applyLayoutProperties(fieldDef.properties)
        postApplyProperties()

        updateLabelLayout()
        updateValueHeight()

        // The class-name-based icon is used only when the label properties have not already shown
        // an icon; a null bitmap leaves the icon hidden.
        if (!fieldLabelIcon.visible) {
            labelIconImage()?.let {
                fieldLabelIcon.visible = true
                fieldLabelIcon.setImageBitmap(it)
            }
        }
        editableIcon.visible = editable
        requiredIcon.visible = required
        set(recordId, values)

        // Long press is handled on contentView, and the value view is made long-clickable as well.
        if (copyable) {
            valueView.isLongClickable = true
            contentView.setOnLongPressListener {
                onLongPress()
            }
        }
    }

    private fun onLongPress() {
        // A null copyable text means nothing is copied and the delegate is not called.
        copyableTextValue?.let {
            delegate?.fieldDidCopyValue(this, it)
        }
    }

    /*
     * Override this method to copy a modified representation of the value.
     * Eg. copy the raw value, not its formatted string.
     */
    protected open val copyableTextValue: String?
        get() = value?.stringValue

    protected open fun updateValueHeight() {
        // The content height is preferredValueHeight() plus top: a preferred height of 100 px with
        // a 40 px label area gives 140 px.
        val updateHeightBlock: ((top: Int) -> Unit) = { top ->
            val params = this.contentView.layoutParams as ConstraintLayout.LayoutParams
            params.height = this.preferredValueHeight() + top
            this.contentView.layoutParams = params
        }

        if (this.labelOverlapsValueView) {
            // we need to wait for the clFieldInfo to render before being able to measure it
            clFieldInfo.post {
                // skip if scene is already detached
                if (scene.context == null) return@post

                // With the label drawn over the value, the label area's measured height is added
                // so the value still gets its full preferred height below it.
                updateHeightBlock.invoke(this.clFieldInfo.height)
            }

        } else {
            // Without overlap, nothing is added to the height.
            updateHeightBlock.invoke(0)
        }
    }

    protected fun updateLabelLayout() {
        // The insets become contentView margins. The default from valueInsets() with a 16 px
        // dimension gives left 16, top 0, right 16 and bottom 16.
        val layoutInsets = valueInsets()
        val params = contentView.layoutParams as ViewGroup.MarginLayoutParams

        params.apply {
            leftMargin = layoutInsets.left
            topMargin = layoutInsets.top
            rightMargin = layoutInsets.right
            bottomMargin = layoutInsets.bottom
        }

        contentView.layoutParams = params
    }

    // Lower bound for the value height when variable height is supported.
    protected open fun minimumValueHeight(): Int {
        return HeightProperty.smallest.height(scene.requireContext())
    }

    // If variable height is supported, return the field height property, at least the minimum height
    // else, return the smallest height
    protected open fun preferredValueHeight(): Int {
        return if (this.supportVariableHeight())
            // The height property is raised to the minimum: a property of 30 px with a 44 px
            // minimum yields 44 px.
            fieldDef.properties.heightPropertyForKey(RecordSceneFieldPropertyKey.height, scene.requireContext())
                .coerceAtLeast(this.minimumValueHeight())
        else
            HeightProperty.smallest.height(scene.requireContext())
    }

    /**
     * Subclasses return true to size the value from the field's height property instead of the
     * smallest height.
     */
    protected open fun supportVariableHeight(): Boolean {
        return false
    }

    private fun toggleInvalidView() {
        // Toggling does nothing when the view reports that it cannot expand.
        if (!viewInvalid.canBeExpanded) {
            return
        }

        if (viewInvalid.isExpanded) collapseInvalidView()
        else expandInvalidView()

        // The label area's height changes with the toggle, so the value height is recomputed; this
        // matters when the label overlaps the value.
        updateValueHeight()
    }

    private fun collapseInvalidView() {
        // Collapsed layout: the width is capped, the view sits on the label's row pinned to the
        // parent's end, and its start is cleared so it hugs the right edge.
        val constraintSet = ConstraintSet()
        constraintSet.clone(clFieldInfo)
        constraintSet.constrainMaxWidth(R.id.viewInvalidCollapsible, scene.requireContext().resources.getDimensionPixelSize(R.dimen.invalid_view_collapsed_max_width))
        constraintSet.connect(R.id.viewInvalidCollapsible, ConstraintSet.BOTTOM, R.id.tvFieldLabel, ConstraintSet.BOTTOM, 0)
        constraintSet.connect(R.id.viewInvalidCollapsible, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
        constraintSet.clear(R.id.viewInvalidCollapsible, ConstraintSet.START)
        constraintSet.connect(R.id.viewInvalidCollapsible, ConstraintSet.TOP, R.id.tvFieldLabel, ConstraintSet.TOP, 0)
        constraintSet.applyTo(clFieldInfo)

        viewInvalid.isExpanded = false
    }

    private fun expandInvalidView() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(clFieldInfo)
        // A max width of 0 removes the cap. The expanded view spans the parent's width below the
        // separator, with the description's top margin.
        constraintSet.constrainMaxWidth(R.id.viewInvalidCollapsible, 0)
        constraintSet.connect(R.id.viewInvalidCollapsible, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
        constraintSet.connect(R.id.viewInvalidCollapsible, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
        constraintSet.connect(R.id.viewInvalidCollapsible, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        constraintSet.connect(R.id.viewInvalidCollapsible, ConstraintSet.TOP, R.id.vFieldSeparator, ConstraintSet.BOTTOM, scene.requireContext().resources.getDimensionPixelSize(R.dimen.field_description_top_margin))
        constraintSet.applyTo(clFieldInfo)

        viewInvalid.isExpanded = true
    }

    protected fun setInvalidViewMessage(message: String?) {
        // A null or blank message makes the view INVISIBLE, which keeps its space, unlike GONE;
        // null is stored as an empty string.
        viewInvalid.visibility = if (message.isNullOrBlank()) View.INVISIBLE else View.VISIBLE
        viewInvalid.invalidMessage = message ?: ""
    }

    protected fun resetInvalidView() {
        // Only collapses the view; the message and its visibility stay as they were.
        collapseInvalidView()
    }

    private fun retryDefaultValueIconClicked() {
        // When the retry alert calls back, the value is re-applied as null without the reset flag,
        // and the subclass decides what null means.
        scene.alertManager.presentRetryDefaultValue {
            applyValue(null)
        }
    }

    protected fun setRetryDefaultValueIconVisible(visible: Boolean) {
        // GONE also removes the icon's space from the layout.
        retryDefaultValueIcon.visibility = if (visible) View.VISIBLE else View.GONE
    }

    protected open fun valueInsets(): EdgeInsets {
        // getDimension returns pixels as a float, truncated here by toInt().
        val margin = scene.requireActivity().resources.getDimension(R.dimen.field_default_insets).toInt()
        return EdgeInsets(margin,0,margin,margin)
    }

    /**
     * Hook called by setValue() after a changed value is stored and the delegate is notified.
     */
    protected open fun valueDidSet() {}

    protected open fun labelIconImage(): Bitmap? {
        // The drawable name comes from the class's simple name, e.g. "DateInputField" becomes
        // "Date_FieldLabelIcon" before toUnderscore(); a name that does not match the pattern is
        // passed on unchanged.
        val regex = Regex(pattern = "(\\w+)(?:View|Input)Field")
        return BitmapFactory.decodeResource(
            scene.resources,
            scene.resources.getIdentifier(
                regex.replace(this::class.java.simpleName,"$1_FieldLabelIcon").toUnderscore(),
                "drawable",
                scene.requireActivity().packageName
            ))
    }

    protected abstract fun valueView(inflater: LayoutInflater): View

    /**
     * A hidden label hides the whole info area, including the description, icons and invalid view.
     */
    private fun applyLabelProperties(properties: Map<RecordSceneFieldLabelPropertyKey, Any?>) {
        if (properties.boolPropertyForKey(RecordSceneFieldLabelPropertyKey.hidden, false)) {
            clFieldInfo.visible = false
        }
        else {
            clFieldInfo.visible = true

            val description: String? = this.fieldDef.labelProperties.stringPropertyForKey(RecordSceneFieldLabelPropertyKey.description)
            val descriptionNull = description == null
            // The description and its separator line are shown only when a description string
            // exists.
            fieldDescription.visible = !descriptionNull
            fieldSeparateLine.visible = !descriptionNull
            fieldDescription.text = description

            val imageProperty = properties.stringPropertyForKey(RecordSceneFieldLabelPropertyKey.image)
            if (imageProperty == null) {
                fieldLabelIcon.visible = false
            }
            else
            {
                // The asset image loads in the scene's lifecycle scope; the icon is shown only if
                // a bitmap comes back, so it may appear after initialize() returns.
                scene.lifecycleScope.launch {
                    fieldDef.assetImage(scene.requireContext(), imageProperty, "LabelIcon")?.let {
                        fieldLabelIcon.visible = true
                        fieldLabelIcon.setImageBitmap(it)
                    }
                }
            }

            // Overlap styling: white label, description, separator and icons over a gradient, with
            // the content's top tied to the parent's top so the value extends behind the label.
            if (labelOverlapsValueView) {
                val labelColor = ContextCompat.getColor(scene.requireContext(), android.R.color.white)
                fieldLabel.setTextColor(labelColor)
                fieldDescription.setTextColor(labelColor)
                fieldSeparateLine.setBackgroundColor(labelColor)
                fieldLabelIcon.setColorFilter(labelColor)
                editableIcon.setColorFilter(labelColor)
                labelGradient.visible = true

                val constraintSet = ConstraintSet()
                constraintSet.clone(view)
                constraintSet.connect(R.id.llFieldContent, ConstraintSet.TOP, R.id.parent, ConstraintSet.TOP, 0)
                constraintSet.applyTo(view)
            }
        }
    }

    private fun isValueViewLoaded(): Boolean {
        // The container has no children until setValueView adds the value view.
        return contentView.childCount != 0
    }

    fun value(columnId: LocalId): Value? {
        return values.valueForColumnId(columnId)
    }

    fun valueForField(fieldId: LocalId): Value? {
        // Looks up the field def by id in the scene's record def, then reads its column; returns
        // null if either the field or its column is missing.
        return scene.recordSceneDef().fieldDef(fieldId)?.columnDef?.id?.let { values.valueForColumnId(it) }
    }

    fun setValue(value: Value?) {
        // Throws NullPointerException when the field def has no column.
        val columnId = this.fieldDef.columnDef!!.id
        // Writing an equal value does nothing: the field is not marked modified, and neither the
        // delegate nor valueDidSet is called.
        if (value != values.valueForColumnId(columnId)) {
            values.setValue(value, columnId)
            modified = true
            delegate?.fieldDidChangeValue(this)
            valueDidSet()
        }
    }

    fun evaluateProperty(property: Property): Any? {
        // Evaluated against the current record and values on each call.
        return property.value(propertyContext)
    }

    /**
     * Applies the decorator's color rules to hasColor using the current record; the overload below
     * also passes a default color.
     */
    protected fun decorate(hasColor: DecoratorHasColor) {
        decorator.decorate(
            hasColor,
            DecoratorContext(
                this.context as CollectionContext,
                recordId,
                values as Values,
                scene.requireContext()))
    }

    protected fun decorate(hasColor: DecoratorHasColor, defaultColor: Int?) {
        decorator.decorate(
            hasColor,
            DecoratorContext(
                this.context as CollectionContext,
                recordId,
                values as Values,
                scene.requireContext()),
            defaultColor)
    }

    /**
     * Taken from a freshly built propertyContext, so it reflects the current values.
     */
    fun exprEnvironment(): Map<String, Any> {
        return this.propertyContext.exprEnvironment
    }

    fun presentPicker(dialogFragment: DialogFragment) {
        val fm = scene.requireActivity().supportFragmentManager
        // If any fragment with the picker tag already exists in the activity's fragment manager,
        // this returns without showing the dialog or notifying the delegate.
        val savedFragment = fm.findFragmentByTag(TAG_PICKER)
        if (savedFragment != null)
            return

        dialogFragment.show(fm, TAG_PICKER)
        // The delegate learns that the field became active only after the dialog is shown.
        delegate?.fieldDidBecomeActive(this)
    }
    //endregion
}
