package com.pelvonia.testing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.pelvonia.hawking.HawkingApplication
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.ApplicationSelectorActivity
import com.pelvonia.hawking.activities.BundleActivity
import com.pelvonia.hawking.activities.BundlesActivity
import com.pelvonia.hawking.activities.bundle.SceneButton
import com.pelvonia.hawking.fragments.scanner.ScanResult
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.views.ClearableEditText
import com.pelvonia.hawking.views.LoadingButton
import com.pelvonia.synkron.model.LocalId
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWebView

/** Scene tests start from a bundle of the server stand-in's application, signed in as admin. */
object ScenesHost {
    /** Signs in through the launcher as the app does, then taps the bundle's tile in BundlesActivity. */
    fun openBundle(server: ServerRule, bundleId: String = "b0000001"): BundleActivity {
        val application = RuntimeEnvironment.getApplication()
        val selector = Robolectric.buildActivity(ApplicationSelectorActivity::class.java).setup().get()
        selector.findViewById<ClearableEditText>(R.id.etApplicationUrl).setText(server.applicationUrl.replace("http://", "http://admin:admin@"))
        selector.findViewById<LoadingButton>(R.id.btnStartApplication).findViewById<View>(R.id.tvLoadingButtonLabel).performClick()
        var started: Intent? = null
        waitUntil { shadowOf(application).nextStartedActivity?.also { started = it } != null }
        val bundles = Robolectric.buildActivity(BundlesActivity::class.java, started).setup().get()
        val position = HawkingApplication.instance.applicationContainer.context!!.bundleDefs.indexOfFirst { it.id.jsonValue == bundleId }
        val tiles = bundles.findViewById<RecyclerView>(R.id.rvBundles)
        waitUntil { tiles.findViewHolderForAdapterPosition(position) != null }
        tiles.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return Robolectric.buildActivity(BundleActivity::class.java, shadowOf(bundles).nextStartedActivity).setup().get()
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun <T : View> views(view: View, type: Class<T>): List<T> =
        (if (type.isInstance(view)) listOf(type.cast(view)!!) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it), type) } } ?: emptyList())

    /** Waits for the collection scene's cell showing [text] and taps it as the user does. */
    fun tapCell(activity: BundleActivity, text: String) {
        val list = activity.visibleScene.requireView().findViewById<RecyclerView>(R.id.rvBoxCollection)
        waitUntil { cell(list, text) != null }
        click(cell(list, text)!!.findViewById(R.id.frontLayout))
    }

    fun cell(list: RecyclerView, text: String): View? = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in texts(it) }

    /** Drags the cell showing [text] to the left, as a user swipes it, and returns its revealed action buttons. */
    fun swipe(activity: BundleActivity, text: String): ViewGroup {
        val list = activity.visibleScene.requireView().findViewById<RecyclerView>(R.id.rvBoxCollection)
        waitUntil { cell(list, text) != null }
        val row = cell(list, text) as SwipeRevealLayout
        val start = SystemClock.uptimeMillis()
        val x = row.width - 5f
        fun send(action: Int, step: Int) =
            row.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10L, action, x - step * row.width / 10f, row.height / 2f, 0))
        send(MotionEvent.ACTION_DOWN, 0)
        (1..9).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, 9)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        return row.findViewById(R.id.llControls)
    }

    /** The row of the visible record scene's field labelled [label], once the scene has laid it out. */
    fun fieldRow(activity: BundleActivity, label: String): View {
        val list = activity.visibleScene.requireView().findViewById<RecyclerView>(R.id.rvFieldsCollection)
        waitUntil { cell(list, label) != null }
        return cell(list, label)!!
    }

    /** Types [text] into the text field labelled [label]. */
    fun type(activity: BundleActivity, label: String, text: String) {
        fieldRow(activity, label).findViewById<EditText>(R.id.etTextField).setText(text)
    }

    /** Taps the barcode field labelled [label] and answers the scanner it opens with [code]. */
    fun scanInto(activity: BundleActivity, label: String, code: String) {
        click(fieldRow(activity, label).findViewById(R.id.tvLabel))
        val request = shadowOf(activity).nextStartedActivityForResult
        val result = Intent().putExtra("actionName", request.intent.getStringExtra("actionName")).putExtra("scanResult", ScanResult(code, code, code))
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    /** The titles of the records the scene's collection view holds in the local database, in its order. */
    fun localTitles(scene: Scene): List<String> = scene.collectionContext.collectionView().use { view ->
        (0 until view.count()).map { view.recordAt(it).values.valueForColumnId(LocalId("c0000001"))?.stringValue ?: "" }
    }

    /** Taps the vertical bar's scene button whose definition has [label]. */
    fun tapSceneButton(activity: BundleActivity, label: String) {
        click(views(activity.findViewById(R.id.rlBundleToolbar), SceneButton::class.java).first { it.sceneButtonDef?.label == label })
    }

    /** A tap past the clicks' throttling window, then the main looper's work it posts. */
    fun click(view: View) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        view.performClick()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
    }
}

/**
 * Another client of the server stand-in: a record WebSocket session of its own, as a second
 * device signed in as [user] would hold.
 */
class ServerSession(server: ServerRule, collectionId: String, user: String = "bob") : AutoCloseable {
    private val replies = LinkedBlockingQueue<JSONObject>()
    private val client = OkHttpClient()
    private val socket: WebSocket
    private var seq = 0

    init {
        val url = server.applicationUrl + "/1"
        val basic = okhttp3.Credentials.basic(user, user)
        val endpoint = client.newCall(Request.Builder().url("$url/endpoint").header("Authorization", basic).build()).execute()
            .use { JSONObject(it.body!!.string()) }
        socket = client.newWebSocket(
            Request.Builder().url("ws://127.0.0.1:${endpoint.getInt("port")}/v1/${endpoint.getString("applicationId")}/1").build(),
            object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    replies.add(JSONObject(text))
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    replies.add(JSONObject().put("code", t.toString()))
                }
            })
        take()
        request("select", JSONObject().put("collectionId", collectionId).put("userId", user).put("password", user)
            .put("deviceId", "dserversession0000000000000").put("sort", JSONObject().put("key", "updatedAt").put("order", "descending")))
    }

    private fun take(): JSONObject = checkNotNull(replies.poll(20, TimeUnit.SECONDS)) { "no reply to $seq" }.also { check(it.getString("code") == "OK") { it.toString() } }

    /** Sends one request and returns its reply body. */
    fun request(type: String, params: JSONObject): JSONObject {
        socket.send(JSONObject().put("seq", "${++seq}").put("type", type).put("params", params).toString())
        return take().getJSONObject("body")
    }

    /** The live records of the collection whose [columnId] shows [value] (a reference shows its record's value). */
    fun records(columnId: String, value: String): List<JSONObject> =
        request("fetchNextRecords", JSONObject().put("limit", 1000)).getJSONArray("records").let { list ->
            (0 until list.length()).map { list.getJSONObject(it) }.filter { text(it, columnId) == value }
        }

    fun insert(id: String, values: JSONObject) {
        request("insertRecord", JSONObject().put("id", id).put("createdAt", NOW).put("updatedAt", NOW).put("values", values))
    }

    fun update(record: JSONObject, values: JSONObject) {
        request("updateRecord", JSONObject().put("id", record.getString("id")).put("updatedAt", NOW).put("values", values).put("hash", record.getString("hash")))
    }

    override fun close() {
        socket.close(1000, null)
        client.dispatcher.executorService.shutdown()
    }

    companion object {
        private const val NOW = "2024-06-01T00:00:00.000Z"

        fun text(value: String): JSONObject = JSONObject().put("type", "String").put("value", value)

        fun text(record: JSONObject, columnId: String): String? = record.getJSONObject("values").optJSONObject(columnId)
            ?.let { it.optJSONObject("value") ?: it }?.optString("value")
    }
}

/**
 * The device's print system, which Robolectric lacks: a page loaded into a WebView finishes loading
 * at once, and it prints through an adapter that the spooler below starts and finishes.
 */
@Implements(WebView::class)
class PrintingWebView : ShadowWebView() {
    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        performSuccessfulPageLoadClientCallbacks()
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        PrintSpooler.pages += data!!
    }

    @Implementation
    fun createPrintDocumentAdapter(name: String): PrintDocumentAdapter = object : PrintDocumentAdapter() {
        override fun onLayout(old: PrintAttributes?, new: PrintAttributes?, cancel: CancellationSignal?, callback: LayoutResultCallback?, extras: Bundle?) = Unit

        override fun onWrite(pages: Array<out PageRange>?, destination: ParcelFileDescriptor?, cancel: CancellationSignal?, callback: WriteResultCallback?) = Unit
    }
}

/** Runs each print job from start to finish, as the system's print dialog does when the user prints. */
@Implements(PrintManager::class)
class PrintSpooler {
    @Implementation
    fun print(name: String, adapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
        jobs += name
        adapter.onStart()
        adapter.onFinish()
        return null
    }

    companion object {
        val pages = mutableListOf<String>()
        val jobs = mutableListOf<String>()
    }
}
