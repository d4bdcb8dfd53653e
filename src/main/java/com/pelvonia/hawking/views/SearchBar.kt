/*
 * A search bar view that adds itself to a scene's ConstraintLayout and slides between two
 * constraint sets: a hidden one placed above the parent's top edge and a visible one just below
 * it. Each slide is animated by a CHANGING LayoutTransition that is removed again when it ends. A
 * SearchBarQueryAdapter lists predefined queries and reports back through QueryDelegate, while
 * results go out to Delegate. setupWith must run before queryDefs is set or show, hide or
 * onActivityResult are called, because queryAdapter and both sets are lateinit. Expanding a query
 * scrolls to it and then posts SUB_QUERY_START_EDITING, and hiding posts
 * SUB_QUERY_PREPARE_FOR_REUSE.
 */
package com.pelvonia.hawking.views

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.SearchBarBinding
import com.pelvonia.hawking.model.QueryDef
import com.pelvonia.hawking.queries.SubQueryException
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.util.Keyboard
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.hawking.util.views.doOnEndTransition
import com.pelvonia.hawking.util.views.doOnScrollIdle
import com.pelvonia.hawking.util.views.smoothScrollTo
import com.pelvonia.hawking.util.visible
import com.pelvonia.hawking.views.searchBar.SearchBarQueryAdapter
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter

class SearchBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), SearchBarQueryAdapter.QueryDelegate {

    /**
     * Receives the bar's outcomes: a typed or selected search string, a tap on cancel, and sub
     * query failures forwarded from the adapter.
     */
    interface Delegate {
        fun didSearch(searchQuery: String)
        fun didCancel()
        fun didFail(exception: SubQueryException)
    }

    /**
     * Data
     */

    var isVisible = false
        private set

    private lateinit var visibleSet: ConstraintSet
    private lateinit var hiddenSet: ConstraintSet
    private var showQueryAsName = false
    private lateinit var queryAdapter: SearchBarQueryAdapter
    /**
     * Index of the query whose sub queries are open, or null when none is. It is toggled by
     * updateExpanded and cleared on hide, on new queryDefs, and when a query without sub queries
     * is selected.
     */
    private var expandedPosition: Int? = null

    /**
     * Inputs
     */

    var delegate: Delegate? = null

    /**
     * Replacing the list also collapses any expanded entry.
     */
    var queryDefs = listOf<QueryDef>()
        set(value) {
            field = value
            expandedPosition = null
            queryAdapter.show(value)
        }

    /**
     * Outputs
     */

    private val binding: SearchBarBinding

    /**
     * Lifecycle
     */

    init {
        // A generated id is needed because ConstraintSet.connect addresses this view by id in both
        // sets.
        id = View.generateViewId()
        binding = SearchBarBinding.inflate(LayoutInflater.from(context), this, true)
        attachListeners()
    }

    /**
     * Setup
     */

    fun setupWith(scene: Scene) {
        (scene.view as? ConstraintLayout)?.let {
            // Setup only happens when the scene's view is a ConstraintLayout; otherwise the
            // lateinit fields stay unset.
            it.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

            // Both sets are cloned after addView so that they contain this view; applying the
            // hidden set at once makes the bar start off screen.
            setupHiddenSet(it)
            setupVisibleSet(it)

            hiddenSet.applyTo(it)

            queryAdapter = SearchBarQueryAdapter(scene, this)
            binding.rvPreDefined.also {
                it.adapter = queryAdapter
                it.itemAnimator = null
            }
        }
    }

    private fun setupVisibleSet(parent: ConstraintLayout) {
        visibleSet = ConstraintSet().also {
            it.clone(parent)
            // Target id 0 is ConstraintSet.PARENT_ID, so start, end and top are pinned to the
            // parent, with the top one margin below the parent's top.
            it.connect(
                id, ConstraintSet.START,
                0, ConstraintSet.START,
                0
            )
            it.connect(
                id, ConstraintSet.END,
                0, ConstraintSet.END,
                0
            )
            it.connect(
                id, ConstraintSet.TOP,
                0, ConstraintSet.TOP,
                context.resources.getDimension(R.dimen.search_bar_margin).toInt()
            )
        }
    }

    private fun setupHiddenSet(parent: ConstraintLayout) {
        hiddenSet = ConstraintSet().also {
            it.clone(parent)
            it.connect(
                id, ConstraintSet.START,
                0, ConstraintSet.START,
                0
            )
            it.connect(
                id, ConstraintSet.END,
                0, ConstraintSet.END,
                0
            )
            // Linking this view's bottom to the parent's top puts the whole bar above the parent's
            // visible area, one margin further up.
            it.connect(
                id, ConstraintSet.BOTTOM,
                0, ConstraintSet.TOP,
                context.resources.getDimension(R.dimen.search_bar_margin).toInt()
            )
        }
    }

    /**
     * Show / hide
     */

    fun show(query: String?, requestFocus: Boolean) {
        isVisible = true
        // A match on either query or defaultQuery shows the definition's name in place of the raw
        // text.
        query?.let { Q ->
            val def = queryDefs.firstOrNull { it.query == Q || it.defaultQuery == Q }
            binding.etSearchTextField.setText(Q)
            setShowQueryAsName(def != null)
            binding.tvQueryNameLabel.text = def?.name
        } ?: run {
            setShowQueryAsName(false)
            binding.etSearchTextField.setText("")
        }
        // The transition is attached before the visible set is applied so that the move animates;
        // the text field is only enabled once it ends.
        LayoutTransition().also {
            it.enableTransitionType(LayoutTransition.CHANGING)
            it.doOnEndTransition {
                binding.etSearchTextField.isEnabled = true
                if (queryDefs.size == 1 && queryDefs.first().subQueryDefs.isNotEmpty()) {
                    // A single query with sub queries is expanded right away
                    updateExpanded(0)
                } else if (requestFocus) {
                    Keyboard.showKeyboard(context as Activity, binding.etSearchTextField)
                }
                // The transition is detached so that later layout changes, such as expanding list
                // rows, happen without animation.
                layoutTransition = null
            }
            layoutTransition = it
        }
        // The visible set is applied from the message queue, after the transition above is
        // attached.
        post {
            visibleSet.applyTo(parent as ConstraintLayout)
        }
    }

    fun hide() {
        LayoutTransition().also {
            it.enableTransitionType(LayoutTransition.CHANGING)
            // All state resets wait for the slide-out to finish, so isVisible stays true while the
            // bar animates away.
            it.doOnEndTransition {
                Keyboard.hideKeyboard(context as Activity)
                layoutTransition = null
                expandedPosition = null
                queryAdapter.resetExpanded()
                isVisible = false
                binding.etSearchTextField.isEnabled = false
                NotificationCenter.defaultCenter.postNotification(
                    Notification(
                        Notification.Name.SUB_QUERY_PREPARE_FOR_REUSE,
                        null,
                        null
                    )
                )
            }
            layoutTransition = it
        }
        // Unlike show, the hidden set is applied at once rather than posted.
        hiddenSet.applyTo(parent as ConstraintLayout)
    }

    fun query(): String {
        return binding.etSearchTextField.text.toString()
    }

    /**
     * Listeners
     */

    private fun attachListeners() {
        binding.tvSearchCancel.setSingleClickListener {
            cancelSearch()
        }
        binding.etSearchTextField.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The predefined list shows only while the text is blank; a null Editable hides
                // it.
                predefinedQueriesVisible = s?.isBlank() ?: false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })
        binding.etSearchTextField.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                delegate?.didSearch(binding.etSearchTextField.text.toString())
                Keyboard.hideKeyboard(binding.etSearchTextField)
            }
            // Returning false lets the editor's default action handling continue.
            false
        }
        // Tapping the name label switches back to the editable text and reveals the list. With
        // nothing expanded the keyboard opens; otherwise startEditing scrolls to the expanded
        // entry.
        binding.llQueries.setSingleClickListener {
            setShowQueryAsName(false)
            predefinedQueriesVisible = true
            binding.etSearchTextField.visible = true
            if (expandedPosition == null) {
                binding.etSearchTextField.post {
                    Keyboard.showKeyboard(context as Activity, binding.etSearchTextField)
                }
            } else {
                post(startEditing)
            }
        }
    }

    override fun updateExpanded(position: Int) {
        // Toggles the entry: with 2 expanded, updateExpanded(2) collapses it to null, and
        // updateExpanded(3) switches to 3.
        when (expandedPosition) {
            position -> expandedPosition = null
            else -> expandedPosition = position
        }
        queryAdapter.updateExpanded(expandedPosition)

        // Drops a startEditing still queued on the list, so an earlier scroll does not run after
        // this toggle.
        binding.rvPreDefined.removeCallbacks(startEditing)

        LayoutTransition().also {
            it.enableTransitionType(LayoutTransition.CHANGING)
            layoutTransition = it
        }
        // If the posted transition is running, startEditing waits for its end; otherwise it runs
        // directly. Both paths detach the transition.
        post {
            layoutTransition?.let {
                if (it.isRunning) {
                    it.doOnEndTransition {
                        layoutTransition = null
                        binding.rvPreDefined.post(startEditing)
                    }
                    return@post
                }
            }
            layoutTransition = null
            startEditing.run()
        }
    }

    // Scrolls to the expanded query and starts editing its sub query once scrolling has stopped
    private val startEditing = Runnable {
        // Does nothing after a collapse, since expandedPosition is then null.
        expandedPosition?.let { position ->
            binding.rvPreDefined.also { rv ->
                rv.smoothScrollTo(position, 75f)
                rv.doOnScrollIdle { startEditingCurrentSubQuery() }
            }
        }
    }

    /**
     * Callbacks
     */

    override fun onSelect(queryDef: QueryDef, query: String, displayValues: List<String>) {
        // The keyboard is hidden and focus cleared before the delegate is told about the new
        // query.
        deactivate()
        // Inform the Delegate
        delegate?.didSearch(query)
        // Setup the view's interface to match the new query
        binding.tvQueryNameLabel.text = displayValues.joinToString(
            prefix=if (displayValues.isNotEmpty()) queryDef.name + " (" else queryDef.name,
            postfix=if (displayValues.isNotEmpty()) ")" else "",
            separator = ", "
        )
        binding.etSearchTextField.setText(query)
        binding.etSearchTextField.setSelection(query.length)
        setShowQueryAsName(true)
        predefinedQueriesVisible = false
        // Selecting a query without sub queries collapses any expanded entry; the adapter is only
        // told when something was actually expanded.
        if (queryDef.subQueryDefs.isEmpty()) {
            if (expandedPosition != null) {
                expandedPosition = null
                queryAdapter.updateExpanded(expandedPosition)
            }
        }
    }

    override fun onFail(queryDef: QueryDef, exception: SubQueryException) {
        delegate?.didFail(exception)
    }

    /**
     * Helpers
     */

    private fun setShowQueryAsName(showQueryAsName: Boolean) {
        // INVISIBLE rather than GONE keeps both views' space in the layout while only one of them
        // shows.
        this.showQueryAsName = showQueryAsName
        if (showQueryAsName) {
            binding.etSearchTextField.visibility = View.INVISIBLE
            binding.llQueries.visibility = View.VISIBLE
        } else {
            binding.etSearchTextField.visibility = View.VISIBLE
            binding.llQueries.visibility = View.INVISIBLE
        }
    }

    /**
     * Backed directly by the list's visibility, with no separate stored flag.
     */
    private var predefinedQueriesVisible: Boolean
        get() = binding.rvPreDefined.visible
        set(value) {
            binding.rvPreDefined.visible = value
        }

    /**
     * Carries no payload; receivers decide which sub query starts editing.
     */
    private fun startEditingCurrentSubQuery() {
        NotificationCenter.defaultCenter.postNotification(
            Notification(
                Notification.Name.SUB_QUERY_START_EDITING,
                null,
                null
            )
        )
    }

    private fun cancelSearch() {
        delegate?.didCancel()
    }

    fun deactivate() {
        Keyboard.hideKeyboard(context as Activity)
        binding.etSearchTextField.clearFocus()
    }

    /**
     * Clears the delegate and detaches the adapter from the list.
     */
    fun destroy() {
        delegate = null
        binding.rvPreDefined.adapter = null
    }

    /**
     * Activity results are handed to the adapter unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        queryAdapter.onActivityResult(requestCode, resultCode, data)
    }

}

/**
 * Each read builds a new Name from a fixed string.
 */
val Notification.Name.Companion.SUB_QUERY_START_EDITING: Notification.Name
    get() = Notification.Name("SUB_QUERY_START_EDITING")
val Notification.Name.Companion.SUB_QUERY_PREPARE_FOR_REUSE: Notification.Name
    get() = Notification.Name("SUB_QUERY_PREPARE_FOR_REUSE")
