/*
 * Shows the image attachment of the scene's current record in an image viewer. updateImage runs
 * once the UI has been set up and again each time a record is set. The viewDidLoad flag makes
 * earlier calls do nothing, because the view binding is lateinit and may not exist yet. The value
 * to show is found through the scene's system image binding: an AttachmentValue is loaded from the
 * collection by id, and anything else, including a missing record, clears the viewer.
 */
package com.pelvonia.hawking.scenes.record

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.common.base.Preconditions
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SceneImageRecordBinding
import com.pelvonia.hawking.model.BindingDef
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.model.SystemBindingName
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.Values

class ImageRecordScene(
    sceneDef: SceneDef,
    collectionContext: SceneCollectionContext,
    flag: Scene.Flag,
) : RecordScene(sceneDef, collectionContext, flag) {

    companion object {
        @JvmStatic
        fun newInstance(
            sceneDef: SceneDef,
            context: SceneCollectionContext,
            record: Record?,
            values: Values?,
            flag: Scene.Flag,
        ): ImageRecordScene =
            ImageRecordScene(
                sceneDef,
                context,
                flag,
            ).also { scene ->
                scene.initialValues = values
                scene.record.value = record
            }
    }

    /**
     * Set in setupUI after super.setupUI(), so didSetRecord calls that arrive before the view
     * exists return early instead of reaching the lateinit binding.
     */
    private var viewDidLoad = false
    private lateinit var binding: SceneImageRecordBinding

    override fun createView(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): View {
        binding = SceneImageRecordBinding.inflate(inflater, parent, false)
        return binding.root
    }

    override fun setupUI() {
        super.setupUI()
        viewDidLoad = true
        updateImage()
    }

    override fun didSetRecord(record: Record?) {
        super.didSetRecord(record)
        updateImage()
    }

    /**
     * Shared by setupUI and didSetRecord, so the viewer follows both first display and later
     * record changes.
     */
    private fun updateImage() {
        if (!viewDidLoad) {
            return
        }

        recordValues
            ?.let { recordValues ->
                val bindingDef: BindingDef? =
                    recordSceneDef().bindingDefs.get(BindingName.System(SystemBindingName.image))
                // Throws IllegalStateException when the scene definition has no image binding;
                // this check is made only when record values exist.
                Preconditions.checkState(bindingDef != null)
                val value = recordValues.valueForColumnId(bindingDef!!.columnDef.id)
                // Non-attachment values, and null values, unload the viewer so that an image from
                // a previous record is not left showing.
                if (value is AttachmentValue) {
                    binding.ivImageViewer.loadImageFromAttachment(collectionContext.collection, value.id)
                } else {
                    binding.ivImageViewer.unloadImage()
                }
            }
            ?: binding.ivImageViewer.unloadImage()
    }
}
