/*
 * Starts and stops the app's Android services from the service definitions, using a stored Boolean
 * property per service id. At construction it starts each enabled service whose permissions are
 * granted and marks the others disabled. start and stop resolve a definition's type string to a
 * Service class by reflection and send it intents. Each change made through setServiceEnabled is
 * stored and then posted as a notification.
 */
package com.pelvonia.hawking.services

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.ApplicationContext
import com.pelvonia.hawking.model.ServiceDef
import com.pelvonia.hawking.util.permissions.permissionsGranted
import com.pelvonia.hawking.util.permissions.requestPermissions
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import kotlin.jvm.java
import kotlin.jvm.kotlin

/**
 * Controls running services (through intents).
 */
class ServiceManager(
    private val androidContext: Context,
    private val applicationContext: ApplicationContext
) {

    companion object {
        /**
         * Request code passed to requestPermissions, so a permission result can be matched to this
         * manager's request.
         */
        const val REQUEST_CODE_SERVICE_PERMISSION = 80
    }

    private val serviceDefs = applicationContext.applicationDef.serviceDefs

    /**
     * Runs once during construction, so a service whose permissions were revoked since it was
     * enabled is switched off, and that change is posted, before anything else uses the manager.
     */
    init {
        serviceDefs.forEach { serviceDef ->
            if (serviceDef.id.let(::isServiceEnabled)) {
                if (serviceDef.id.let(::permissionsGranted)) {
                    start(serviceDef)
                } else {
                    serviceDef.id.let { setServiceEnabled(it, false) }
                }
            }
        }
    }

    fun dispose() {
        serviceDefs.forEach(::stop)
    }

    /**
     * Starts the service only when its property does not already read true; throws
     * NoSuchElementException if no definition has this id.
     */
    fun enable(serviceId: LocalId) {
        if (!isServiceEnabled(serviceId)) {
            serviceDefs.first { it.id == serviceId }.let(::start)
        }
    }

    /**
     * Stops the service first and then stores false; throws NoSuchElementException for an unknown
     * id.
     */
    fun disable(serviceId: LocalId) {
        serviceDefs.first { it.id == serviceId }.also(::stop).id.let { id ->
            setServiceEnabled(id, false)
        }
    }

    /**
     * A missing property reads as false; a stored value that is not a Boolean makes the cast
     * throw.
     */
    fun isServiceEnabled(serviceId: LocalId): Boolean = run {
        applicationContext.propertyForKey(propertyKey(serviceId)) as Boolean? ?: false
    }

    fun setServiceEnabled(serviceId: LocalId, enabled: Boolean) {
        // The value is stored before the notification is posted, so a listener calling
        // isServiceEnabled sees the new state.
        applicationContext.setProperty(enabled, propertyKey(serviceId))

        NotificationCenter.defaultCenter.postNotification(
            Notification.Name.SERVICE_MANAGER_SERVICE_STATE_CHANGED, this, mapOf(
                Notification.ParamKey.SERVICE_MANAGER_SERVICE_ID_USER_INFO_KEY to serviceId,
                Notification.ParamKey.SERVICE_MANAGER_STATE_USER_INFO_KEY to enabled
            )
        )
    }

    fun permissionsGranted(serviceId: LocalId): Boolean {
        // An id with no definition is marked disabled and reports false.
        val serviceDef = serviceDefs.firstOrNull { it.id == serviceId } ?: run {
            setServiceEnabled(serviceId, false)
            return false
        }

        val requiredPermissions =
            getServiceInfo(serviceDef.type)?.requiredPermissions ?: return true

        // An empty permission list counts as granted without asking the system.
        return requiredPermissions.isEmpty() || permissionsGranted(
            androidContext,
            requiredPermissions
        )
    }

    fun requestPermissions(activity: Activity, serviceId: LocalId) {
        // An unknown id is marked disabled and no request is made.
        val serviceDef = serviceDefs.firstOrNull { it.id == serviceId } ?: run {
            setServiceEnabled(serviceId, false)
            return
        }

        val requiredPermissions =
            getServiceInfo(serviceDef.type)?.requiredPermissions ?: return

        // The rationale text has the service's name inserted into the string resource.
        requestPermissions(
            activity,
            requiredPermissions,
            REQUEST_CODE_SERVICE_PERMISSION,
            activity.getString(R.string.service_permission_rationale, serviceDef.name)
        )
    }

    private fun start(serviceDef: ServiceDef) {
        // A type that resolves to no Service class cannot be started, so the service is marked
        // disabled instead.
        val serviceClass = getClass(serviceDef.type) ?: run {
            setServiceEnabled(serviceDef.id, false)
            return
        }

        val intent = Intent(androidContext, serviceClass).apply {
            action = "com.pelvonia.hawking.services.actions.COMMAND_START"
            putExtra("SERVICE_ID", serviceDef.id)
        }

        // Started as a foreground service, so the platform expects the service to call
        // startForeground soon after it starts.
        ContextCompat.startForegroundService(androidContext, intent)
    }

    private fun stop(serviceDef: ServiceDef) {
        val serviceClass = getClass(serviceDef.type) ?: return
        // The intent names only the component, which is enough for stopService to find the running
        // instance.
        androidContext.stopService(Intent(androidContext, serviceClass))
    }

    /**
     * For example, an id whose string representation is "abc" is stored under "abc.enabled".
     */
    private fun propertyKey(serviceId: LocalId): String = "${serviceId.stringRepresentation}.enabled"

    private fun getClass(type: String): Class<Service>? {
        // For example, "com.pelvonia.service.Foo" maps to "com.pelvonia.hawking.services.Foo".
        // Returns null if the class is missing or is not a Service subclass.
        return type.replaceFirst("com.pelvonia.service.", "com.pelvonia.hawking.services.")
            .let { className ->
                try {
                    // The cast is not checked at runtime, so a class that is not a Service gets
                    // through here and is dropped by the isAssignableFrom test below.
                    @Suppress("UNCHECKED_CAST")
                    Class.forName(className) as Class<Service>?
                } catch (e: ClassNotFoundException) {
                    null
                }
            }?.takeIf(Service::class.java::isAssignableFrom)
    }

    private fun getServiceInfo(type: String): Service.ServiceInfo? {
        // The first nested ServiceInfo subclass of the service describes it
        val infoClass = getClass(type)?.kotlin?.nestedClasses
            ?.firstOrNull { Service.ServiceInfo::class.java.isAssignableFrom(it.java) }
            ?.java ?: return Service.ServiceInfo()

        // The nested class needs a public no-argument constructor; otherwise getConstructor
        // throws.
        return infoClass
            .getConstructor()
            .newInstance() as Service.ServiceInfo
    }
}
