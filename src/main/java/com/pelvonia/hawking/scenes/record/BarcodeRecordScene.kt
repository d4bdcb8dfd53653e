/*
 * Fills a record's barcode column from camera scans and then runs the scene's scan-barcode action.
 * Camera permission is checked at creation, and once it is granted a ScannerFragment is placed in
 * the layout. While the scene is resumed it both scans and listens for location updates. Each
 * accepted scan stops the scanner, locks the UI and turns the code into a Value: a string column
 * takes the code directly, and a reference column first looks up a matching record. The code, the
 * latest location and the current time are then written before the SCAN_BARCODE action runs. The
 * completion unlocks the UI and resumes scanning unless the scene was left. The `processing` and
 * `lastValue` fields hold state shared between the scan callback and the scene lifecycle.
 */
package com.pelvonia.hawking.scenes.record

import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.BundleCollectionContext
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SceneBarcodeRecordBinding
import com.pelvonia.hawking.fragments.ScannerFragment
import com.pelvonia.hawking.fragments.scanner.ScanMode
import com.pelvonia.hawking.fragments.scanner.ScanResult
import com.pelvonia.hawking.fragments.scanner.converters.RegexMatchTextScanResultConverter
import com.pelvonia.hawking.fragments.scanner.scanners.BarcodeScanner
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.ColumnDef
import com.pelvonia.hawking.model.EventName
import com.pelvonia.hawking.model.ScenePropertyKey
import com.pelvonia.hawking.model.SystemBindingName
import com.pelvonia.hawking.model.SystemEventName
import com.pelvonia.hawking.model.property.BarcodeTypeProperty
import com.pelvonia.hawking.model.property.ScanModeProperty
import com.pelvonia.hawking.model.property.barcodeTypePropertyForKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.cameraPositionPropertyForKey
import com.pelvonia.hawking.model.property.getScanMode
import com.pelvonia.hawking.model.property.scanModePropertyForKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.sceneTransitions.SceneTransition
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.util.BarcodeType
import com.pelvonia.hawking.util.RecordRetriever
import com.pelvonia.hawking.util.disableUserInteractions
import com.pelvonia.hawking.util.enableUserInteractions
import com.pelvonia.hawking.util.permissions.Permissions
import com.pelvonia.hawking.util.permissions.permissionsGranted
import com.pelvonia.hawking.util.permissions.requestPermissions
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.viewmodels.ScanSharedViewModel
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.QueryOperator
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.DateTimeValue
import com.pelvonia.synkron.model.value.LocationValue
import com.pelvonia.synkron.model.value.ReferenceStringValue
import com.pelvonia.synkron.model.value.ReferenceStringValueType
import com.pelvonia.synkron.model.value.StringValue
import com.pelvonia.synkron.model.value.StringValueType
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.Either
import java.util.Date
import java.util.regex.PatternSyntaxException
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements ScannerFragment.Delegate, so the scanner fragment created in initializeScanner
 * reports decoded codes to onScanResult.
 */
class BarcodeRecordScene(
    sceneDef: SceneDef,
    collectionContext: SceneCollectionContext,
    flag: Scene.Flag
) : RecordScene(sceneDef, collectionContext, flag), ScannerFragment.Delegate {

    companion object {
        /**
         * Minimum time in milliseconds between location updates, passed to requestLocationUpdates
         * together with the distance below.
         */
        private const val LOCATION_REQUEST_TIME_INTERVAL = 3000L
        /**
         * Minimum distance in metres between location updates.
         */
        private const val LOCATION_REQUEST_DISTANCE_INTERVAL = 100f

        /**
         * Creates a new instance of the barcode scene
         *
         * @param sceneDef Scene def of the scene
         * @param context Context of the collection the scene belongs to
         * @param existingRecord Existing record
         * @param newRecordValues New record values
         * @return New instance
         */
        @JvmStatic
        fun newInstance(
            sceneDef: SceneDef,
            context: SceneCollectionContext,
            existingRecord: Record?,
            newRecordValues: Values?,
            flag: Scene.Flag
        ): BarcodeRecordScene {
            // The values are assigned after construction; a null existingRecord leaves
            // record.value null, and the scene then works from newRecordValues.
            return BarcodeRecordScene(sceneDef, context, flag).apply {
                initialValues = newRecordValues
                record.value = existingRecord
            }
        }
    }

    /**
     * Scoped to the activity, so a scan mode set here is kept across scenes; initializeScanner
     * only sets it while it is still null.
     */
    private val scanSharedViewModel: ScanSharedViewModel by activityViewModels()

    private lateinit var binding: SceneBarcodeRecordBinding
    private var scannerFragment: ScannerFragment? = null
    /**
     * Last converted code that was accepted; in auto mode an identical next scan is ignored, and
     * the value is cleared on every resume that is not mid-processing.
     */
    private var lastValue: String? = null
    /**
     * True from an accepted scan until invokeAction's completion runs; while set, new scan results
     * are dropped and onSceneResume does not restart the scanner.
     */
    private var processing = false
    /**
     * Set once a scanned value has been written into the record values, cleared in
     * prepareForReuse, and read through isModified.
     */
    private var _modified = false

    /**
     * Asks for a low-power, fine-accuracy provider; getBestProvider picks from these criteria.
     */
    private val locationProviderCriteria = Criteria().apply {
        powerRequirement = Criteria.POWER_LOW
        @Suppress("DEPRECATION")
        accuracy = Criteria.ACCURACY_FINE
    }

    /**
     * Lazy because requireContext only works once the fragment is attached, which is not yet the
     * case while fields are initialised.
     */
    private val locationManager by lazy {
        requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /**
     * Null until the first fix arrives; while it is null, the location binding is left unset when
     * a barcode is stored.
     */
    private var lastKnownLocation: Location? = null

    /**
     * Only onLocationChanged does anything: it keeps the newest fix for the next scan to use.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            lastKnownLocation = location
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            // Do nothing...
        }

        override fun onProviderEnabled(provider: String) {
            // Do nothing...
        }

        override fun onProviderDisabled(provider: String) {
            // Do nothing...
        }
    }


    // Fragment lifecycle

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = SceneBarcodeRecordBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Scanner setup starts at creation, either at once or later through the permission callback
     * for request code 112.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initializeScannerRequiringPermission()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onDestroyView() {
        // Releases any pending reference lookup before the view goes away and clears the field.
        recordRetriever?.dispose()
        recordRetriever = null

        super.onDestroyView()
    }

    // Scene lifecycle
    override fun onSceneResume() {
        super.onSceneResume()

        startRequestingLocation()

        // If a scan is still being processed, the scanner stays stopped until that completion
        // decides; otherwise lastValue is reset so the same code can be accepted again after
        // returning to the scene.
        if (!processing) {
            lastValue = null
            scannerFragment?.startScanning()
        }
    }

    override fun onScenePause() {
        super.onScenePause()

        // Scanning and location are both stopped here, because the scanner is built with
        // handleLifecyclePause = false and leaves pausing to this scene.
        stopRequestingLocation()

        scannerFragment?.stopScanning()
    }

    // Permissions methods

    private fun initializeScannerRequiringPermission() {
        val context = requireContext()
        // Without the camera permission, the user is asked with a rationale; request code 112
        // matches the annotation on initializeScanner, so setup runs after the grant.
        if (permissionsGranted(context, Permissions.PERMISSIONS_CAMERA)) {
            initializeScanner()
        } else {
            val rationaleMessage = getString(R.string.code_scan_camera_rational)
            requestPermissions(
                this,
                Permissions.PERMISSIONS_CAMERA,
                112,
                rationaleMessage
            )
        }
    }

    /**
     * Also called directly when the permission is already held, so it can run from two paths.
     */
    @AfterPermissionGranted(112)
    private fun initializeScanner() {
        // The lookup falls back to qrcode when the property is absent, and the result is
        // force-unwrapped.
        val barcodeType =
            sceneDef.properties.barcodeTypePropertyForKey(
                ScenePropertyKey.barcodeType,
                BarcodeTypeProperty.qrcode
            )!!

        // Falls back to the manual property when the scan mode property is missing
        val scanMode =
            sceneDef.properties.scanModePropertyForKey(
                ScenePropertyKey.scanMode,
                if (sceneDef.properties.boolPropertyForKey(ScenePropertyKey.manual, false)) {
                    // Only used as the fallback: a true manual flag gives manual mode, and
                    // anything else, including a missing flag, gives auto.
                    ScanModeProperty.manual
                } else {
                    ScanModeProperty.auto
                }
            ).getScanMode()

        // Keeps a mode that was already chosen in the activity and only seeds it on first use.
        if (scanSharedViewModel.mode.value == null) {
            scanSharedViewModel.setMode(scanMode)
        }

        val cameraPosition =
            sceneDef.properties.cameraPositionPropertyForKey(ScenePropertyKey.cameraPosition)
                .lensFacing
        val regexPropertyValue = sceneDef.properties.stringPropertyForKey(ScenePropertyKey.regex)
        // A pattern that does not compile is treated like a missing one, so no converter is
        // attached and raw results are passed on.
        val regex = if (regexPropertyValue != null) {
            try {
                Regex(regexPropertyValue)
            } catch (e: PatternSyntaxException) {
                null
            }
        } else {
            null
        }

        val scannerFragment = ScannerFragment.newInstance(
            cameraPosition,
            this,
            scanner = BarcodeScanner(
                barcodeFormats = barcodeType.barcodeType.formats(),
                scanButtonId = if (barcodeType.barcodeType.contains(BarcodeType.QR)) {
                    // The scan button shows the QR icon when the configured barcode type includes
                    // QR, and the barcode icon otherwise.
                    R.drawable.button_qr_code_scan
                } else {
                    R.drawable.button_barcode_scan
                }
            ),
            converter = regex?.let { RegexMatchTextScanResultConverter(it) },
            handleLifecyclePause = false
        )

        // commitNow attaches the fragment synchronously, before the reference is stored and used
        // by the resume and scan callbacks.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.flScannerPlaceholder, scannerFragment)
            .commitNow()

        this.scannerFragment = scannerFragment
    }

    // Location retrieval

    private fun startRequestingLocation() {
        val context = requireContext()
        // When the location permission is missing, the user is asked with a rationale under
        // request code 114, and no updates are requested in this call.
        if (permissionsGranted(context, Permissions.PERMISSIONS_LOCATION)) {
            requestLocationUpdates()
        } else {
            val rationaleMessage = getString(R.string.read_location_rational)
            requestPermissions(
                this,
                Permissions.PERMISSIONS_LOCATION,
                114,
                rationaleMessage
            )
        }
    }

    private fun requestLocationUpdates() {
        // Only enabled providers are considered; if none fits, no updates are requested and
        // lastKnownLocation keeps its previous value.
        val bestProvider = locationManager.getBestProvider(locationProviderCriteria, true)
        if (bestProvider != null) {
            locationManager.requestLocationUpdates(
                bestProvider,
                LOCATION_REQUEST_TIME_INTERVAL,
                LOCATION_REQUEST_DISTANCE_INTERVAL,
                locationListener
            )
        }
    }

    private fun stopRequestingLocation() {
        // Detaches the listener so no fixes arrive while the scene is paused.
        locationManager.removeUpdates(locationListener)
    }

    // Barcode action

    private fun invokeAction(barcode: String, completion: (Either<Unit, SceneTransition.Result>) -> Unit) {
        // The completion receives Left when the code cannot be turned into a value, and Right with
        // the transition result otherwise. If the scene has no SCAN_BARCODE event or no barcode
        // binding, it reports KEEP_CURRENT_SCENE without touching the record values.
        val scanBarcodeTransitionDef =
            sceneDef.eventDefForName(EventName.System(SystemEventName.SCAN_BARCODE))
        val barcodeColumnDef =
            recordSceneDef().bindingDefs[BindingName.System(SystemBindingName.barcode)]

        if (scanBarcodeTransitionDef == null || barcodeColumnDef == null) {
            completion(Either.Right(SceneTransition.Result.KEEP_CURRENT_SCENE))
            return
        }

        // Prepare value based on column def.

        value(barcode, barcodeColumnDef.columnDef) { value ->
            if (value == null) {
                // A null value becomes Left, and onScanResult then shows the record-not-found
                // error.
                completion(Either.Left(Unit))
                return@value
            }

            // Update barcode value on record values.
            mutableRecordValues().setValue(value, barcodeColumnDef.columnDef.id)

            // Update location value

            recordSceneDef().bindingDefs[BindingName.System(SystemBindingName.location)]
                ?.let { locationColumnDef ->
                    lastKnownLocation?.let { location ->
                        mutableRecordValues().setValue(
                            LocationValue(
                                location.latitude.toFloat(),
                                location.longitude.toFloat()
                            ),
                            locationColumnDef.columnDef.id
                        )
                    }
                }

            // Update time value.
            recordSceneDef().bindingDefs[BindingName.System(SystemBindingName.time)]
                ?.let { timeColumnDef ->
                    mutableRecordValues().setValue(
                        DateTimeValue(Date()),
                        timeColumnDef.columnDef.id
                    )
                }

            // Update modified.
            _modified = true

            // Invoke scene transition.
            invokeAction(
                scanBarcodeTransitionDef.actionDef,
                actionRecord = Scene.ActionRecord.build(record.value),
            ) { result -> completion(Either.Right(result)) }
        }
    }

    /**
     * && short-circuits, so getValue only runs when the barcode binding exists; the values count
     * as valid once a value is stored under that binding's column id.
     */
    override fun areRecordValuesValid(): Boolean {
        return recordSceneDef().bindingDefs[BindingName.System(SystemBindingName.barcode)] != null &&
                recordValues?.valueForColumnId(
                    recordSceneDef().bindingDefs.getValue(
                        BindingName.System(SystemBindingName.barcode)
                    )!!.columnDef.id
                ) != null
    }

    /**
     * The conversion is chosen by column type. Example: a string column turns "ABC" into
     * StringValue("ABC") at once, a reference column completes after an asynchronous lookup, and
     * any other type completes with null.
     */
    private fun value(barcode: String, columnDef: ColumnDef, completion: (Value?) -> Unit) {
        when (columnDef.type) {
            is StringValueType -> {
                completion(StringValue(barcode))
                return
            }

            is ReferenceStringValueType -> {
                referenceValue(barcode, columnDef, completion)
                return
            }

            else -> {
                completion(null)
                return
            }
        }
    }

    private fun referenceValue(
        barcode: String,
        columnDef: ColumnDef,
        completion: (Value?) -> Unit
    ) {
        // Relies on a reference-typed column carrying a Reference scheme; a different scheme makes
        // this cast throw.
        val scheme =
            columnDef.scheme as com.pelvonia.synkron.model.ColumnDef.Scheme.Reference

        // Cancels an earlier lookup so only the latest scan's query can complete.
        recordRetriever?.cancel()
        recordRetriever = null

        // Queries the scheme's collection for records whose scheme column equals the scanned code.
        recordRetriever = RecordRetriever(
            collectionContext as BundleCollectionContext,
            scheme.collectionId,
            query = Query(scheme.columnId, barcode, QueryOperator.EQ)
        ) { result ->
            if (result is Either.Right) {
                // A Right result becomes a ReferenceStringValue built from the scheme's
                // collection, its column and the found data; a Left result becomes null.
                completion(
                    ReferenceStringValue(
                        scheme.collectionId,
                        scheme.columnId,
                        result.right
                    )
                )
            } else {
                completion(null)
            }
            // Cleared after completing, so onDestroyView and the next lookup do not act on a
            // finished retriever.
            recordRetriever = null
        }
    }

    // Scanner delegate

    override fun onScanResult(result: ScanResult) {
        // Results that arrive while a previous scan is still in flight are dropped.
        if (processing) {
            return
        }

        // The converted result is cast to String, whether or not a regex converter is set.
        val value = result.converted as String

        // In auto mode a repeated code is ignored. Example: "A" is scanned, the scene stays and
        // scanning restarts, and "A" is then skipped until another code or a resume clears
        // lastValue. In manual mode the same code is accepted again.
        if (value == lastValue && scannerFragment!!.mode == ScanMode.AUTO) {
            return
        }

        lastValue = value

        // Scanning stops and processing is set before the action starts, so no further results are
        // taken until the completion runs.
        scannerFragment?.stopScanning()

        processing = true

        binding.llLoader?.setVisible(true)

        requireActivity().let { activity ->
            activity.disableUserInteractions()

            // Every completion path clears processing, hides the loader and re-enables input
            // before acting on the result.
            invokeAction(value) { result ->
                // TODO: Maybe mark modal transitions before completion closure is run in order to avoid
                //  all this repeated clean-up.

                processing = false
                binding.llLoader?.setVisible(false)

                activity.enableUserInteractions()

                when (result) {
                    is Either.Left -> {
                        // On a failed conversion the scanner restarts, so the user can retry while
                        // the error is shown.
                        scannerFragment?.startScanning()

                        alertManager.presentError(
                            activity.getString(R.string.scene_action_error_title),
                            activity.getString(R.string.scene_action_error_record_not_found)
                        )
                    }
                    is Either.Right -> if (result.right == SceneTransition.Result.KEEP_CURRENT_SCENE) {
                        // Scanning only resumes when the scene stays; after any other transition
                        // the scanner is left stopped.
                        scannerFragment?.startScanning()
                    }
                }
            }
        }
    }

    // Reuse

    override fun prepareForReuse() {
        // Only the modified flag is reset here; lastValue is cleared by the next onSceneResume.
        super.prepareForReuse()
        _modified = false
    }

    /**
     * Reports whether a scanned barcode has been written since creation or the last reuse.
     */
    override val isModified: Boolean
        get() = _modified
}
