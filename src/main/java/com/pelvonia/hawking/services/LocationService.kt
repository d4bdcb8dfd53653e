/*
 * Runs as a foreground service that turns fused-provider location fixes into records. init reads
 * the update interval and the column ids of the location, time and optional user bindings; start
 * subscribes the callback at that interval; each accepted fix is written through the definition's
 * update event. The callback built in onCreate filters fixes against lastUpdate, which
 * handleLocationUpdate sets after each write, so roughly one record per interval is written. stop
 * removes the same callback instance that requestLocationUpdates registered.
 */
package com.pelvonia.hawking.services

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.location.Location
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.pelvonia.hawking.R
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.EventName
import com.pelvonia.hawking.model.ServiceDef
import com.pelvonia.hawking.model.ServicePropertyKey
import com.pelvonia.hawking.model.SystemBindingName
import com.pelvonia.hawking.model.SystemEventName
import com.pelvonia.hawking.model.property.integerValueForKey
import com.pelvonia.hawking.util.permissions.Permissions
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.value.DateTimeValue
import com.pelvonia.synkron.model.value.LocationValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.UserValue
import java.util.Date

class LocationService : Service() {
    class ServiceInfo : Service.ServiceInfo() {
        override val requiredPermissions: List<String> = Permissions.PERMISSIONS_LOCATION
    }

    companion object {
        private const val DEFAULT_INTERVAL_IN_SECONDS = 60
    }

    /**
     * Used both as the foreground notification id and as the request code of the notification's
     * PendingIntent.
     */
    override val notificationId: Int = 656768382
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback
    private lateinit var locationColumnId: LocalId
    private lateinit var timeColumnId: LocalId
    private var userColumnId: LocalId? = null
    /**
     * Update period in milliseconds; stays -1 until init runs.
     */
    private var interval: Long = -1
    /**
     * Time of the last written record; while it is null the filter compares the fix time against
     * 0.
     */
    private var lastUpdate: Date? = null

    override fun onCreate() {
        super.onCreate()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                val location = locationResult.lastLocation
                // ignore locations that arrive sooner than the configured interval after the last update
                if (location != null && (location.time - (lastUpdate?.time
                        ?: 0L)) > (interval - 1000)
                ) {
                    handleLocationUpdate(location)
                }
            }
        }
    }

    override fun init(serviceDef: ServiceDef): Boolean {
        // The interval is given in seconds and defaults to 60; 60 becomes 60000L, and multiplying
        // by a Long keeps the product out of Int range.
        this.interval = serviceDef.properties.integerValueForKey(
            ServicePropertyKey.interval,
            DEFAULT_INTERVAL_IN_SECONDS
        ) * 1000L
        // The location and time bindings are required: a missing binding or column makes init
        // return false, which the base class treats as a failed start, while the user binding
        // below may be absent.
        locationColumnId =
            (serviceDef.bindingDefs[BindingName.System(SystemBindingName.location)])?.columnDef?.id
                ?: return false
        timeColumnId =
            (serviceDef.bindingDefs[BindingName.System(SystemBindingName.time)])?.columnDef?.id
                ?: return false
        userColumnId =
            (serviceDef.bindingDefs[BindingName.System(SystemBindingName.user)])?.columnDef?.id
        return true
    }

    override fun start() {
        requestLocationUpdates()
    }

    override fun stop() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    override fun buildNotification(notificationChannelId: String): Notification {
        val activityIntent = packageManager.getLaunchIntentForPackage("com.pelvonia.hawking")!!
            .setPackage(null)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED))
        val activityPendingIntent = PendingIntent.getActivity(
            this,
            this.notificationId,
            activityIntent,
            PendingIntent.FLAG_IMMUTABLE.or(PendingIntent.FLAG_UPDATE_CURRENT)
        )
        return NotificationCompat.Builder(this, notificationChannelId)
            .setContentTitle(getString(R.string.services_location_notification_title))
            .setContentText(getString(R.string.services_location_notification_text))
            .setStyle(NotificationCompat.BigTextStyle())
            .setSmallIcon(R.drawable.notification_badge)
            .setOngoing(true)
            .setWhen(System.currentTimeMillis())
            .setContentIntent(activityPendingIntent)
            .build()
    }

    private fun handleLocationUpdate(location: Location) {
        // Nothing is written when the definition has no update event.
        serviceDef?.eventDefForName(EventName.System(SystemEventName.UPDATE))?.also { event ->
            val locationValue = LocationValue(
                location.latitude.toFloat(),
                location.longitude.toFloat(),
                location.altitude.toFloat()
            )
            val values = MutableValues().apply {
                setValue(DateTimeValue(Date()), timeColumnId)
                setValue(locationValue, locationColumnId)
                // A user value is added only when a user column is bound.
                userColumnId?.let { setValue(UserValue(context!!.user), it) }
            }
            invokeOperation(event.operationDef, values)
            // This is set after the operation runs, even if the operation was skipped or threw, so
            // the next fix is filtered against this time.
            lastUpdate = Date()
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        val locationRequest: LocationRequest =
            LocationRequest().apply {
                // Interval and fastest interval both equal the configured period; the callback's
                // filter still discards fixes that come early.
                this.interval = this@LocationService.interval
                this.fastestInterval = this@LocationService.interval
                this.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            }
        // Callbacks run on the main looper, the same thread as the base class handler.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
    }
}
