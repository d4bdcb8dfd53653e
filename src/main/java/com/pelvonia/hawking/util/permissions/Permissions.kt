package com.pelvonia.hawking.util.permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.fragment.app.Fragment
import pub.devrel.easypermissions.EasyPermissions

/**
 * The runtime permissions each feature asks for.
 */
object Permissions {
    val PERMISSIONS_CAMERA = mutableListOf(Manifest.permission.CAMERA)

    val PERMISSIONS_LOCATION = mutableListOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    val PERMISSIONS_NOTIFICATIONS = mutableListOf(Manifest.permission.POST_NOTIFICATIONS)

    val PERMISSIONS_RECORD_AUDIO = mutableListOf(Manifest.permission.RECORD_AUDIO)

    val PERMISSIONS_RECORD_VIDEO = mutableListOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /**
     * Up to API 28 the camera app writes its output to shared storage.
     */
    val PERMISSIONS_TAKE_PICTURE =
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
            mutableListOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        else
            mutableListOf(Manifest.permission.CAMERA)

    /**
     * From API 33 reading shared images and videos needs the media permissions.
     */
    val PERMISSIONS_STORAGE =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            mutableListOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        else
            mutableListOf(Manifest.permission.READ_EXTERNAL_STORAGE)
}

fun permissionsGranted(context: Context, permissions: List<String>): Boolean =
    EasyPermissions.hasPermissions(context, *permissions.toTypedArray())

/**
 * The result comes back to the activity's onRequestPermissionsResult with [requestCode].
 */
fun requestPermissions(activity: Activity, permissions: List<String>, requestCode: Int, rationale: String) =
    EasyPermissions.requestPermissions(activity, rationale, requestCode, *permissions.toTypedArray())

/**
 * The result comes back to the fragment's onRequestPermissionsResult with [requestCode].
 */
fun requestPermissions(fragment: Fragment, permissions: List<String>, requestCode: Int, rationale: String) =
    EasyPermissions.requestPermissions(fragment, rationale, requestCode, *permissions.toTypedArray())
