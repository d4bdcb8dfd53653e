/*
 * Stands in for a sub-query whose kind has no specific handling. It shows an empty layout, and it
 * never returns null from `generateInternal`.
 */
package com.pelvonia.hawking.queries

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.scenes.Scene

class UnknownSubQuery(scene: Scene, context: SceneCollectionContext, subQueryDef: SubQueryDef)
    : AbstractSubQuery(scene, context, subQueryDef) {
    override fun queryView(inflater: LayoutInflater): View {
        return LinearLayout(scene.context)
    }

    override fun generateInternal(): SubQueryResult? {
        // Returns the inherited `name` as the query text and the inherited `displayValue` as the
        // display text, without changing either.
        return SubQueryResult(name, displayValue)
    }
}
