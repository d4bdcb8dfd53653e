/*
 * Runs a camera-scanning screen that returns one scan result to whatever started it. Both
 * `presentForResult` overloads build the same intent through `buildIntent` and launch it with
 * REQUEST_CODE_SCAN, putting the mode, action name, lens facing, scanner and optional converter
 * into the extras. `fetchArguments` reads the scanner and converter back out.
 * `createCameraPreviewFragment` reads the lateinit `scanner`, so it depends on `fetchArguments`
 * having run first. It then passes the scanner, converter, lens facing and this activity as the
 * delegate to a `ScannerFragment`. `onScanResult` puts the result and action name into the result
 * intent, sets RESULT_OK and finishes the activity.
 */
package com.pelvonia.hawking.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.camera.core.CameraSelector
import androidx.fragment.app.Fragment
import com.pelvonia.hawking.fragments.ScannerFragment
import com.pelvonia.hawking.fragments.scanner.AbstractCameraPreviewFragment
import com.pelvonia.hawking.fragments.scanner.ScanMode
import com.pelvonia.hawking.fragments.scanner.ScanResult
import com.pelvonia.hawking.fragments.scanner.converters.ScanResultConverter
import com.pelvonia.hawking.fragments.scanner.scanners.Scanner

class ScannerActivity : AbstractCameraScanActivity(), ScannerFragment.Delegate {

    companion object {
        /**
         * This overload defaults the mode to AUTO, while the Fragment overload requires an
         * explicit mode. Either way, the result comes back to the caller's onActivityResult with
         * REQUEST_CODE_SCAN.
         */
        fun presentForResult(activity: Activity,
                             mode: ScanMode = ScanMode.AUTO,
                             actionName: String? = null,
                             lensFacing: Int = CameraSelector.LENS_FACING_BACK,
                             scanner: Scanner,
                             converter: ScanResultConverter? = null) {
            activity.startActivityForResult(buildIntent(activity,
                mode,
                actionName,
                lensFacing,
                scanner,
                converter), AbstractCameraScanActivity.REQUEST_CODE_SCAN)
        }

        fun presentForResult(fragment: Fragment,
                             mode: ScanMode,
                             actionName: String? = null,
                             lensFacing: Int = CameraSelector.LENS_FACING_BACK,
                             scanner: Scanner,
                             converter: ScanResultConverter? = null) {
            // `requireContext` throws if the fragment is not attached, so this overload can only
            // be called while the fragment is attached.
            fragment.startActivityForResult(buildIntent(fragment.requireContext(),
                mode,
                actionName,
                lensFacing,
                scanner,
                converter), AbstractCameraScanActivity.REQUEST_CODE_SCAN)
        }

        private fun buildIntent(context: Context,
                                mode: ScanMode,
                                actionName: String?,
                                lensFacing: Int,
                                scanner: Scanner,
                                converter: ScanResultConverter?): Intent {
            val intent = Intent(context, ScannerActivity::class.java)
            intent.putExtra("mode", mode)
            intent.putExtra("actionName", actionName)
            intent.putExtra(EXTRA_SCANNER, scanner)
            intent.putExtra(EXTRA_CONVERTER, converter)
            intent.putExtra("lensFacing", lensFacing)
            return intent
        }

        private const val EXTRA_SCANNER = "scanner"
        private const val EXTRA_CONVERTER = "converter"
    }

    private lateinit var scanner: Scanner
    private var converter: ScanResultConverter? = null

    override fun fetchArguments() {
        super.fetchArguments()
        // If the scanner extra is missing, this fails at once with IllegalStateException. The
        // converter, by contrast, may legitimately be null.
        scanner = getActivityParam(EXTRA_SCANNER) as Scanner? ?: throw IllegalStateException(
            "Scanner is missing")
        converter = getActivityParam(EXTRA_CONVERTER) as ScanResultConverter?
    }

    override fun createCameraPreviewFragment(): AbstractCameraPreviewFragment {
        return ScannerFragment.newInstance(lensFacing, this, scanner, converter)
    }

    override fun onScanResult(result: ScanResult) {
        val bundle = Bundle()
        bundle.putSerializable("scanResult", result)
        val actionName = this.actionName
        // The action name is echoed back only when one was supplied at launch, so receivers must
        // treat the "actionName" extra as optional.
        if (actionName != null) bundle.putString("actionName", actionName)
        val intent = Intent()
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
        finish()
    }
}
