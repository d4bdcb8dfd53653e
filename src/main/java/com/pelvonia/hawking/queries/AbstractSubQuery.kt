package com.pelvonia.hawking.queries

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SubQueryAbstractBinding
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.synkron.model.LocalId
import java.lang.ref.WeakReference

/**
 * A base class for implementing the [SubQuery] interface that provides useful common functionality.
 *
 * @param scene the scene presenting this query
 * @param context the context for the scene loading this query
 * @param subQueryDef the definition for the query
 */
abstract class AbstractSubQuery(
    val scene: Scene,
    val context: SceneCollectionContext,
    val subQueryDef: SubQueryDef
) : SubQuery {
    //region ==================== Constants ====================

    companion object {
        /**
         * One tag shared by all sub queries on the activity's fragment manager, so only one picker
         * can be open across them.
         */
        private const val TAG_PICKER = "picker"
    }

    //endregion ================ Constants ====================

    //region ==================== Properties ====================

    protected abstract fun queryView(inflater: LayoutInflater): View

    /**
     * The containing view for the individual query view
     */
    protected lateinit var contentView: ViewGroup

    /**
     * A value to display for the sub query
     */
    open var displayValue: String? = null

    //endregion

    //region ==================== Override Methods ====================

    override var delegate: SubQueryDelegate?
        get() = delegateRef.get()
        set(value) {
            // Held weakly so the sub query does not keep its delegate alive; the getter returns
            // null once the delegate is collected.
            delegateRef = WeakReference(value)
        }

    /**
     * Initializes the query and sets the view.
     */
    override fun initialize() {
        // Set before queryView runs, because subclasses inflate their views against contentView.
        contentView = binding.llSubQueryContent
        binding.tvSubQueryLabel.text = label
        binding.ivRequiredIcon.setVisible(required)
        setQueryView(queryView(LayoutInflater.from(scene.requireContext())))
        // Runs after the query view exists, since subclass setters write to their bindings.
        applyDefaultValue()
    }

    override fun startEditing() {}

    override fun prepareForReuse() {
        applyDefaultValue()
    }

    override fun deactivate() {
    }

    /**
     * Generates a [SubQueryResult] based on the current state of the view and its data source.
     * Subclasses should not override this method.
     */
    final override fun generate(): SubQueryResult? {
        val result = generateInternal()
        // A missing value is an error only for required sub queries; optional ones return null.
        if (result == null && required) throw SubQueryException(SubQueryException.Type.MISSING_VALUE)
        return result
    }

    //endregion

    //region ==================== Abstract Methods ====================

    abstract fun generateInternal(): SubQueryResult?

    //endregion

    //region ==================== Protected Methods ====================

    protected open fun applyDefaultValue() {}

    /**
     * Escapes backslashes and double quotes so the string can be placed inside a quoted query value.
     */
    protected fun escape(input: String): String {
        // Backslashes are escaped first so the backslashes added for quotes are not doubled. For
        // example, a"b\ becomes a\"b\\.
        return input.replace("\\", "\\\\").replace("\"", "\\\"")
    }

    /**
     * Display the dialog with an existence check to make sure two dialogs are not presented
     *
     * @param dialogFragment the dialog fragment to display
     */
    fun presentDialog(dialogFragment: DialogFragment) {
        val fragmentManager = scene.requireActivity().supportFragmentManager
        // When a picker is already open, this returns without showing the dialog or notifying the
        // delegate.
        if (fragmentManager.findFragmentByTag(TAG_PICKER) != null) return
        dialogFragment.show(fragmentManager, TAG_PICKER)
        delegate?.subQueryDidBecomeActive(this)
    }

    //endregion

    //region ==================== Private Properties ====================

    private val binding: SubQueryAbstractBinding =
        SubQueryAbstractBinding.inflate(LayoutInflater.from(scene.requireContext()))

    /**
     * Weak reference to the delegate of the sub query
     */
    private var delegateRef: WeakReference<SubQueryDelegate> = WeakReference(null)

    final override val name: String = subQueryDef.name

    final override val required: Boolean = subQueryDef.required

    /**
     * The label for the sub query
     */
    protected val label: String = subQueryDef.label

    /**
     * The column id for the sub query
     */
    protected val columnId: LocalId = subQueryDef.columnId

    //endregion

    //region ==================== Private Methods ====================

    /**
     * The root view for the sub query
     */
    override val view = binding.root

    /**
     * Sets the primary view presented by the query
     */
    private fun setQueryView(view: View) {
        // Appends the view, so each call adds another child.
        binding.llSubQueryContent.addView(view)
    }

    //endregion
}
