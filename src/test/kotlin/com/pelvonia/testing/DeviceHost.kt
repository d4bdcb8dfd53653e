package com.pelvonia.testing

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.VisibleRegion
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.BundleActivity
import com.pelvonia.hawking.scenes.Scene
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.apache.commons.io.FileUtils
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import platformstub.PlatformServer

/** The device jobs' way in: the device's permissions granted, then a bundle's scenes as ScenesHost reaches them. */
object DeviceHost {
    /** Starts the host with the camera, microphone, location, media and notification permissions granted. */
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        HawkingHost.start(application)
        shadowOf(application).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.POST_NOTIFICATIONS,
        )
    }

    /** Opens the items bundle and taps the scene buttons [labels] in turn, each opening the next scene. */
    fun openScene(server: ServerRule, vararg labels: String): BundleActivity =
        ScenesHost.openBundle(server).also { bundle ->
            labels.forEach { label ->
                val scene = bundle.topScene
                ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
                ScenesHost.tapSceneButton(bundle, label)
                waitUntil { bundle.topScene !== scene }
            }
        }

    /** A tap past the clicks' throttling window. */
    fun tap(view: View) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        view.performClick()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
    }

    /** A small PNG picture. */
    fun png(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /**
     * A file as another app shares it: a content Uri of the app's FileProvider for [name] holding [content] (its
     * stream is handed over directly: the host can't close a provider's file descriptors).
     */
    fun shared(name: String, content: ByteArray): Uri {
        val application = RuntimeEnvironment.getApplication()
        val file = File(application.cacheDir, name).apply { writeBytes(content) }
        val uri = FileProvider.getUriForFile(application, "com.pelvonia.hawking.provider", file)
        shadowOf(application.contentResolver).registerInputStream(uri, ByteArrayInputStream(content))
        return uri
    }

    /** What a camera app does with a capture intent: writes its [content] to the file EXTRA_OUTPUT names. */
    fun capture(intent: Intent, content: ByteArray) {
        val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!).writeBytes(content)
    }

    /**
     * Adds a record titled [title] to Items as another device would: each attachment (column id to name, type and
     * content) uploaded to the server first, then the record.
     */
    fun addRecord(server: ServerRule, title: String, attachments: Map<String, Triple<String, String, ByteArray>>) {
        val client = OkHttpClient()
        val values = JSONObject().put("c0000001", ServerSession.text(title))
        attachments.entries.forEachIndexed { index, (columnId, attachment) ->
            val (name, type, content) = attachment
            val id = "a%026d".format(900 + index)
            client.newCall(Request.Builder().url("${server.applicationUrl}/1/collections/t0000001/attachments/$id")
                .header("Authorization", Credentials.basic("bob", "bob")).header("Content-Disposition", "attachment; filename=\"$name\"")
                .put(content.toRequestBody(type.toMediaType())).build()).execute().close()
            values.put(columnId, JSONObject().put("type", "Attachment").put("id", id).put("name", name).put("contentType", type).put("size", content.size))
        }
        ServerSession(server, "t0000001").use { it.insert("r%026d".format(900), values) }
    }

    /** Taps the cell of the record titled [title] in the root list: its view scene. */
    fun BundleActivity.openRecord(title: String) {
        val list = topScene.requireView().findViewById<RecyclerView>(R.id.rvBoxCollection)
        var cell: View? = null
        waitUntil { list.layOutTall().children.firstOrNull { title in ScenesHost.texts(it) }?.also { cell = it } != null }
        val scene = topScene
        tap(cell!!.findViewById(R.id.frontLayout))
        waitUntil { topScene !== scene }
    }

    /** Restarts [server] on a copy of the stand-in's data whose application.json [patch] changed (ServerRule takes no data). */
    fun patchServer(server: ServerRule, patch: (String) -> String) {
        val data = Files.createTempDirectory("patched-application").toFile()
        FileUtils.copyDirectory(File("stubs/server/data"), data)
        File(data, "application.json").apply { writeText(patch(readText())) }
        server.server.stop()
        ReflectionHelpers.setField(server, "server", PlatformServer.start(0, data.toPath()))
        FileUtils.forceDeleteOnExit(data)
    }

    /** Lays every row of the list out, as on a very tall screen. */
    fun RecyclerView.layOutTall() = apply {
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100000, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 100000)
    }

    val BundleActivity.topScene: Scene get() = visibleScene

    /** The row of the top record scene's field with [label]. */
    fun BundleActivity.fieldRow(label: String): View {
        val list = topScene.requireView().findViewById<RecyclerView>(R.id.rvFieldsCollection).layOutTall()
        for (position in 0 until list.childCount) {
            val row = list.getChildAt(position)
            if (row.findViewById<TextView>(R.id.tvFieldLabel)?.text?.toString() == label) return row
        }
        error("no field $label among ${(0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvFieldLabel)?.text }}")
    }
}

/**
 * A GoogleMap as the map SDK would hand one over, which it can't without Google Play services: over a stand-in
 * of its delegate that shows [region] and keeps the live markers' options, the markers the app draws.
 */
class FakeMap(var region: LatLngBounds) {
    val markers = mutableMapOf<Any, MarkerOptions>()
    private val markerType = IGoogleMapDelegate::class.java.getMethod("addMarker", MarkerOptions::class.java).returnType
    private val listeners = mutableMapOf<String, Any>()
    val map = GoogleMap(stub(IGoogleMapDelegate::class.java) { method, args ->
        if (method.name.startsWith("setOn") && args[0] != null) listeners[method.name] = args[0]!!
    })

    init {
        // The SDK's factories are set up by MapsInitializer, which needs Google Play services too.
        listOf(CameraUpdateFactory::class.java, BitmapDescriptorFactory::class.java).forEach { factory ->
            factory.methods.single { Modifier.isStatic(it.modifiers) && it.parameterTypes.singleOrNull()?.isInterface == true }
                .let { it.invoke(null, stub(it.parameterTypes[0])) }
        }
    }

    /** Calls the listener the app set with the delegate's [setter], as the map does on a user's gesture. */
    fun fire(setter: String, vararg args: Any?) {
        val type = IGoogleMapDelegate::class.java.methods.first { it.name == setter }.parameterTypes[0]
        type.declaredMethods.single().invoke(listeners[setter], *args)
    }

    /**
     * A stand-in of a delegate [type]: getters give back what the app last set, the camera and visible region
     * answer from [region], and a marker's delegate removes its marker when asked to (its only plain call here).
     */
    private fun <T> stub(type: Class<T>, calls: (Method, Array<out Any?>) -> Unit = { _, _ -> }): T {
        val set = mutableListOf<Any>()
        return type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, arguments ->
            val args = arguments ?: emptyArray()
            calls(method, args)
            args.singleOrNull()?.let { set += it }
            val returns = method.returnType
            when {
                method.name == "addMarker" -> stub(returns).also { markers[it!!] = args[0] as MarkerOptions }
                type == markerType && returns == Void.TYPE && args.isEmpty() -> markers.remove(proxy).let { null }
                method.name == "equals" || returns == java.lang.Boolean.TYPE && args.size == 1 -> proxy === args[0]
                method.name == "hashCode" -> System.identityHashCode(proxy)
                method.name == "toString" -> type.name
                returns == CameraPosition::class.java -> CameraPosition(region.center, 12f, 0f, 0f)
                returns == VisibleRegion::class.java -> region.run {
                    VisibleRegion(southwest, LatLng(southwest.latitude, northeast.longitude), LatLng(northeast.latitude, southwest.longitude), northeast, this)
                }
                returns.isInterface -> set.lastOrNull { returns.isInstance(it) } ?: stub(returns)
                returns.isPrimitive -> ReflectionHelpers.defaultValueForType(returns.name)
                else -> null
            }
        })
    }
}
