/*
 * Shows the user's stored applications in two grids. Those with a credential are active and those
 * without are inactive, and from here the user can switch to one, delete one, or toggle an editing
 * mode. setupUI fills the two lists once from ApplicationManager, and refreshApplications redraws
 * both adapters whenever editing changes, an item is deleted or the screen starts. Picking an item
 * first fetches its latest metadata, then either opens the login screen for a result or registers
 * the application and hands it to applicationContainer. A loading card and disabled interactions
 * cover each network step. The editing flag lives in the view model, and history mode is read from
 * an intent extra that present writes.
 */
package com.pelvonia.hawking.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.applications.ApplicationsAdapter
import com.pelvonia.hawking.activities.applications.ApplicationsItem
import com.pelvonia.hawking.application.ApplicationCredential
import com.pelvonia.hawking.application.ApplicationManager
import com.pelvonia.hawking.application.ApplicationMetadata
import com.pelvonia.hawking.context.ApplicationContext
import com.pelvonia.hawking.databinding.ActivityApplicationsBinding
import com.pelvonia.hawking.model.ApplicationDef
import com.pelvonia.hawking.util.disableUserInteractions
import com.pelvonia.hawking.util.dpToPx
import com.pelvonia.hawking.util.enableUserInteractions
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.hawking.viewmodels.ApplicationsActivityViewModel
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.PublishSubject
import com.pelvonia.synkron.webAPI.WebAPIAsync
import com.pelvonia.synkron.webAPI.WebAPIErrorType
import com.pelvonia.synkron.webAPI.WebAPIException
import com.pelvonia.synkron.webAPI.WebAPIResponseCode
import org.json.JSONObject

/**
 * Acts as the adapters' delegate, so taps and deletes from both grids arrive in onEdit, onDelete
 * and onSelected here.
 */
class ApplicationsActivity : HawkingActivity(), ApplicationsAdapter.Delegate {

    private lateinit var binding: ActivityApplicationsBinding
    private lateinit var activeApplicationsAdapter: ApplicationsAdapter
    private lateinit var inactiveApplicationsAdapter: ApplicationsAdapter
    /**
     * Assigning a new request cancels whichever one was stored before, so at most one metadata
     * fetch stays referenced. A non-null value also blocks back navigation in onBackPressed.
     */
    private var latestApplicationMetadataAsync: WebAPIAsync? = null
        set(value) {
            field?.cancel()
            field = value
        }

    /**
     * These two lists are the only source for both adapters; onDelete edits them directly instead
     * of reloading from the manager.
     */
    private val activeApplications: MutableList<ApplicationMetadata> = mutableListOf()
    private val inactiveApplications: MutableList<ApplicationMetadata> = mutableListOf()

    private val applicationManager: ApplicationManager by lazy {
        applicationContainer.applicationManager
    }

    private val appContext: ApplicationContext? by lazy {
        applicationContainer.context
    }

    private val viewModel: ApplicationsActivityViewModel by viewModels()
    /**
     * A LiveData value that has never been set reads as false, so the screen starts out of
     * editing.
     */
    private val isEditing: Boolean get() = viewModel.isEditing.value ?: false
    /**
     * Evaluated once; a missing extra means normal mode.
     */
    private val isHistoryMode: Boolean by lazy {
        getActivityParam(EXTRA_HISTORY_MODE) as Boolean? ?: false
    }

    companion object {
        private const val EXTRA_HISTORY_MODE = "historyMode"
        /**
         * Width and margin are in dp and summed per column in setGridSpan.
         */
        private const val ITEM_APPLICATIONS_WIDTH = 120
        private const val ITEM_MARGIN = 10

        /**
         * Writes the flag under EXTRA_HISTORY_MODE, the same key isHistoryMode reads back.
         */
        fun present(context: Context, historyMode: Boolean = false) {

            val bundle = Bundle()
            bundle.putBoolean(EXTRA_HISTORY_MODE, historyMode)
            val starter = Intent(context, ApplicationsActivity::class.java)
            starter.putExtras(bundle)
            context.startActivity(starter)

        }
    }

    /**
     * setupUI must run before setupObserver because the observer's callbacks reach
     * refreshApplications, which needs the lateinit adapters it creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityApplicationsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupUI()
        setupObserver()
        attachListeners()
    }

    private fun attachListeners() {
        binding.apply {
            btnDoneEditing.setSingleClickListener {
                viewModel.setEditing(false)
            }
            btnEditApplications.setSingleClickListener {
                viewModel.setEditing(true)
            }
            btnAddApplication.setSingleClickListener {
                ApplicationSelectorActivity.present(this@ApplicationsActivity, true)
            }

            ivDismiss.setSingleClickListener {
                finish()
            }
            rivSelectedAppLogo.setSingleClickListener {
                finish()
            }
            btnRightTriangle.setSingleClickListener {
                finish()
            }
        }
    }

    /**
     * Toolbar buttons come back only outside history mode, matching the initial layout chosen in
     * setupUI.
     */
    private fun stopEditing() {
        binding.apply {
            btnDoneEditing.setVisible(false)
            btnEditApplications.setVisible(true)

            if (isHistoryMode) setDefaultToolbarVisibility(false)
            else setDefaultToolbarVisibility(true)

            refreshApplications()
        }
    }

    private fun startEditing() {
        binding.apply {
            btnDoneEditing.setVisible(true)
            btnEditApplications.setVisible(false)

            setDefaultToolbarVisibility(false)

            refreshApplications()
        }
    }

    /**
     * Logo, triangle and add button are always shown or hidden together.
     */
    private fun setDefaultToolbarVisibility(isVisible: Boolean) {
        binding.apply {
            rivSelectedAppLogo.setVisible(isVisible)
            btnRightTriangle.setVisible(isVisible)
            btnAddApplication.setVisible(isVisible)
        }
    }

    /**
     * The lists are cleared first so a repeated call cannot duplicate entries.
     */
    private fun setupUI() {
        window.setBackgroundDrawableResource(R.drawable.app_background)

        activeApplications.clear()
        inactiveApplications.clear()

        if (isHistoryMode) {
            setDefaultToolbarVisibility(false)
            binding.ivDismiss.setVisible(true)
        } else {
            setDefaultToolbarVisibility(true)
            binding.ivDismiss.setVisible(false)
        }

        // A metadata with a null credential goes to the inactive list; any other goes to the
        // active one.
        applicationManager.applicationMetadatas().forEach {
            if (it.credential() == null) {
                inactiveApplications.add(it)
            } else {
                activeApplications.add(it)
            }
        }

        activeApplicationsAdapter = ApplicationsAdapter(this)
        inactiveApplicationsAdapter = ApplicationsAdapter(this)
    }

    private fun setupObserver() {
        viewModel.isEditing.observe(this) {
            if (it) startEditing() else stopEditing()
        }
    }

    /**
     * Adapters are attached here and detached in onStop, and the logo subscription is likewise
     * paired with unSubscribe in onStop.
     */
    override fun onStart() {
        super.onStart()

        binding.rvActiveApplications.adapter = activeApplicationsAdapter
        binding.rvInactiveApplications.adapter = inactiveApplicationsAdapter

        setApplicationViewsGridSpan()

        refreshApplications()
        // logoSubscriber is declared lower down but is initialised with the instance, so it is
        // already set by the time onStart runs.
        appContext?.applicationMetadata?.logo?.subscribe(logoSubscriber, true)
        appContext?.applicationMetadata?.downloadApplicationLogoIfNeeded()
    }

    override fun onStop() {
        binding.rvActiveApplications.adapter = null
        binding.rvInactiveApplications.adapter = null
        appContext?.applicationMetadata?.logo?.unSubscribe(logoSubscriber)
        super.onStop()
    }

    /**
     * While a metadata fetch is pending, back presses are swallowed; the completion clears the
     * field to allow them again.
     */
    override fun onBackPressed() {
        if (latestApplicationMetadataAsync == null) super.onBackPressed()
    }

    override fun onEdit() {
        viewModel.setEditing(true)
    }

    /**
     * Precondition: the metadata must be present, by id, in the list that isActive points to,
     * since the found index is removed without a check.
     */
    override fun onDelete(metadata: ApplicationMetadata, isActive: Boolean) {
        applicationContainer.removeApplication(this, metadata)
        var targetIndex = -1

        if (isActive) {
            activeApplications.forEachIndexed { index, oldMetadata ->
                if (targetIndex == -1 && metadata.id == oldMetadata.id) {
                    targetIndex = index
                    // This return only ends the current lambda call and the loop keeps going; the
                    // targetIndex == -1 guard keeps the first match. For example, ids [a, b, b]
                    // with b deleted give index 1.
                    return@forEachIndexed
                }
            }
            activeApplications.removeAt(targetIndex)
            refreshApplications()
        } else {
            inactiveApplications.forEachIndexed { index, oldMetadata ->
                if (targetIndex == -1 && metadata.id == oldMetadata.id) {
                    targetIndex = index
                    return@forEachIndexed
                }
            }
            inactiveApplications.removeAt(targetIndex)
            refreshApplications()
        }
    }

    /**
     * Taps are ignored while editing, and tapping the application already in use just closes the
     * screen.
     */
    override fun onSelected(metadata: ApplicationMetadata) {
        if (isEditing) return

        if (metadata.id == appContext?.applicationMetadata?.id) {
            finish()
        } else {
            selectApplicationMetadata(metadata)
        }
    }

    /**
     * Shows the loading card before the request; resetWindow in the completion undoes it on every
     * path.
     */
    private fun selectApplicationMetadata(applicationMetadata: ApplicationMetadata) {
        binding.vLoadingCard.setVisible(true)
        disableUserInteractions()

        latestApplicationMetadataAsync = ApplicationManager.latestApplicationMetadata(
            applicationMetadata,
            application,
            applicationContainer.authStorage
        ) {
            // Cleared first so back navigation works again even when an alert or login follows.
            latestApplicationMetadataAsync = null
            resetWindow()

            // The credential comes from the metadata the user tapped, not from the freshly fetched
            // one.
            val credential = applicationMetadata.credential()

            when (it) {
                is Either.Right -> {
                    val metadata = it.right

                    // The application needs a newer version of this app
                    if (metadata.feature > 6) {
                        alertManager.presentAppVersionAlertWithType(
                            AlertManager.AppVersionAlertType.APPLICATION
                        )
                        return@latestApplicationMetadata
                    }

                    // With no credential the login screen opens for a result, and its answer comes
                    // back through onActivityResult.
                    if (credential == null) {
                        LoginActivity.presentForResult(
                            this, metadata
                        )
                    } else {
                        selectApplication(metadata, credential)
                    }
                }
                is Either.Left -> {
                    // On a failed fetch without a credential, an error alert is shown and nothing
                    // else happens. With a credential, the user is still switched using the stored
                    // metadata.
                    credential ?: run {
                        val errors = mapOf(
                            WebAPIResponseCode.APPLICATION_NOT_FOUND to null,
                            WebAPIResponseCode.FORBIDDEN to getString(R.string.error_message_forbidden)
                        )
                        alertManager.presentWebApiError(
                            it.left,
                            getString(R.string.error_message_recently_used_application_not_found),
                            errors
                        )
                        return@latestApplicationMetadata
                    }

                    // The fallback passes false where the success path passes the updating flag
                    // from addApplication.
                    applicationContainer.switchApplication(
                        this, applicationMetadata, false, credential
                    )
                }
            }
        }
    }

    /**
     * Rebuilds every item from the lists on each call. Active items mark the one whose id matches
     * the current context, and inactive items are never marked. Each section and its header are
     * hidden when their list is empty.
     */
    private fun refreshApplications() {
        activeApplicationsAdapter.update(
            activeApplications.map {
                ApplicationsItem(
                    it, appContext?.applicationMetadata?.id == it.id, true
                )
            }, isEditing
        )

        inactiveApplicationsAdapter.update(
            inactiveApplications.map {
                ApplicationsItem(
                    it, false, false
                )
            }, isEditing
        )

        binding.apply {
            if (inactiveApplications.isEmpty()) {
                rvInactiveApplications.setVisible(false)
                tvInactiveApplications.setVisible(false)
            } else {
                rvInactiveApplications.setVisible(true)
                tvInactiveApplications.setVisible(true)
            }

            if (activeApplications.isEmpty()) {
                rvActiveApplications.setVisible(false)
                tvActiveApplications.setVisible(false)
            } else {
                rvActiveApplications.setVisible(true)
                tvActiveApplications.setVisible(true)
            }
        }
    }

    /**
     * Only the login request code is handled here; a null result intent and any other code fall
     * through to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Result of the login screen
            LoginActivity.REQUEST_CODE -> {
                data ?: return super.onActivityResult(requestCode, resultCode, data)
                didLoginToApplication(data)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Both extras must hold JSON object strings, because JSONObject throws a JSONException on
     * malformed text.
     */
    private fun didLoginToApplication(data: Intent) {
        val applicationMetadata = ApplicationMetadata.build(
            JSONObject(
                data.getStringExtra("metadata")
            ),
            this,
            applicationContainer.authStorage
        )

        val credential = ApplicationCredential.build(
            JSONObject(
                data.getStringExtra("credential")
            )
        )

        selectApplication(applicationMetadata, credential)
    }

    /**
     * On success, history mode starts the bundles activity and normal mode switches applications,
     * leaving the loading card up. On failure, the error is shown and the UI is restored.
     */
    private fun selectApplication(
        applicationMetadata: ApplicationMetadata,
        applicationCredential: ApplicationCredential
    ) {
        disableUserInteractions()
        binding.vLoadingCard.setVisible(true)

        selectApplication(
            applicationMetadata, applicationCredential
        ) {
            when (it) {
                is Either.Right -> {
                    // Only the Boolean passed on as the updating flag is used; the ApplicationDef
                    // is ignored.
                    val (_, isUpdating) = it.right

                    if (isHistoryMode) {
                        applicationContainer.startApplicationWithBundlesActivity(
                            this,
                            applicationMetadata,
                            isUpdating, null, applicationCredential
                        )
                    } else {
                        applicationContainer.switchApplication(
                            this,
                            applicationMetadata,
                            isUpdating,
                            applicationCredential
                        )
                    }
                }
                is Either.Left -> {
                    handleError(it.left)
                    enableUserInteractions()
                    binding.vLoadingCard.setVisible(false)
                }
            }
        }
    }


    /**
     * Registers the application first and then checks the user's allowed bundle ids. A failed
     * check turns the success into an AUTHENTICATION_REQUIRED error, which handleError shows as
     * not allowed. Errors from addApplication pass through unchanged.
     */
    private fun selectApplication(
        applicationMetadata: ApplicationMetadata,
        applicationCredential: ApplicationCredential,
        completion: (Either<Throwable, Pair<ApplicationDef, Boolean>>) -> (Unit)
    ) {
        applicationManager.addApplication(
            applicationMetadata, applicationCredential
        ) {
            when (it) {
                is Either.Right -> {
                    if (!applicationMetadata.containsAllowedBundleIds(applicationCredential.user)) {
                        completion(
                            Either.Left(
                                WebAPIException(
                                    WebAPIErrorType.ErrorResponse(
                                        WebAPIResponseCode.AUTHENTICATION_REQUIRED
                                    ),
                                    null
                                )
                            )
                        )
                    } else {
                        completion(Either.Right(it.right))
                    }

                }
                is Either.Left -> {
                    completion(Either.Left(it.left))
                }
            }
        }
    }

    /**
     * Phones keep the layout manager set elsewhere; tablets compute columns after the first layout
     * pass.
     */
    private fun setApplicationViewsGridSpan() {
        if (!isTablet) return

        binding.rvActiveApplications.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Passes itself so setGridSpan can remove this exact listener.
                    setGridSpan(binding.rvActiveApplications, this)
                }
            })

        binding.rvInactiveApplications.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    setGridSpan(binding.rvInactiveApplications, this)
                }
            })
    }

    private fun setGridSpan(recyclerView: RecyclerView, listener: ViewTreeObserver.OnGlobalLayoutListener) {

        // The listener is removed before the width check, so it runs once per attachment even when
        // the width is not yet known.
        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        val screenWidth = recyclerView.measuredWidth

        if (screenWidth <= 0) return

        val gridSize = ITEM_APPLICATIONS_WIDTH + ITEM_MARGIN
        // Integer division: if dpToPx turns 130 dp into 260 px, a 1100 px wide list gets 1100 /
        // 260 = 4 columns.
        val numberOfGrids = screenWidth / gridSize.dpToPx(this)

        val layoutManager = GridLayoutManager(this, numberOfGrids)
        recyclerView.layoutManager = layoutManager
        recyclerView.requestLayout()
    }

    /**
     * Maps three response codes to specific messages, with a failed-login title for the alert.
     */
    private fun handleError(throwable: Throwable) {
        val errors = mapOf(
            WebAPIResponseCode.AUTHENTICATION_FAILED to getString(R.string.error_message_credentials_dont_match),
            WebAPIResponseCode.APPLICATION_NOT_FOUND to getString(R.string.error_message_application_not_found),
            WebAPIResponseCode.AUTHENTICATION_REQUIRED to getString(R.string.error_title_application_not_allowed)
        )
        alertManager
            .presentWebApiError(
                throwable,
                getString(R.string.error_title_failed_to_login),
                errors
            )
    }

    /**
     * Undoes the loading state set at the start of selectApplicationMetadata.
     */
    private fun resetWindow() {
        binding.vLoadingCard.setVisible(false)
        enableUserInteractions()
    }
    /**
     * Null bitmaps are ignored, so the previous logo stays on screen.
     */
    private val logoSubscriber = object : PublishSubject.Subscriber<Bitmap?> {
        override fun didChange(newValue: Bitmap?) {
            newValue ?: return
            binding.rivSelectedAppLogo.setImageBitmap(newValue)
        }
    }
}
