/*
 * Shows the video attached to a record and reloads it whenever the record changes. newInstance
 * sets the initial values and record, createView inflates the binding, and setupUI marks the view
 * as loaded before the first call to updateVideo. After that, didSetRecord calls updateVideo
 * again. The video viewer plays a downloaded local file when one exists; otherwise it streams from
 * the server URL using the collection credential's basic authorization header.
 */
package com.pelvonia.hawking.scenes.record

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.common.base.Preconditions
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SceneVideoRecordBinding
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.model.SystemBindingName
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.Values

class VideoRecordScene(sceneDef: SceneDef, collectionContext: SceneCollectionContext, flag: Scene.Flag) :
	RecordScene(sceneDef, collectionContext, flag)
{
	/**
	 * Stays false until setupUI runs, so updateVideo does nothing before then. Because binding is
	 * lateinit, reading it earlier would throw. A record set before setupUI is loaded when setupUI
	 * calls updateVideo.
	 */
	private var viewDidLoad = false
	private lateinit var binding: SceneVideoRecordBinding
	
	companion object
	{
		@JvmStatic
		fun newInstance(
			sceneDef: SceneDef, context: SceneCollectionContext,
			record: Record?, values: Values?, flag: Scene.Flag): VideoRecordScene =
				VideoRecordScene(sceneDef, context, flag).apply {
					initialValues = values
					this.record.value = record
				}
	}
	
	override fun createView(inflater: LayoutInflater, parent: ViewGroup?): View
	{
		binding = SceneVideoRecordBinding.inflate(inflater, parent, false)
		return binding.root
	}
	
	override fun setupUI()
	{
		super.setupUI()
		viewDidLoad = true
		updateVideo()
	}
	
	override fun didSetRecord(record: Record?)
	{
		super.didSetRecord(record)
		updateVideo()
	}
	
	/**
	 * Unloads the viewer when there are no record values or no attachment in the video column, so
	 * an old video is never left showing.
	 */
	private fun updateVideo()
	{
		if (!viewDidLoad)
			return
		
		val values = recordValues
		if (values == null)
		{
			binding.vvVideoViewer.unloadVideo()
			return
		}
		
		// Finds the column bound to the system video binding in the scene definition. Its id is
		// then used to read the attachment from the record values.
		val bindingDef = recordSceneDef().bindingDefs[BindingName.System(SystemBindingName.video)]
		Preconditions.checkNotNull(bindingDef != null)
		
		// The as? cast gives null both when the value is missing and when it is not an
		// AttachmentValue. Either case unloads the viewer.
		val attachmentValue = recordValues!!.valueForColumnId(bindingDef!!.columnDef.id) as? AttachmentValue
		if (attachmentValue == null)
		{
			binding.vvVideoViewer.unloadVideo()
			return
		}
		val attachmentId = attachmentValue.id
		
		// Play the local copy when it has been downloaded, otherwise stream it from the server
		val pair = collectionContext.collection.attachmentWithFile(attachmentId, false)
		if (pair != null)
		{
			val filePath = pair.second.absolutePath
			binding.vvVideoViewer.loadVideoFromFile(filePath)
		}
		else
		{
			// The stream URL is built from the collection id and the attachment id.
			val url = collectionContext.synchronizerManager.webAPI()
				.urlForAttachment(collectionContext.collection.id, attachmentValue.id)
			binding.vvVideoViewer.loadVideoFromURI(Uri.parse(url), collectionContext.credential.basicAuthorizationHeader())
		}
	}
}
