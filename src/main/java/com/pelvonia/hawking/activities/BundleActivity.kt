/*
 * Hosts a stack of scene fragments for one bundle in a single container, with a vertical bar bound
 * to whichever scene is on top. It reads the bundle id from the launch intent and builds the root
 * scene in onCreate. After that it pushes, pops or replaces scenes, keeping sceneItems in the same
 * order as the fragments it adds, so visibleScene is always the last item. Each stack change
 * rebinds the bar through configureVerticalBarForScene, which moves the record, title and busy
 * subscriptions from the old scene to the new one. Observers registered in onCreate and removed in
 * onDestroy react to new versions, credential changes, local record counts and copied text, and
 * credential changes that arrive while paused wait for onResume.
 */
package com.pelvonia.hawking.activities

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.google.common.base.Preconditions
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.bundle.VerticalBar
import com.pelvonia.hawking.application.ApplicationCredential
import com.pelvonia.hawking.application.APPLICATION_ID_USER_INFO_KEY
import com.pelvonia.hawking.application.Moniker
import com.pelvonia.hawking.application.NEW_VERSION_AVAILABLE
import com.pelvonia.hawking.context.CHANGE_CREDENTIAL
import com.pelvonia.hawking.context.CHANGE_LOCAL_RECORDS_COUNT
import com.pelvonia.hawking.context.COPY_FIELD_TEXT
import com.pelvonia.hawking.context.NEW_CREDENTIAL
import com.pelvonia.hawking.context.OLD_CREDENTIAL
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.ActivityBundleBinding
import com.pelvonia.hawking.model.BundleDef
import com.pelvonia.hawking.model.SceneActionDef
import com.pelvonia.hawking.model.SceneButtonDef
import com.pelvonia.hawking.model.ScenePropertyKey
import com.pelvonia.hawking.model.SceneTransitionDef
import com.pelvonia.hawking.model.property.ScaleLevelProperty
import com.pelvonia.hawking.model.property.scale
import com.pelvonia.hawking.model.property.scaleLevelPropertyForKey
import com.pelvonia.hawking.sceneTransitions.SceneTransition
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.util.disableUserInteractions
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.synkron.util.PublishSubject
import com.pelvonia.synkron.util.crashlytics.ApplicationLogger
import java.util.ArrayDeque
import java.util.Deque
import kotlinx.coroutines.launch

class BundleActivity : ApplicationAwareHawkingActivity(), VerticalBar.Delegate {

    /**
     * Pairs a scene with the transition delegate it was presented with; the root item has a null
     * delegate, and replaceScene carries the old item's delegate over to the new scene.
     */
    data class SceneItem(val scene: Scene, val sceneTransitionDelegate: SceneTransition.Delegate?)

    /**
     * Deliberately empty; together with super.onCreate(null) this means no saved state is
     * restored, and the scene stack is always rebuilt from the root.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) = Unit

    private val bundleId by lazy {
        // The id arrives as the String written by present; checkState throws IllegalStateException
        // when the extra is absent.
        val activityParam = getActivityParam(EXTRA_BUNDLE_ID) as String?
        Preconditions.checkState(activityParam != null, "BundleActivity was launched incorrectly.")
        LocalId(activityParam!!)
    }

    private val bundleDef by lazy {
        // first throws NoSuchElementException if the current context has no bundle def with this
        // id.
        hawkingContext.bundleDefs.first { it.id == bundleId }
    }

    /**
     * The !! throws if the container has no context, so nothing here may be touched before one
     * exists.
     */
    private val hawkingContext by lazy { applicationContainer.context!! }
    private val applicationManager by lazy { applicationContainer.applicationManager }
    /**
     * Bottom item is the root scene and last item is the visible one; it must hold the root before
     * visibleScene or any stack operation is used.
     */
    private val sceneItems = ArrayDeque<SceneItem>()
    /**
     * Starts true so credential changes and version alerts that arrive before the first onResume
     * are deferred or skipped.
     */
    private var paused = true
    private lateinit var verticalBar: VerticalBar
    private lateinit var binding: ActivityBundleBinding
    private lateinit var versionObserver: NotificationCenter.Observer
    private lateinit var credentialObserver: NotificationCenter.Observer
    private lateinit var localCountObserver: NotificationCenter.Observer
    private lateinit var copyTextObserver: NotificationCenter.Observer
    /**
     * Holds only the most recent credential change received while paused; an earlier one is
     * overwritten.
     */
    private var pendingCredentialChange: Notification? = null
    private var recordObserver: PublishSubject.Subscriber<Record?> =
        object : PublishSubject.Subscriber<Record?> {
            override fun didChange(newValue: Record?) {
                // Each record change re-evaluates the scene buttons against the visible scene's
                // collection context and the new record.
                verticalBar.updateSceneButtonsWithContext(visibleScene.collectionContext, newValue)
            }
        }

    private val titleObserver: PublishSubject.Subscriber<String?> =
        object : PublishSubject.Subscriber<String?> {
            override fun didChange(newValue: String?) {
                // The title is always the bundle's title; the scene's title becomes the subtitle,
                // shown empty when null.
                verticalBar.title = bundleDef.title
                verticalBar.subTitle = newValue ?: ""
            }
        }

    private val updatingValuesAsynchronouslyObserver: PublishSubject.Subscriber<Boolean?> =
        object : PublishSubject.Subscriber<Boolean?> {
            override fun didChange(newValue: Boolean?) {
                // A null value counts as not busy.
                verticalBar.setPrimaryButtonBusy(newValue ?: false)
            }
        }

    public override fun onCreate(savedInstanceState: Bundle?) {

        // Passing null keeps the fragment manager from recreating old scene fragments, so they
        // cannot clash with the stack built below.
        super.onCreate(null)
        binding = ActivityBundleBinding.inflate(layoutInflater).also { setContentView(it.root) }

        // The background loads in a coroutine; when backgroundImage yields null, the bundled
        // default drawable is shown instead.
        lifecycleScope.launch {
            bundleDef.backgroundImage()?.let {
                binding.ivBundleBackground.setImageBitmap(it)
            } ?: binding.ivBundleBackground.setImageResource(R.drawable.bundle_default_background)
        }

        // Must run first: presentRootScene and updateLocalRecordsIcon both use the lateinit
        // verticalBar that setupViews assigns.
        setupViews()
        presentRootScene()
        updateLocalRecordsIcon(calculateLocalCount = true)

        // Each observer handle is kept so onDestroy can remove it; three of the registrations pass
        // an object, and the copy-text one passes null.
        versionObserver = NotificationCenter.defaultCenter.addObserver(
            Notification.Name.NEW_VERSION_AVAILABLE,
            applicationManager
        ) {
            newVersionAvailableNotification(it)
        }
        credentialObserver = NotificationCenter.defaultCenter.addObserver(
            Notification.Name.CHANGE_CREDENTIAL,
            hawkingContext
        ) {
            credentialChangeNotification(it)
        }
        localCountObserver = NotificationCenter.defaultCenter.addObserver(
            Notification.Name.CHANGE_LOCAL_RECORDS_COUNT,
            hawkingContext
        ) {
            changeLocalRecordsCountNotification(it)
        }
        copyTextObserver = NotificationCenter.defaultCenter.addObserver(Notification.Name.COPY_FIELD_TEXT, null) {
            copyFieldTextNotification(it)
        }

        (getOneTimeActivityParam(EXTRA_MONIKER_RECORD) as Moniker.Record?)?.apply {
            // A record passed at launch opens its scene above the root, which presentRootScene has
            // already pushed.
            invokeActionWithMonikerRecord(this)
        }

        ApplicationLogger.instance().log("BundleActivity created: ${System.identityHashCode(this)}")
    }

    override fun onResume() {
        super.onResume()
        // Binds the bar to the visible scene on resume, and onPause unbinds it, so scene
        // subscriptions exist only while the activity is resumed.
        configureVerticalBarForScene(visibleScene, null, animated = false)
        paused = false

        // Handled only after paused is cleared, so processCredentialChange runs as if the
        // notification had just arrived.
        pendingCredentialChange?.let {
            processCredentialChange(it)
            pendingCredentialChange = null
        }
    }

    override fun onPause() {
        // Passing null as the new scene only drops the subscriptions of the visible scene and
        // leaves the bar's contents as they are.
        configureVerticalBarForScene(null, visibleScene, animated = false)
        paused = true
        super.onPause()
    }

    override fun onDestroy() {
        ApplicationLogger.instance().log("BundleActivity destroyed: ${System.identityHashCode(this)}")
        // Observers are removed before super.onDestroy so no notification reaches a destroyed
        // activity.
        NotificationCenter.defaultCenter.removeObserver(versionObserver)
        NotificationCenter.defaultCenter.removeObserver(credentialObserver)
        NotificationCenter.defaultCenter.removeObserver(localCountObserver)
        NotificationCenter.defaultCenter.removeObserver(copyTextObserver)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // An intent without a moniker record is forwarded to the visible scene; one with a record
        // opens that record's scene.
        intent.getParcelableExtra<Moniker.Record?>(EXTRA_MONIKER_RECORD).apply {
            if (this == null) {
                visibleScene.onNewIntent(intent)
            } else {
                invokeActionWithMonikerRecord(this)
            }
        }
    }

    private fun invokeActionWithMonikerRecord(monikerRecord: Moniker.Record) {
        // Returns silently when the bundle has no scene def for this collection and moniker scene
        // type.
        val sceneDef = bundleDef
            .monikerRecordSceneDef(monikerRecord.collectionId, monikerRecord.monikerSceneType)
            ?: return

        // Builds an action that presents the found scene with a modal transition, with no
        // parameters, an empty list and no flags.
        val actionDef = SceneActionDef(
            SceneTransitionDef("com.pelvonia.transition.present.ModalTransition", emptyMap(), sceneDef.id, bundleDef),
            emptyList(),
            SceneActionDef.Flag.none,
        )

        // Throws IllegalStateException if the stack is empty, because the action needs a scene to
        // start from.
        Preconditions.checkState(sceneItems.isNotEmpty())
        val currentScene = sceneItems.last.scene

        // A NewRecord becomes NoRecord carrying its initial values; a Record is looked up by
        // collection id and record id.
        val actionRecord = monikerRecord.recordType.run {
            when (this) {
                is Moniker.RecordType.NewRecord -> Scene.ActionRecord.NoRecord(values)
                is Moniker.RecordType.Record -> Scene.ActionRecord.build(
                    monikerRecord.collectionId,
                    recordId
                )
            }
        }

        // The action runs on a later pass of the main loop
        Handler(Looper.getMainLooper()).also {
            // currentScene is captured before posting, so the action runs on the scene that was on
            // top at call time even if the stack changes first.
            it.post {
                currentScene.invokeAction(actionDef, actionRecord)
            }
        }
    }

//  Notifications  ___________

    internal fun credentialChangeNotification(notification: Notification) {
        // While paused the change is stored for onResume; otherwise it is handled at once.
        if (paused) {
            pendingCredentialChange = notification
        } else {
            processCredentialChange(notification)
        }
    }

    private fun processCredentialChange(notification: Notification) {
        // Both casts throw if params is null or a key is missing, since null cannot be cast to the
        // non-null ApplicationCredential.
        val oldCredential = notification.params?.get(Notification.ParamKey.OLD_CREDENTIAL) as ApplicationCredential
        val newCredential = notification.params?.get(Notification.ParamKey.NEW_CREDENTIAL) as ApplicationCredential

        // Same privileges with no bundles left logs out; same privileges with this bundle gone
        // reloads; same privileges with this bundle still present does nothing; different
        // privileges always reload.
        if (newCredential.user.hasSamePrivileges(oldCredential.user)) {
            /** User keeps the same privileges */
            val bundleDefs = hawkingContext.bundleDefs

            if (bundleDefs.isEmpty()) {

                /** No bundles are accessible, do logout */
                applicationContainer.logout(this)

            } else if (!bundleDefs.contains(bundleDef)) {

                /** User has permissions to some bundles but not this one, reload application */
                applicationContainer.reloadApplicationWithBundlesActivity(this)
            }
        } else {

            /** Privileges have changed, reload application */
            applicationContainer.reloadApplicationWithBundlesActivity(this)
        }
    }

    internal fun newVersionAvailableNotification(notification: Notification) {
        // params!! throws without params; the cast expects the application id as a GlobalId, and
        // ids of other applications are ignored.
        notification.params!![Notification.ParamKey.APPLICATION_ID_USER_INFO_KEY].apply {
            if (this as GlobalId == hawkingContext.applicationMetadata.id) {
                // The menu button shows only when the manager reports a newer version for this
                // application.
                verticalBar.setMenuButtonVisibility(
                    applicationManager.isNewVersionAvailableForApplication(hawkingContext.applicationMetadata)
                )

                // The alert appears only while resumed; when paused, just the menu button is
                // updated.
                if (!paused) {
                    alertManager.presentApplicationNewVersion {
                        // Interactions are disabled before the reload so no scene handles taps
                        // during it.
                        this@BundleActivity.disableUserInteractions()
                        applicationContainer.reloadApplicationWithBundlesActivity(
                            this@BundleActivity
                        )
                    }
                }
            }
        }
    }

    internal fun changeLocalRecordsCountNotification(notification: Notification) {
        // The count was already changed by the sender, so it is only read again, not recalculated.
        updateLocalRecordsIcon(calculateLocalCount = false)
    }

    internal fun copyFieldTextNotification(notification: Notification) {
        showMessage(getString(R.string.copied))
    }

    private fun updateLocalRecordsIcon(calculateLocalCount: Boolean) {
        if (calculateLocalCount) hawkingContext.calculateLocalRecordsCount()
        // A count of 0 hides the icon and any positive count shows it.
        verticalBar.setLocalRecordsIconVisibility(hawkingContext.localRecordsCount > 0)
    }

//  Scenes  ___________

    private fun presentRootScene() {
        // The root scene gets a fresh collection context for this bundle and default flags.
        bundleDef.rootSceneDef.createSceneWithContext(
            SceneCollectionContext.newInstance(hawkingContext, bundleDef),
            null,
            null,
            Scene.Flag(),
        ).also { rootScene ->
            ApplicationLogger.instance().log("Present root scene started")
            supportFragmentManager.beginTransaction().apply {
                add(R.id.clBundle, rootScene)
                // commitNow adds the fragment synchronously, so it exists before it is pushed and
                // the bar is bound to it.
                commitNowAllowingStateLoss()
            }.also {
                sceneItems.addLast(SceneItem(rootScene, null))
                configureVerticalBarForScene(rootScene, null, false)
                ApplicationLogger.instance().log("Present root completed")
                logSceneItems()
            }
        }
    }

    override fun onBackPressed() {
        ApplicationLogger.instance().log("BundleActivity onBackPressed")
        logSceneItems()

        // With only the root left, back falls through to the default behaviour. Otherwise a busy
        // scene shows why, a modified scene asks for confirmation, and any other scene is
        // dismissed.
        if (sceneItems.size > 1) {

            val busyReason = visibleScene.isBusy()
            if (busyReason is Either.Right) {
                ApplicationLogger.instance().log("Visible scene is busy")
                visibleScene.presentBusyReason(busyReason.right)

            } else if (visibleScene.isModified) {
                ApplicationLogger.instance().log("Visible scene modified, presenting confirm bar")

                // Left action discards by dismissing the scene; the bar's primary button is
                // offered as the other choice.
                presentConfirmBarWithLeftAction(
                    {
                        dismissScene()
                    },
                    verticalBar.primaryButton.sceneButtonDef
                )

            } else {
                ApplicationLogger.instance().log("Dismissing scene right away")
                dismissScene()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Offers only the given left action and cancel, without a scene button.
     */
    fun showConfirmBarWithAction(action: () -> Unit) {
        presentConfirmBarWithLeftAction(action, null)
    }

    private fun presentConfirmBarWithLeftAction(
        actionLeft: () -> Unit,
        sceneButton: SceneButtonDef?
    ) {
        // A second request while the confirm bar is showing is ignored.
        if (binding.confirmBar.isVisible()) return
        // The scene is deactivated and the bar disabled while the confirm bar is up;
        // dismissConfirmBar re-enables the bar.
        visibleScene.deactivate()
        verticalBar.isEnabled = false

        // Pairs the button with a handler that closes the confirm bar and then runs the button's
        // action on the visible scene; null when there is no button.
        sceneButton?.let {
            it to {
                dismissConfirmBar {
                    visibleScene.invokeAction(it.actionDef)
                }
            }
        }.also {
            // Callbacks in order: left action, optional scene-button pair, cancel; each closes the
            // confirm bar first.
            binding.confirmBar.set({
                dismissConfirmBar {
                    actionLeft()
                }
            }, it, {
                dismissConfirmBar()
            })
        }

        presentConfirmBar()
    }

    private fun presentConfirmBar() {
        binding.confirmBar.present()
    }

    private fun dismissConfirmBar(completion: (() -> Unit)? = null) {
        // The completion is handed to the confirm bar; the vertical bar is re-enabled right away,
        // not after the completion.
        binding.confirmBar.dismiss(completion)
        verticalBar.isEnabled = true
    }

    fun isSceneAtTop(scene: Scene): Boolean {
        assert(sceneItems.isNotEmpty())
        // Compares by identity, so only the very same scene instance matches.
        return sceneItems.last().scene === scene
    }

    fun isSceneAtBottom(scene: Scene): Boolean {
        assert(sceneItems.isNotEmpty())
        return sceneItems.first().scene === scene
    }

    fun presentScene(
        scene: Scene,
        sceneTransitionDelegate: SceneTransition.Delegate?,
        reuse: Boolean,
    ) {
        // assert only checks when assertions are enabled at runtime.
        assert(sceneItems.isNotEmpty())
        ApplicationLogger.instance().log("Starting scene present")
        logSceneItems()
        val previousScene = sceneItems.last().scene

        // The new scene is added over the old one, and the old view is hidden rather than removed
        // so it can be shown again on dismissal.
        supportFragmentManager.beginTransaction().apply {
            add(R.id.clBundle, scene)
            commitNowAllowingStateLoss()
        }.also {
            previousScene.requireView().setVisible(false)
        }

        previousScene.onScenePause()
        // reuse only adds markForReuse on top of the pause.
        if (reuse) previousScene.markForReuse()

        scene.onSceneResume()
        // Pushed after onSceneResume, so visibleScene still returns the previous scene during that
        // call.
        sceneItems.addLast(SceneItem(scene, sceneTransitionDelegate))

        ApplicationLogger.instance().log("Scene present completed")
        logSceneItems()

        // Moves the subscriptions from the previous scene to the new one.
        configureVerticalBarForScene(scene, previousScene, false)
    }

    fun dismissScene() {
        // At least two items are needed: the root is never dismissed, and the scene beneath
        // becomes visible.
        assert(sceneItems.size >= 2)
        ApplicationLogger.instance().log("Starting scene dismissal")
        logSceneItems()

        sceneItems.last().scene.also {
            // Second-to-last item, the scene that becomes visible after the pop.
            val nextScene = sceneItems.elementAt(sceneItems.size - 2).scene

            supportFragmentManager.beginTransaction().apply {
                remove(it)
                commitNowAllowingStateLoss()
            }.also {
                // The view hidden by presentScene is shown again.
                nextScene.requireView().setVisible(true)
            }

            nextScene.onSceneResume()
            // The top item is popped only after the scene beneath has resumed.
            sceneItems.removeLast()

            ApplicationLogger.instance().log("Scene dismissal completed")
            logSceneItems()

            configureVerticalBarForScene(nextScene, it, false)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Copies the configuration and sets fontScale from scaleLevel, which present sets just
        // before startActivity, so text scales before any view is inflated.
        val configuration = Configuration(newBase.resources.configuration)
        configuration.fontScale = scaleLevel.scale
        applyOverrideConfiguration(configuration)
        super.attachBaseContext(newBase)
    }

    fun replaceScene(scene: Scene) {
        assert(sceneItems.isNotEmpty())
        ApplicationLogger.instance().log("Starting scene replace")
        logSceneItems()

        // Replaces the top item in place, so stack depth and transition delegate stay the same.
        sceneItems.last().also {
            val oldScene = it.scene

            supportFragmentManager.beginTransaction().apply {
                remove(oldScene)
                add(R.id.clBundle, scene)
                commitNowAllowingStateLoss()
            }
            scene.onSceneResume()
            sceneItems.removeLast()
            sceneItems.addLast(SceneItem(scene, it.sceneTransitionDelegate))

            ApplicationLogger.instance().log("Scene replace completed")
            logSceneItems()

            configureVerticalBarForScene(scene, oldScene, false)
        }
    }

    fun showMessage(message: String) {
        // Short snackbar anchored to the root view, used for copied text.
        Snackbar.make(binding.root, message, Snackbar.LENGTH_SHORT)
            .setTextColor(getColor(R.color.colorMessage))
            .setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE)
            .show()
    }

//  VerticalBar  ___________

    override fun handleSceneButtonAction(sceneButtonDef: SceneButtonDef) {
        // Bar buttons always act on the scene currently on top.
        visibleScene.invokeAction(sceneButtonDef.actionDef)
    }

    /**
     * The bundles button closes this activity.
     */
    override fun handleBundlesButtonAction() = finish()

    private fun configureVerticalBarForScene(
        newScene: Scene?,
        oldScene: Scene?,
        animated: Boolean
    ) {
        // A null new scene leaves the bar's contents alone but still unsubscribes the old scene.
        newScene?.configureVerticalBar(verticalBar)
        observeScene(newScene, oldScene)
    }

    /** Setup */

    private fun setupViews() {
        binding.rlBundleToolbar.also {
            // The toolbar view from the layout serves as the vertical bar, with this activity as
            // its delegate.
            verticalBar = it
            it.initWith(lifecycleScope, this)
        }
        binding.confirmBar.setupWith(
            binding.clBundleRoot,
            binding.confirmBarOverlay,
            lifecycleScope,
        )
    }

    /**
     * Throws NoSuchElementException if the stack is empty.
     */
    internal val visibleScene
        get() = sceneItems.last().scene

    /** Helpers */

    private fun observeScene(newScene: Scene?, oldScene: Scene?) {
        // The old scene is unsubscribed before the new one is subscribed, so one observer never
        // follows two scenes.
        oldScene?.record?.unSubscribe(recordObserver)
        oldScene?.title?.unSubscribe(titleObserver)
        oldScene?.updatingValuesAsynchronously?.unSubscribe(updatingValuesAsynchronouslyObserver)

        newScene?.record?.subscribe(recordObserver)
        newScene?.title?.subscribe(titleObserver)
        newScene?.updatingValuesAsynchronously?.subscribe(
            updatingValuesAsynchronouslyObserver
        )
    }

    private fun logSceneItems() {
        ApplicationLogger.instance().log(
            "Scene items in BundleActivity ${System.identityHashCode(this)}:${
                sceneItems.map { it.scene.javaClass.simpleName }.fold("") { acc, s -> "$acc $s" }
            }"
        )
    }

    override fun lightStatusBar(): Boolean = false

    companion object {
        private const val EXTRA_BUNDLE_ID = "bundleId"
        private const val EXTRA_MONIKER_RECORD = "monikerRecord"
        /**
         * Static and shared by every instance; medium until present sets a value from the root
         * scene's properties.
         */
        private var scaleLevel: ScaleLevelProperty = ScaleLevelProperty.medium

        fun present(context: Context, bundleDef: BundleDef, monikerRecord: Moniker.Record? = null) {
            Intent(context, BundleActivity::class.java).apply {
                // The id is written as its jsonValue string, which bundleId reads back into a
                // LocalId.
                putExtra(EXTRA_BUNDLE_ID, bundleDef.id.jsonValue)
                putExtra(EXTRA_MONIKER_RECORD, monikerRecord)

                // Set before startActivity so the new activity's attachBaseContext reads this
                // bundle's scale.
                scaleLevel = bundleDef.rootSceneDef.properties.scaleLevelPropertyForKey(
                    ScenePropertyKey.scaleLevel,
                )

                context.startActivity(this)
            }
        }
    }
}
