/*
 * Contract for one query input: its view, required flag, delegate and lifecycle calls.
 */
package com.pelvonia.hawking.queries

import android.view.View

interface SubQuery {

    val name: String
    val view: View
    val required: Boolean

    var delegate: SubQueryDelegate?

    fun initialize()
    fun generate(): SubQueryResult?
    fun prepareForReuse()
    fun startEditing()
    fun deactivate()

}
