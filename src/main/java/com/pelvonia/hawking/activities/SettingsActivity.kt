/*
 * Shows the app's settings as a sectioned list in a RecyclerView and keeps it in step with
 * service, version and sync state. buildSettingsList creates fresh items for every section, and
 * the adapter's data is replaced wholesale when a service changes state or a permission is denied.
 * The update row is instead patched in place, found through its fixed id. Manual sync is started
 * from the list and its state is shown in a masked panel whose views setSyncState sets, while back
 * navigation stays blocked until that state returns to NONE. Notification observers are paired by
 * lifecycle: the service-state observer lives from onCreate to onDestroy and the version observer
 * from onResume to onPause.
 */
package com.pelvonia.hawking.activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.common.base.Preconditions
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.settings.ChevronSettingsItem
import com.pelvonia.hawking.activities.settings.LabelSettingsItem
import com.pelvonia.hawking.activities.settings.SettingsAdapter
import com.pelvonia.hawking.activities.settings.SettingsItem
import com.pelvonia.hawking.activities.settings.TitleSettingsItem
import com.pelvonia.hawking.activities.settings.ToggleSettingItem
import com.pelvonia.hawking.application.APPLICATION_ID_USER_INFO_KEY
import com.pelvonia.hawking.application.ApplicationManager
import com.pelvonia.hawking.application.NEW_VERSION_AVAILABLE
import com.pelvonia.hawking.context.ApplicationContext
import com.pelvonia.hawking.databinding.ActivitySettingsBinding
import com.pelvonia.hawking.services.SERVICE_MANAGER_SERVICE_STATE_CHANGED
import com.pelvonia.hawking.services.ServiceManager
import com.pelvonia.hawking.util.disableUserInteractions
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.hawking.viewmodels.SettingsActivityViewModel
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import kotlinx.coroutines.launch
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements the EasyPermissions callbacks so that a permission result forwarded from
 * onRequestPermissionsResult reaches onPermissionsGranted or onPermissionsDenied here.
 */
class SettingsActivity : ApplicationAwareHawkingActivity(), EasyPermissions.PermissionCallbacks {

    // + UI & Adapter Stuff
    private val settingsAdapter = SettingsAdapter(this)
    /**
     * Scoped to this activity with viewModels(), so sync state and the version-check flag live in
     * the ViewModel rather than in this activity instance.
     */
    internal val viewModel: SettingsActivityViewModel by viewModels()
    private lateinit var binding: ActivitySettingsBinding
    /**
     * Remembers whether the rotation is running, so setSyncIconAnimating can skip repeated
     * requests instead of restarting or clearing the animation.
     */
    private var syncIconAnimating = false
    private var background = false;
    /**
     * Reads the view model's current value on each access. onBackPressed uses it to decide whether
     * leaving is allowed.
     */
    private val syncState: SettingsActivityViewModel.SyncState get() = viewModel.syncState.value
    // - UI & Adapter Stuff
    // + Dependencies
    private lateinit var serviceManager: ServiceManager
    /**
     * The app-level ApplicationContext from applicationContainer, not an Android Context; it
     * supplies the application definition, metadata and credential used to build the list.
     */
    private lateinit var applicationContext: ApplicationContext
    private lateinit var applicationManager: ApplicationManager
    // - Dependencies
    // + Observers
    private lateinit var versionObserver: NotificationCenter.Observer
    /**
     * Nullable because it is only assigned at the end of onCreate; onDestroy removes it.
     */
    private var serviceManagerServiceStateObserver: NotificationCenter.Observer? = null
    // - Observers
    private var serviceIdRequestingPermission: LocalId? = null

    // + Setup
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // These must be assigned before buildSettingsList runs below, because that builder reads
        // applicationContext, applicationManager and serviceManager; the !! throws if the
        // container has no context or service manager yet.
        applicationManager = applicationContainer.applicationManager
        applicationContext = applicationContainer.context!!
        serviceManager = applicationContainer.serviceManager!!

        with(binding) {
            recyclerViewSettings.setLayoutManager(LinearLayoutManager(recyclerViewSettings.context))
            recyclerViewSettings.adapter = settingsAdapter
            // Dismiss goes through onBackPressed, so during a sync it is ignored just like the
            // system back button.
            ivDismiss.setSingleClickListener {
                onBackPressed()
            }
            settingsAdapter.setData(buildSettingsList())

            // Used both as Cancel while syncing and as Close after finishing or failing: cleanup
            // runs first, then the state is reset to NONE, which fades the panel out through
            // setSyncState.
            btSyncCancelButton.setSingleClickListener {
                cleanupManualSync()
                viewModel.updateSyncState(SettingsActivityViewModel.SyncState.NONE)
            }

        }

        // Each of these launches a coroutine that collects only while the activity is at least
        // STARTED.
        setupUpdateNewVersionObserver()
        setupSyncStateObserver()
        setupManualSynchronizerEventEventObserver()

        binding.llManualSyncInfo.isEnabled = false

        val notificationCenter = NotificationCenter.defaultCenter
        // Listens only to notifications posted by this serviceManager and rebuilds every item, so
        // each toggle re-reads isServiceEnabled after a service is enabled or disabled.
        serviceManagerServiceStateObserver = notificationCenter.addObserver(
            Notification.Name.SERVICE_MANAGER_SERVICE_STATE_CHANGED,
            serviceManager,
            { _ ->
                settingsAdapter.setData(buildSettingsList())
            }
        )
    }

    /**
     * Removes the observer added in onCreate; the !! relies on onCreate having reached its last
     * step.
     */
    override fun onDestroy() {
        super.onDestroy()
        val notificationCenter = NotificationCenter.defaultCenter
        notificationCenter.removeObserver(serviceManagerServiceStateObserver!!)
    }

    /**
     * Registered on every resume and removed in onPause, so there is at most one registration and
     * none while the activity is paused.
     */
    override fun onResume() {
        super.onResume()
        val notificationCenter = NotificationCenter.defaultCenter
        versionObserver = notificationCenter.addObserver(
            Notification.Name.NEW_VERSION_AVAILABLE,
            applicationManager,
            NewVersionAvailableNotificationHandler(this),
        )
    }
    // - Setup

    override fun lightStatusBar(): Boolean = false

    /**
     * Forwards the result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Only notifications about this app's own id refresh the update row; others are ignored. A
     * missing params map or a value that is not a GlobalId throws here.
     */
    internal fun newVersionAvailableNotification(notification: Notification) {
        val applicationId = notification.params!![Notification.ParamKey.APPLICATION_ID_USER_INFO_KEY] as GlobalId
        if (applicationId == applicationContext.applicationMetadata.id) {
            updateVersionStatusItem()
        }
    }

    /**
     * Finds the row by SETTINGS_UPDATE_ITEM_ID, copies fresh text, loading and enabled state into
     * that same item, and rebinds only that position. An empty adapter is skipped.
     */
    internal fun updateVersionStatusItem() {
        if (settingsAdapter.items.isNotEmpty()) {
            val index = settingsAdapter
                .items
                .indexOfFirst { settingsItem -> settingsItem.id == SETTINGS_UPDATE_ITEM_ID }
            val updateItem = settingsAdapter.items[index] as LabelSettingsItem
            val updateItemData = buildUpdateItemData()
            updateItem.detailText = updateItemData.detailText
            updateItem.loading = updateItemData.loading
            updateItem.detailControlEnabled = updateItemData.detailControlEnabled
            settingsAdapter.notifyItemChanged(index)
        }
    }

    /**
     * Taps are ignored while a check is in progress. If a newer version is known, the user is
     * asked to reload. Otherwise the view model's updateToNewVersion runs and the row is
     * refreshed, so its loading flag shows the view model's isCheckingNewVersionInProgress.
     */
    private fun updateToNewVersion() {
        if (viewModel.isCheckingNewVersionInProgress) {
            return
        }

        if (isNewVersionAvailable()) {
            updateApplicationWithAlert()
        } else {
            viewModel.updateToNewVersion()
            updateVersionStatusItem()
        }
    }

    /**
     * Removes the observer added in onResume before the superclass pauses.
     */
    override fun onPause() {
        val notificationCenter = NotificationCenter.defaultCenter
        notificationCenter.removeObserver(versionObserver)
        super.onPause()
    }

    /**
     * The reload only runs from the alert's callback, after the user accepts it.
     */
    internal fun updateApplicationWithAlert() {
        alertManager.presentApplicationNewVersion {
            reloadApplication()
        }
    }
    private fun reloadApplication() {
        // Interactions are disabled first so no other row can be tapped while the reload is under
        // way.
        disableUserInteractions()
        applicationContainer.reloadApplicationWithBundlesActivity(this)
    }
    /**
     * Asks for confirmation. Only OK reloads, passing true as the extra argument; Cancel does
     * nothing.
     */
    private fun purgeApplication() {
        val title = getString(R.string.purge_application)
        val message = getString(R.string.purge_application_message)
        val cancel = getString(R.string.purge_application_cancel)
        val submit = getString(R.string.purge_application_purge)
        alertManager.presentQuestionDialog(
            title, message,
            submit, cancel,
            object : AlertManager.QuestionInteractionListener {
                override fun onOkPressed() {
                    disableUserInteractions()
                    applicationContainer.reloadApplicationWithBundlesActivity(this@SettingsActivity, true)
                }
                override fun onCancelPressed() = Unit
            }
        )
    }

    // + Settings List
    private fun buildSettingsList(): List<SettingsItem> {
        // Section order: application, user, services (only if any are defined), manual sync,
        // purge, then version and license.
        val list = mutableListOf<SettingsItem>()
        // + Plate
        val applicationDescription = applicationContext.applicationDef.description
        // If the application has a description, the name row becomes a chevron that opens it in
        // DescriptionActivity; otherwise it is a plain label.
        val applicationNameItem =
            if (applicationDescription != null) {
                ChevronSettingsItem(
                    getString(R.string.settings_name),
                    applicationContext.applicationDef.displayName,
                    {
                        DescriptionActivity.present(this, getString(R.string.application_description), applicationDescription)
                    }
                )
            } else {
                LabelSettingsItem(
                    getString(R.string.settings_name),
                    applicationContext.applicationDef.displayName,
                )
            }

        val applicationVersionDescription = applicationContext.applicationDef.versionDescription
        val versionString = applicationContext.applicationDef.version.toString()
        // Same choice as the name row: a chevron to the version description when one exists,
        // otherwise a label with the version string.
        val applicationVersionItem =
            if (applicationVersionDescription != null) {
                ChevronSettingsItem(
                    getString(R.string.settings_version),
                    versionString,
                    {
                        DescriptionActivity.present(this, getString(R.string.application_version_description), applicationVersionDescription)
                    }
                )
            } else {
                LabelSettingsItem(
                    getString(R.string.settings_version),
                    versionString,
                )
            }

            // The update row is built by settingsUpdateItem so it carries the id that
            // updateVersionStatusItem looks up later.
            val plateSettings = buildSettingsSection(
                TitleSettingsItem(getString(R.string.settings_plate)),
                applicationNameItem,
                applicationVersionItem,
                settingsUpdateItem(),
            )

        list.addAll(plateSettings)
        // -
        // + User
        val userSettingItems = mutableListOf<SettingsItem>(
                LabelSettingsItem(
                    getString(R.string.settings_name),
                    applicationContext.credential!!.user.name
                ),
            )

        // The change-password row appears only when single sign-on is off.
        if (!applicationContext.applicationMetadata.singleSignOnEnabled) {
            userSettingItems.add(
                ChevronSettingsItem(
                    getString(R.string.settings_change_password),
                    onClick = {
                        ChangePasswordActivity.present(this)
                    }
                )
            )
        }
            // Logout is always offered and asks for confirmation in a dialog; only the positive
            // button logs out.
            userSettingItems.add(
                LabelSettingsItem(
                    getString(R.string.logout),
                    onClick = {
                        AlertDialog.Builder(this)
                            .setTitle(getString(R.string.logout_confirm_message))
                            .setPositiveButton(getString(R.string.dialog_button_logout),
                                (DialogInterface.OnClickListener { dialog, button ->
                                    disableUserInteractions()
                                    // User interactions are disabled before logout so nothing else
                                    // can be tapped while it proceeds.
                                    applicationContainer.logout(this)
                                    dialog.dismiss()
                                }))
                            .setNegativeButton(getString(R.string.dialog_button_cancel),
                                (DialogInterface.OnClickListener { dialog, button ->
                                    dialog.dismiss()
                                }))
                            .show()
                    })
            )

            val userSettings = buildSettingsSection(
                TitleSettingsItem(getString(R.string.settings_user)),
                *userSettingItems.toTypedArray(),
            )

        list.addAll(userSettings)
        // -
        // + Services
        if (applicationContext.applicationDef.serviceDefs.isNotEmpty()) {
            // This local value shadows the field; the toggle lambda below reaches the field
            // explicitly through this@SettingsActivity.
            val serviceManager = applicationContainer.serviceManager!!
            val serviceSettingItems = applicationContext.applicationDef.serviceDefs.map { serviceDef ->
                val serviceId = serviceDef.id
                val serviceTitle = serviceDef.name
                val serviceEnabled = serviceManager.isServiceEnabled(serviceId)
                // The initial switch state is read when the list is built. Turning a service on
                // goes through the permission check; turning it off disables it straight away.
                ToggleSettingItem(
                    serviceTitle,
                    serviceEnabled,
                    { enabled ->
                        if (enabled) {
                            startServiceRequiringPermissions(serviceId)
                        } else {
                            this@SettingsActivity.serviceManager.disable(serviceId)
                        }
                    },
                )
            }

            val serviceSettings = buildSettingsSection(
                TitleSettingsItem(getString(R.string.settings_services)),
                *serviceSettingItems.toTypedArray(),
            )

            list.addAll(serviceSettings)
        }
        // -
        // + ManualSyncStuffs
        // + Normal Sync Now
        list.addAll(buildSettingsSection(
            TitleSettingsItem(getString(R.string.settings_manual_sync)),
            LabelSettingsItem(
                getString(R.string.settings_sync_now),
                onClick = {
                    startManualSync()
                })
            )
        )

        // - Normal Sync Now
        // - ManualSyncStuffs
        // + Purge Application
        list.addAll(buildSettingsSection(
            TitleSettingsItem(getString(R.string.settings_detail)),
            LabelSettingsItem(
                getString(R.string.settings_purge),
                onClick = {
                    purgeApplication()
                })
            ))
        // - Purge Application
        // + Version
        list.addAll(buildSettingsSection(
            TitleSettingsItem(getString(R.string.settings_platio)),
            LabelSettingsItem(
                getString(R.string.settings_version),
                "3.5.12.5202",
            ),
            ChevronSettingsItem(
                getString(R.string.settings_license),
                onClick = {
                    LicenseActivity.present(this)
                }
            ))
        )
        // - Version

        return list
    }

    /**
     * Keeps the screen on during the sync; the flag is cleared only by cleanupManualSync.
     */
    private fun startManualSync(){
        viewModel.startManualSync()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    /**
     * Counterpart to startManualSync: it asks the view model to clean up and drops the
     * keep-screen-on flag.
     */
    internal fun cleanupManualSync(){
        viewModel.cleanupManualSync()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    }

    /**
     * Preconditions.checkArgument throws IllegalArgumentException when no items are passed. The
     * result is the title followed by the items, and each passed item has its roundedBorderFlag
     * overwritten.
     */
    private fun buildSettingsSection(titleItem: TitleSettingsItem, vararg items: SettingsItem): List<SettingsItem> {
        Preconditions.checkArgument(items.isNotEmpty(), "settingsItems should be at least one item.")
        val result = mutableListOf<SettingsItem>(
            titleItem,
        )
        // Flag bit 1 marks the first item of a section, bit 2 the last one
        items.forEachIndexed { index, item ->
            var roundedBorderFlag = 0
            val isFirst = index == 0
            if (isFirst) {
                roundedBorderFlag = 1
            }
            // Worked example: with three items the flags become 1, 0 and 2. A single item is both
            // first and last, so it gets 1 or 2 = 3.
            val isLast = index == items.lastIndex
            if (isLast) {
                roundedBorderFlag = roundedBorderFlag or 2
            }
            item.roundedBorderFlag = roundedBorderFlag
            result += item
        }
        return result
    }

    /**
     * The id is set after construction so updateVersionStatusItem can find this row again among
     * the adapter items.
     */
    private fun settingsUpdateItem(): LabelSettingsItem {
        val updateItemData = buildUpdateItemData()
        val updateItem = LabelSettingsItem(
            getString(R.string.settings_update),
            updateItemData.detailText,
            updateItemData.detailControlEnabled,
            updateItemData.loading,
            R.drawable.settings_new_version_available,
            onClick = ::updateToNewVersion,
            )
        updateItem.id = SETTINGS_UPDATE_ITEM_ID
        return updateItem
    }

    /**
     * Holds the three values of the update row that change over time, so building the row and
     * refreshing it share one computation.
     */
    data class UpdateItemData(
        val detailText: String,
        val loading: Boolean,
        val detailControlEnabled: Boolean
    )

    /**
     * Loading mirrors the view model's check flag. With a new version available the text says so
     * and the detail control is enabled; otherwise the text says the app is up to date and the
     * control stays disabled.
     */
    private fun buildUpdateItemData(): UpdateItemData {
        val detailText: String
        var loading = viewModel.isCheckingNewVersionInProgress
        var detailControlEnable = false

        if (isNewVersionAvailable()) {
            detailText = getString(R.string.settings_app_update_new_available)
            detailControlEnable = true
        } else {
            detailText = getString(R.string.settings_app_update_latest)
        }

        return UpdateItemData(detailText,loading,detailControlEnable)
    }

    private fun isNewVersionAvailable(): Boolean {
        return applicationManager.isNewVersionAvailableForApplication(applicationContext.applicationMetadata)
    }

    // - Settings List

        private fun startServiceRequiringPermissions(serviceId: LocalId) {
        // When permissions are already granted the service is enabled at once. Otherwise the id is
        // kept until the EasyPermissions callback reports the result.
        if (serviceManager.permissionsGranted(serviceId)) {
            serviceManager.enable(serviceId)
        } else {
            serviceIdRequestingPermission = serviceId
            serviceManager.requestPermissions(this, serviceId)
        }
    }
    /**
     * Only the service-permission request code is handled. The pending service is disabled, the
     * list is rebuilt so its toggle flips back off, and the pending id is cleared.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        val serviceId = serviceIdRequestingPermission
        when (requestCode) {
            ServiceManager.REQUEST_CODE_SERVICE_PERMISSION -> {
                if (serviceId != null) {
                    serviceManager.disable(serviceId)
                    settingsAdapter.setData(buildSettingsList())
                    serviceIdRequestingPermission = null
                }
            }
        }
    }

    /**
     * Enabling is re-checked with permissionsGranted, because this callback can fire when only
     * some of the requested permissions were granted. The pending id is cleared either way.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            ServiceManager.REQUEST_CODE_SERVICE_PERMISSION -> {
                val serviceId = serviceIdRequestingPermission
                if (serviceId != null) {
                    if (serviceManager.permissionsGranted(serviceId)) {
                        serviceManager.enable(serviceId)
                    }
                    serviceIdRequestingPermission = null
                }
            }
        }
    }

    private fun setSyncPanelVisible(visible: Boolean, completion: (() -> Unit)? = null) {
        // The mask is set to full alpha and made visible right away, then the animation plays
        // from the opposite value. Visibility only switches to the target when the animation ends,
        // so a fade-out stays visible for the full 300 ms. The completion also runs only after
        // that.
        binding.syncMaskView.alpha = 1.0f
        binding.syncMaskView.setVisible(true)

        // Example: hiding animates alpha from 1 to 0 over 300 ms, then sets the mask invisible and
        // runs the completion.
        val toAlpha = if(visible) 1f else 0f
        val fromAlpha: Float = if(visible) 0f else 1f
        val alphaAnimation = AlphaAnimation(fromAlpha, toAlpha).apply {
            duration = 300
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) = Unit
                override fun onAnimationRepeat(animation: Animation?) = Unit
                override fun onAnimationEnd(animation: Animation?) {
                    binding.syncMaskView.setVisible(visible)
                    completion?.invoke()
                }
            })
        }

        binding.syncMaskView.startAnimation(alphaAnimation)
    }

    /**
     * repeatOnLifecycle restarts observeNewVersion each time the activity reaches STARTED and
     * cancels it when it drops below.
     */
    private fun setupUpdateNewVersionObserver() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each check result refreshes the update item, then shows its alert.
                observeNewVersion()
            }
        }
    }

    /**
     * The state flow is collected only while STARTED. The two LiveData values are bound with this
     * activity as lifecycle owner.
     */
    private fun setupSyncStateObserver() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeSyncState()
            }
        }

        viewModel.syncCollectionName.observe(this) {
            binding.tvSyncCollectionName.text = it
        }
        viewModel.syncInfoText.observe(this) {
            binding.tvSyncInfo.text = it
        }
    }

    private fun setupManualSynchronizerEventEventObserver() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Progress events fill the info text; finish and failure end the manual sync.
                observeManualSynchronizerEvents()
            }
        }
    }
    /**
     * The first when chooses the view values for the state, and the second chooses how to apply
     * them. NONE fades the panel out and passes the same values to SetSyncStateUpdate as its
     * completion, so they are applied after the mask hides. SYNCING updates views and then fades
     * the panel in. FINISHED and ERROR only update views. Example: ERROR gives red info text, a
     * Close button, the error icon and no spinning.
     */
    internal fun setSyncState(syncState: SettingsActivityViewModel.SyncState) {
        val infoTextColor: Int
        val actionButtonName: String
        val iconResId: Int?
        val clearInfo: Boolean
        val animating: Boolean
        when (syncState) {
            SettingsActivityViewModel.SyncState.NONE -> {
                clearInfo = true
                infoTextColor = Color.BLACK
                actionButtonName = getString(R.string.btn_cancel)
                iconResId = null
                animating = false
            }
            SettingsActivityViewModel.SyncState.SYNCING -> {
                clearInfo = false
                infoTextColor = Color.BLACK
                actionButtonName = getString(R.string.btn_cancel)
                iconResId = R.drawable.manual_sync_update_icon
                animating = true
            }
            SettingsActivityViewModel.SyncState.FINISHED -> {
                clearInfo = false
                infoTextColor = Color.BLACK
                actionButtonName = getString(R.string.btn_close)
                iconResId = R.drawable.manual_sync_complete_icon
                animating = false
            }
            SettingsActivityViewModel.SyncState.ERROR -> {
                clearInfo = false
                infoTextColor = Color.RED
                actionButtonName = getString(R.string.btn_close)
                iconResId = R.drawable.manual_sync_error_icon
                animating = false
            }
        }
        when (syncState) {
            SettingsActivityViewModel.SyncState.NONE -> {
                setSyncPanelVisible(false, completion = SetSyncStateUpdate(clearInfo, this, infoTextColor, actionButtonName, animating, iconResId))
            }
            SettingsActivityViewModel.SyncState.SYNCING -> {
                updateSyncViews(clearInfo, infoTextColor, actionButtonName, animating, iconResId)
                setSyncPanelVisible(true)
            }
            else -> {
                updateSyncViews(clearInfo, infoTextColor, actionButtonName, animating, iconResId)
            }
        }
    }

    /**
     * Only NONE passes clearInfo, so the info text from a finished or failed sync stays until
     * reset. A null icon hides the icon view.
     */
    internal fun updateSyncViews(
        clearInfo: Boolean,
        infoTextColor: Int,
        actionButtonName: String,
        animating: Boolean,
        iconResId: Int?
    ) {
        if (clearInfo) {
            binding.tvSyncInfo.text = null
        }
        binding.tvSyncInfo.setTextColor(infoTextColor)
        binding.btSyncCancelButton.text = actionButtonName

        setSyncIconAnimating(animating)

        val ivSyncIcon = binding.ivSyncIcon
        if (iconResId != null) {
            ivSyncIcon.setImageResource(iconResId)
            ivSyncIcon.setVisible(true)
        } else {
            ivSyncIcon.setVisible(false)
        }
    }

    /**
     * Stopping clears the running animation only when background is false; the flag is still
     * updated either way.
     */
    private fun setSyncIconAnimating(animating: Boolean) {
        if (this.syncIconAnimating == animating) {
            return
        }


        if (animating) {
            // Spins around the icon's centre, one full turn per 500 ms, repeating until it is
            // cleared.
            val rotate = RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
            rotate.interpolator = LinearInterpolator()
            rotate.duration = 500
            rotate.repeatCount = Animation.INFINITE
            binding.ivSyncIcon.startAnimation(rotate)
        } else if(!background) {
            binding.ivSyncIcon.clearAnimation()
        }
        syncIconAnimating = animating
    }
    /**
     * Back finishes the activity only when no sync state is shown; in every other state it is
     * swallowed, so the panel button must be used first.
     */
    override fun onBackPressed() {
        when(syncState) {
            SettingsActivityViewModel.SyncState.NONE -> super.onBackPressed()
            else -> {}
        }
        }

    companion object {
        /**
         * Shared by settingsUpdateItem, which tags the row, and updateVersionStatusItem, which
         * looks it up.
         */
        private const val SETTINGS_UPDATE_ITEM_ID = "update"
        /**
         * Starts this activity from any Context with a plain explicit intent.
         */
        fun present(context: Context) {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
