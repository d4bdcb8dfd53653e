/*
 * Base for the app's foreground services. onStartCommand looks up the requested service
 * definition, checks its permissions and the subclass's init, then opens a collection context,
 * shows the notification, calls start and records the service as enabled, or otherwise stops and
 * records it as disabled. Subclasses supply init, start, stop, buildNotification and
 * notificationId, and push data back through invokeOperation, which runs a sync operation against
 * the context. onDestroy calls stop before disposing the context.
 */
package com.pelvonia.hawking.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import com.google.common.base.Preconditions
import com.pelvonia.hawking.HawkingApplication
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.CollectionContext
import com.pelvonia.hawking.context.ServiceCollectionContext
import com.pelvonia.hawking.model.OperationDef
import com.pelvonia.hawking.model.ServiceDef
import com.pelvonia.hawking.operations.SyncOperation
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.hawking.ApplicationContainer

abstract class Service : android.app.Service() {
    companion object {
        private const val TAG = "Service"
        const val COMMAND_START = "com.pelvonia.hawking.services.actions.COMMAND_START"
        const val EXTRA_SERVICE_ID = "SERVICE_ID"
    }

    protected var serviceDef: ServiceDef? = null
    protected var context: ServiceCollectionContext? = null
    /**
     * Main-thread handler used for the delayed disable check in invokeOperation.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var notificationManager: NotificationManager
    private val notificationChannelId: String by lazy { getString(R.string.services_notification_channel_id) }
    protected abstract val notificationId: Int
    private val appContainer: ApplicationContainer by lazy { HawkingApplication.instance.applicationContainer }

    override fun onCreate() {
        super.onCreate()

        // Re-creating a channel with an existing id does not duplicate it, so running this on
        // every create is allowed.
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannelName = getString(R.string.services_notification_channel_name)
        val notificationChannel = NotificationChannel(
            notificationChannelId,
            notificationChannelName,
            NotificationManager.IMPORTANCE_LOW
        )
        notificationManager.createNotificationChannel(notificationChannel)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val serviceManager = appContainer.serviceManager!!

        // The id is read before the action check so that a failed or non-start intent can still
        // mark that service disabled.
        val requestedService = intent?.getParcelableExtra<LocalId>(EXTRA_SERVICE_ID)
        // Any other action, including the null intent a sticky restart delivers, falls through to
        // stopping the service.
        if (intent?.action == COMMAND_START) {
            Preconditions.checkArgument(
                requestedService != null,
                "Starting a service should always have EXTRA_SERVICE_ID"
            )

            serviceDef = (appContainer.context?.applicationDef?.serviceDefs?.find { it.id == requestedService })
            val permGranted = appContainer.serviceManager!!.permissionsGranted(requestedService!!)
            // init runs only when a definition was found; a null definition yields null, which the
            // comparison with true turns into false.
            val initialized = serviceDef?.let { init(it) } == true
            if (serviceDef != null && permGranted && initialized) {
                // A context left over from an earlier start command is disposed before a new one
                // replaces it.
                context?.dispose()
                context = ServiceCollectionContext(appContainer.context!!, serviceDef!!.collectionDef)
                // The foreground notification goes up before start begins the subclass's work.
                startForeground(notificationId, buildNotification(notificationChannelId))
                start()
                serviceManager.setServiceEnabled(requestedService, true)
                return START_STICKY
            }
        }
        // Every failed check ends here: the service leaves the foreground, stops itself and is
        // flagged disabled, and START_NOT_STICKY keeps the system from restarting it.
        stopForeground(true)
        stopSelf()
        if (requestedService != null) {
            serviceManager.setServiceEnabled(requestedService, false)
        }
        return START_NOT_STICKY
    }

    protected abstract fun init(serviceDef: ServiceDef): Boolean
    protected abstract fun start()
    protected abstract fun stop()
    protected abstract fun buildNotification(notificationChannelId: String): Notification

    override fun onDestroy() {
        // stop runs first, while the context and definition set up at start are still in place.
        stop()
        serviceDef = null
        context?.dispose()
        context = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Runs the operation synchronously with the given values; operations that are not
     * SyncOperation are skipped, and exceptions are only logged.
     */
    protected fun invokeOperation(operationDef: OperationDef, values: Values) {
        if (context == null || context!!.applicationContext.isDisposed) {
            return
        }

        val operation = operationDef.createOperation() as? SyncOperation ?: return
        // This is captured before execution: the delayed check is scheduled only if the context
        // already had too many error records, and it disables the service only if that still holds
        // one second later.
        val hadTooManyRecordsWithError = context!!.hasTooManyRecordsWithError
        try {
            operation.executeSync(context as CollectionContext, null, values, applicationContext, null) { }
        } catch (ex: Exception) {
            Log.d(TAG, "${this::class.simpleName}: ${ex.localizedMessage}", ex)
        }
        if (hadTooManyRecordsWithError) {
            // disable service if too many records with error
            handler.postDelayed({
                if (context?.hasTooManyRecordsWithError == true) {
                    appContainer.serviceManager!!.disable(serviceDef!!.id)
                }
            }, 1000)
        }
    }

    open class ServiceInfo {
        open val requiredPermissions: List<String> = emptyList()
    }
}
