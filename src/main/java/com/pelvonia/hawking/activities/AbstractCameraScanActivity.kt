/*
 * Hosts a camera scan screen that shows a preview fragment supplied by a subclass, but only once
 * camera permission is held. onCreate inflates the layout, reads intent extras into fields and the
 * shared view model, wires the dismiss button and the top inset, and then checks permission last.
 * If permission is missing, it is requested with code 112. EasyPermissions sends the result to
 * onPermissionsGranted, which builds the scanner, or to onPermissionsDenied, which shows a
 * camera-unavailable message instead of the preview.
 */
package com.pelvonia.hawking.activities

import android.os.Bundle
import androidx.activity.viewModels
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ActivityAbstractCameraScanBinding
import com.pelvonia.hawking.fragments.scanner.AbstractCameraPreviewFragment
import com.pelvonia.hawking.fragments.scanner.ScanMode
import com.pelvonia.hawking.util.setMarginTop
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.permissions.Permissions
import com.pelvonia.hawking.util.permissions.permissionsGranted
import com.pelvonia.hawking.util.permissions.requestPermissions
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.hawking.viewmodels.ScanSharedViewModel
import pub.devrel.easypermissions.EasyPermissions

abstract class AbstractCameraScanActivity : HawkingActivity(), EasyPermissions.PermissionCallbacks {

    companion object {
        const val REQUEST_CODE_SCAN = 99

        const val EXTRA_ACTION_NAME = "actionName"
        const val EXTRA_LENS_FACING = "lensFacing"
        const val EXTRA_MODE = "mode"

        /**
         * Uses the same key as EXTRA_ACTION_NAME, so the outgoing action name can be read with the
         * same string.
         */
        const val EXTRA_OUT_ACTION_NAME = "actionName"
        const val EXTRA_OUT_SCAN_RESULT = "scanResult"
    }

    /** Activity Parameter - For result broadcast */
    protected var actionName: String? = null

    /** Activity Parameter - Camera lens facing */
    protected var lensFacing: Int = 1

    override fun lightStatusBar(): Boolean = false

    private lateinit var binding: ActivityAbstractCameraScanBinding

    private var cameraPreviewFragment: AbstractCameraPreviewFragment? = null

    private val scanSharedViewModel: ScanSharedViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAbstractCameraScanBinding.inflate(layoutInflater)
        setContentView(binding.root)

        fetchArguments()
        setupUI()
        setUpObserver()

        // Runs after setContentView because initializeScanner places the fragment into a container
        // of the inflated layout.
        initializeScannerRequiringPermission()
    }

    private fun setupUI() {
        binding.ivDismiss.setSingleClickListener {
            onBackPressed()
        }
    }

    private fun setUpObserver() {
        hawkingActivityBaseViewModel.systemWindowInsetTop.observe(this) {
            // Keeps the dismiss button below the system inset; for example, an inset of 24px plus
            // a 16px dimension gives a 40px top margin.
            binding.ivDismiss.setMarginTop(it + resources.getDimensionPixelSize(R.dimen.button_dismiss_margin_top))
        }
    }

    protected open fun fetchArguments() {
        actionName = getActivityParam(EXTRA_ACTION_NAME)
        // A missing lens extra falls back to 1, the same as the field's initial value.
        lensFacing = getActivityParam<Int>(EXTRA_LENS_FACING) ?: 1

        // The view model survives activity recreation, so a mode already stored there is kept
        // rather than reset from the intent; a missing extra gives AUTO.
        if (scanSharedViewModel.mode.value == null) {
            scanSharedViewModel.setMode(getActivityParam<ScanMode>(EXTRA_MODE) ?: ScanMode.AUTO)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // 112: camera permission request
        if (requestCode == 112) {
            displayCameraAccessUnavailable()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // True only when every camera permission appears in the granted list, so a partial grant
        // under code 112 does not start the scanner.
        val permissionGranted = Permissions.PERMISSIONS_CAMERA.all { perms.contains(it) }
        if (requestCode == 112 && permissionGranted) {
            initializeScanner()
        }
    }

    private fun displayCameraAccessUnavailable() {
        binding.tvCameraAccessUnavailable.setVisible(true)
        binding.flCameraPreviewPlaceholder.setVisible(false)
    }

    private fun initializeScannerRequiringPermission() {
        if (permissionsGranted(this, Permissions.PERMISSIONS_CAMERA)) {
            // Already have permission, do the thing
            initializeScanner()
        } else {
            // Do not have permissions, request them now
            requestPermissions(
                this, Permissions.PERMISSIONS_CAMERA,
                112, getString(R.string.code_scan_camera_rational)
            )
        }
    }

    private fun initializeScanner() {
        val fragment = createCameraPreviewFragment()

        // replace removes any fragment already in the placeholder, and commitNow attaches the new
        // one synchronously before it is stored in cameraPreviewFragment.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.flCameraPreviewPlaceholder, fragment)
            .commitNow()

        cameraPreviewFragment = fragment
    }

    /**
     * Create and initialize the desired [AbstractCameraPreviewFragment].
     *
     * @return [AbstractCameraPreviewFragment]
     */
    abstract fun createCameraPreviewFragment(): AbstractCameraPreviewFragment

}
