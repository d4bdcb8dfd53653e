/*
 * Turns one camera barcode scan into an action on a configurable cell, then either resumes
 * scanning or lets the scene transition take over. onCreate builds the cell and asks for camera
 * permission, and initializeScanner installs a ScannerFragment configured from the scene
 * properties. onScanResult sets the processing flag, stops the camera, optionally shows a loader
 * and hands the text to the cell. The cell answers through the delegate methods, which all end in
 * handleSceneTransitionResult. That method clears the flag, hides the loader and restarts scanning
 * only when the current scene is kept.
 */
package com.pelvonia.hawking.scenes.collection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.BundleCollectionContext
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SceneBarcodeCollectionBinding
import com.pelvonia.hawking.fragments.ScannerFragment
import com.pelvonia.hawking.fragments.scanner.ScanResult
import com.pelvonia.hawking.fragments.scanner.converters.RegexMatchTextScanResultConverter
import com.pelvonia.hawking.fragments.scanner.scanners.BarcodeScanner
import com.pelvonia.hawking.model.CollectionSceneCellDef
import com.pelvonia.hawking.model.EventName
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.model.ScenePropertyKey
import com.pelvonia.hawking.model.SystemEventName
import com.pelvonia.hawking.model.property.BarcodeTypeProperty
import com.pelvonia.hawking.model.property.ScanModeProperty
import com.pelvonia.hawking.model.property.barcodeTypePropertyForKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.cameraPositionPropertyForKey
import com.pelvonia.hawking.model.property.getScanMode
import com.pelvonia.hawking.model.property.scanModePropertyForKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.hawking.sceneTransitions.SceneTransition
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.scenes.collection.barcode.BarcodeCollectionSceneCell
import com.pelvonia.hawking.scenes.collection.barcode.BarcodeCollectionSceneCellDelegate
import com.pelvonia.hawking.util.BarcodeType
import com.pelvonia.hawking.util.disableUserInteractions
import com.pelvonia.hawking.util.enableUserInteractions
import com.pelvonia.hawking.util.permissions.Permissions
import com.pelvonia.hawking.util.permissions.permissionsGranted
import com.pelvonia.hawking.util.permissions.requestPermissions
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.viewmodels.ScanSharedViewModel
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.Values
import java.util.regex.PatternSyntaxException
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/** Scene that scans a barcode and hands the scanned text to its cell.
 */
class BarcodeCollectionScene(
    sceneDef: SceneDef,
    collectionContext: SceneCollectionContext,
    flag: Scene.Flag
) : CollectionScene(sceneDef, collectionContext, flag), BarcodeCollectionSceneCellDelegate,
    ScannerFragment.Delegate {

    /**
     * Shared at activity scope, so a scan mode already set by another screen of the same activity
     * is kept, because initializeScanner only sets it while it is null.
     */
    private val scanSharedViewModel: ScanSharedViewModel by activityViewModels()

    private lateinit var binding: SceneBarcodeCollectionBinding
    /**
     * The cell class comes from the cell definition, falling back to BarcodeCollectionSceneCell.
     * It must declare a (CollectionSceneCellDef, BarcodeCollectionSceneCellDelegate) constructor,
     * otherwise getDeclaredConstructor throws.
     */
    private lateinit var cell: BarcodeCollectionSceneCell

    /**
     * True from an accepted scan until handleSceneTransitionResult runs. It drops further scan
     * results and stops onSceneResume from restarting the camera while the cell's action is still
     * running.
     */
    private var processing: Boolean = false

    /**
     * Stays null until camera permission is granted and initializeScanner has run, which is why
     * every use is a safe call.
     */
    private var scannerFragment: ScannerFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val cellClass = collectionSceneDef.cellDef.cellClass() ?: BarcodeCollectionSceneCell::class.java
        this.cell = cellClass.getDeclaredConstructor(
            CollectionSceneCellDef::class.java,
            BarcodeCollectionSceneCellDelegate::class.java
        ).newInstance(
            collectionSceneDef.cellDef,
            this
        ) as BarcodeCollectionSceneCell

        // With permission already granted, the scanner fragment is committed here. Otherwise it is
        // committed later, when EasyPermissions calls initializeScanner after the grant.
        initializeScannerRequiringPermission()
    }

    companion object {
        @JvmStatic
        fun newInstance(
            sceneDef: SceneDef,
            context: SceneCollectionContext,
            record: Record?,
            values: Values?,
            flag: Scene.Flag
        ): BarcodeCollectionScene {
            return BarcodeCollectionScene(
                sceneDef, context, flag
            ).apply {
                // Only the record is stored, in the scene's observable record holder.
                this.record.value = record
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {

        this.binding = SceneBarcodeCollectionBinding.inflate(inflater, container, false)
        return this.binding.root
    }

    override fun onSceneResume() {
        super.onSceneResume()

        // The title is recomputed on every resume against the reference record, so it follows any
        // change made while the scene was paused.
        this.title.value = sceneDef.title(null, collectionContext.referenceRecord)

        // Resuming during an action leaves the camera stopped; handleSceneTransitionResult
        // restarts it if the scene is kept.
        if(!processing) {
            scannerFragment?.startScanning()
        }
    }

    override fun onScenePause() {
        super.onScenePause()
        scannerFragment?.stopScanning()
    }

    override fun onScanResult(result: ScanResult) {
        // The scanner can deliver several results for one code, so only the first result is
        // handled until processing is cleared.
        if (this.processing) {
            return
        }
        this.processing = true

        scannerFragment?.stopScanning()
        requireActivity().apply {
            if (cell.shouldShowProgressBar) {
                disableUserInteractions()
                binding.llLoader.setVisible(true)

            }
        }
        // The converted scan text is handed to the cell, which later calls fireEventWithRecord or
        // ignoreWithResult on this scene.
        cell.invokeAction(result.converted as String, collectionContext as BundleCollectionContext)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions lets it call the @AfterPermissionGranted(112) method once
        // every requested permission is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun initializeScannerRequiringPermission() {
        if (permissionsGranted(requireContext(), Permissions.PERMISSIONS_CAMERA)) {
            initializeScanner()
        } else {
            val rational = getString(R.string.code_scan_camera_rational)
            // 112: camera permission request code, retried by initializeScanner once granted
            requestPermissions(this, Permissions.PERMISSIONS_CAMERA, 112, rational)
        }
    }

    @AfterPermissionGranted(112)
    private fun initializeScanner() {
        // With no barcodeType property set, it defaults to qrcode.
        val barcodeType = this.sceneDef.properties.barcodeTypePropertyForKey(ScenePropertyKey.barcodeType, BarcodeTypeProperty.qrcode)!!
        // An explicit scanMode property wins. Otherwise the manual flag chooses between the two:
        // for example, no scanMode and manual=true gives manual mode, while neither property set
        // gives auto.
        val scanMode = this.sceneDef.properties.scanModePropertyForKey(ScenePropertyKey.scanMode,
            if(this.sceneDef.properties.boolPropertyForKey(ScenePropertyKey.manual, false))
                ScanModeProperty.manual
            else
                ScanModeProperty.auto
        ).getScanMode()

        if (scanSharedViewModel.mode.value == null) {
            scanSharedViewModel.setMode(scanMode)
        }

        val position = this.sceneDef.properties.cameraPositionPropertyForKey(
            ScenePropertyKey.cameraPosition
        )
        // An invalid pattern becomes null, so no converter is installed and the scanner's own
        // result is passed through.
        val regex = this.sceneDef.properties.stringPropertyForKey(ScenePropertyKey.regex)?.let {
            try {
                it.toRegex()
            } catch (e: PatternSyntaxException) {
                null
            }
        }

        val scannerFragment = ScannerFragment.newInstance(
            position.lensFacing,
            this,
            BarcodeScanner(
                barcodeType.barcodeType.formats(),
                if (barcodeType.barcodeType.contains(BarcodeType.QR)) {
                    // The button icon is the QR one whenever the configured type includes QR, even
                    // if other formats are allowed too.
                    R.drawable.button_qr_code_scan
                } else {
                    R.drawable.button_barcode_scan
                }
            ),
            if (regex != null) RegexMatchTextScanResultConverter(regex) else null,
            false
        )
        // commitNow attaches the fragment synchronously, so it is in place before the reference is
        // stored and used by the resume and pause handlers.
        childFragmentManager.beginTransaction()
            .replace(R.id.flScannerPlaceholder, scannerFragment)
            .commitNow()

        this.scannerFragment = scannerFragment
    }

    private fun fireViewEvent(actionRecord: ActionRecord, completion: (result: SceneTransition.Result) -> Unit) {
        // If the scene defines no VIEW event, completion runs at once with KEEP_CURRENT_SCENE,
        // which restarts the scanner.
        collectionSceneDef.eventDefForName(EventName.System(SystemEventName.VIEW))?.let {
            invokeAction(it.actionDef, actionRecord, null, completion)
        } ?: completion.invoke(SceneTransition.Result.KEEP_CURRENT_SCENE)
    }

    private fun handleSceneTransitionResult(
        result: SceneTransition.Result,
        cell: BarcodeCollectionSceneCell,
        cancelled: Boolean,
    ) {
        // Clearing the flag here lets new scan results through and lets later resumes start the
        // camera again.
        this.processing = false

        // For any other result the camera stays stopped, since the scene is being left or
        // replaced.
        if (result == SceneTransition.Result.KEEP_CURRENT_SCENE) {
            scannerFragment?.startScanning()
        }

        // This mirrors the check in onScanResult, so interactions are re-enabled only when they
        // were disabled.
        if (cell.shouldShowProgressBar) {
            activity?.enableUserInteractions()
            binding.llLoader.setVisible(false)

        }
    }

    /**
     * The cell produced a record, so the scene's VIEW event runs with it and its transition result
     * is handled when it completes.
     */
    override fun fireEventWithRecord(cell: BarcodeCollectionSceneCell, actionRecord: ActionRecord) {
        fireViewEvent(actionRecord) { result ->
            handleSceneTransitionResult(result, cell,false)
        }
    }

    /**
     * The cell skipped the event and supplies the transition result itself.
     */
    override fun ignoreWithResult(
        cell: BarcodeCollectionSceneCell,
        result: SceneTransition.Result,
        isCancelled: Boolean
    ) {
        handleSceneTransitionResult(result, cell, isCancelled)
    }

    override fun presentDialog(
        cell: BarcodeCollectionSceneCell,
        dialog: DialogFragment
    ) {
        // The dialog is shown on the parent fragment manager, tagged with the dialog's class name.
        dialog.show(requireFragmentManager(), dialog.javaClass.name)
    }
}
