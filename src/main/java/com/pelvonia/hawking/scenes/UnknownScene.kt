/*
 * Fallback scene that inflates a fixed layout from SceneUnknownBinding and stores the given
 * record; beyond that it adds nothing to Scene.
 */
package com.pelvonia.hawking.scenes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SceneUnknownBinding
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.Values

/**
 * Scene used for a scene definition of unknown type
 */
class UnknownScene : Scene {
    /**
     * Set only in createView, so reading it before the view has been created throws.
     */
    private lateinit var binding: SceneUnknownBinding

    constructor(sceneDef: SceneDef, collectionContext: SceneCollectionContext, flag: Flag) : super(
        sceneDef,
        collectionContext,
        flag
    )

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?): View {
        // attachToRoot is false, so the root is returned for the caller to attach.
        binding = SceneUnknownBinding.inflate(inflater, parent, false)
        return binding.root
    }


    companion object {

        /**
         * Instantiates [UnknownScene] for specified [Record]
         */
        @JvmStatic
        fun newInstance(
            sceneDef: SceneDef,
            context: SceneCollectionContext,
            record: Record?,
            values: Values?,
            flag: Flag
        ): UnknownScene = UnknownScene(sceneDef, context, flag).apply {
            // "this." is needed because, inside apply, the parameter named record shadows the
            // scene's record property.
            this.record.value = record
        }
    }

}
