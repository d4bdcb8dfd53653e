/*
 * Base for collection scenes that can show a search bar, opened and closed from a button on the
 * vertical bar. setupUI builds the bar only when a subclass turns isSearchSupported on, and
 * reopens it with the context's current query. configureVerticalBar wires the button only after
 * the bar exists. Bar events come back through the SearchBar.Delegate callbacks and are routed to
 * search. Closing the bar always calls search(null).
 */
package com.pelvonia.hawking.scenes.collection

import android.content.Intent
import android.widget.ImageButton
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.bundle.VerticalBar
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.CollectionSceneDef
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.queries.SubQueryException
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.views.SearchBar

abstract class CollectionScene(
    sceneDef: SceneDef,
    collectionContext: SceneCollectionContext,
    flag: Scene.Flag,
) : Scene(sceneDef, collectionContext, flag), SearchBar.Delegate {

    /**
     * Unchecked cast, so a scene given any other SceneDef type throws on first access.
     */
    protected val collectionSceneDef: CollectionSceneDef get() = sceneDef as CollectionSceneDef

    // UI
    private var searchBar: SearchBar? = null
    private var searchButton: ImageButton? = null

    /**
     * While false, setupUI never creates the bar, so configureVerticalBar never creates the button
     * either.
     */
    protected open val isSearchSupported: Boolean get() = false

    protected open fun search(query: String?) = Unit

    /**
     * Null whenever the bar is hidden, so text left in a hidden bar never filters.
     */
    protected fun searchQuery(): String? =
        if (isSearching) searchBar?.query() else null

    override fun deactivate() {
        searchBar?.deactivate()
    }

    override fun configureVerticalBar(verticalBar: VerticalBar) {
        super.configureVerticalBar(verticalBar)

        if (searchBar != null && collectionSceneDef.isSearchable) {
            searchButton = verticalBar.setSearchButtonHandler { searchHandler() }
            // The button shows the disabled icon while the bar is visible, matching what
            // showSearchBar sets.
            searchButton?.setImageResource(with(if (isSearching) R.drawable.search_button_disabled else R.drawable.search_button) { this })
        }
    }

    override fun setupUI() {
        if (isSearchSupported) {
            if (searchBar == null) {
                searchBar = SearchBar(requireContext())
                searchBar?.setupWith(this)
                searchBar?.queryDefs = collectionSceneDef.queryDefs
                searchBar?.delegate = this

                // Restores a query that is already active into the bar without taking focus.
                collectionContext.query?.let { showSearchBar(it.stringRepresentation, requestFocus = false) }
            }
        }
    }

    override fun didSearch(searchQuery: String) {
        search(searchQuery)
    }

    override fun didCancel() {
        hideSearchBar()
    }

    override fun didFail(exception: SubQueryException) {
        exception.message(requireContext())
            .let { msg -> alertManager.presentAlertDialog(getString(R.string.search_failed_to_search), msg) }
    }

    // SearchBar

    private fun showSearchBar(query: String?, requestFocus: Boolean) {
        searchBar?.let { bar ->
            searchButton?.setImageResource(R.drawable.search_button_disabled)
            bar.show(query, requestFocus)
        }
    }

    private fun hideSearchBar() {
        searchBar?.hide()
        searchButton?.setImageResource(R.drawable.search_button)
        // Null tells the subclass to drop its text filter.
        search(null)
    }

    override fun onDestroyView() {
        searchBar?.destroy()
        // Nulling lets setupUI build a new bar when the view is recreated, because it only builds
        // when this is null.
        searchBar = null
        super.onDestroyView()
    }

    private val isSearching: Boolean get() = searchBar?.isVisible ?: false

    private fun searchHandler() {
        // Toggle: a visible bar is closed and its filter cleared, and a hidden one opens empty
        // with focus.
        if (isSearching) {
            hideSearchBar()
        } else {
            showSearchBar(null, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        searchBar?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
