/*
 * Backs a settings screen with two jobs: checking for and preparing a newer application version,
 * and running a manual sync whose progress it republishes to the UI. Its dependencies come from
 * the application singleton's container in init. The view model registers itself as the
 * ManualSynchronizer delegate, and each callback launches on viewModelScope (the main dispatcher)
 * before touching flows or LiveData. A non-null checkNewVersionAsync or manualSynchronizer marks
 * that job as running, and cleanupManualSync must be called before another sync can start.
 */
package com.pelvonia.hawking.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.common.base.Preconditions
import com.pelvonia.hawking.HawkingApplication
import com.pelvonia.hawking.application.ApplicationManager
import com.pelvonia.hawking.context.ApplicationContext
import com.pelvonia.hawking.manualSync.ManualSynchronizer
import com.pelvonia.hawking.model.CollectionDef
import com.pelvonia.hawking.util.Async
import com.pelvonia.synkron.util.Either
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SettingsActivityViewModel(
    application: Application,
) : AndroidViewModel(application),
    ManualSynchronizer.Delegate {
    sealed interface ManualSynchronizerEvent {
        object WillStartSync : ManualSynchronizerEvent

        object DidFinishSync : ManualSynchronizerEvent

        data class DidSyncRecords(val recordsCount: Int) : ManualSynchronizerEvent

        data class DidSyncAttachments(val index: Int, val attachmentsCount: Int) : ManualSynchronizerEvent

        data class DidSyncThumbnails(val index: Int, val thumbnailsCount: Int) : ManualSynchronizerEvent

        data class DidSyncFailWith(val throwable: Throwable) : ManualSynchronizerEvent
    }

    enum class SyncState {
        NONE,
        SYNCING,
        FINISHED,
        ERROR,
    }

    private val applicationManager: ApplicationManager
    private val applicationContext: ApplicationContext?
    private val _checkNewVersionResponse =
        MutableSharedFlow<Either<Throwable, ApplicationManager.CheckVersionResult>>(
            replay = 0,
            extraBufferCapacity = 1,
        )
    /**
     * The backing flow has no replay and a one-slot buffer, so the non-suspending tryEmit in the
     * version callback can hand a result to a collector; a result emitted while nothing collects
     * is lost.
     */
    val checkNewVersionResponse: SharedFlow<Either<Throwable, ApplicationManager.CheckVersionResult>> =
        _checkNewVersionResponse

    private val _syncState = MutableStateFlow(SyncState.NONE)
    val syncState: StateFlow<SyncState> = _syncState

    /**
     * With no buffer, emit suspends until every current collector has taken the event, and with no
     * collector the event is dropped.
     */
    private val _manualSynchronizerEvent = MutableSharedFlow<ManualSynchronizerEvent>()
    val manualSynchronizerEvent: SharedFlow<ManualSynchronizerEvent> = _manualSynchronizerEvent

    private val _syncCollectionName = MutableLiveData<String>()
    val syncCollectionName: LiveData<String> = _syncCollectionName

    private val _syncInfoText = MutableLiveData<String>()
    val syncInfoText: LiveData<String> = _syncInfoText

    private var checkNewVersionAsync: Async? = null

    private var manualSynchronizer: ManualSynchronizer? = null

    /**
     * True from the start of a check until its completion callback runs or onCleared cancels it.
     */
    val isCheckingNewVersionInProgress: Boolean
        get() = checkNewVersionAsync != null

    /**
     * Stays true after the sync finishes or fails, until cleanupManualSync clears it.
     */
    val isManualSyncInProgress: Boolean
        get() = manualSynchronizer != null

    fun updateToNewVersion() {
        viewModelScope.launch {
            // Ignores the request while a check is pending or when the container has no context.
            if (checkNewVersionAsync == null && applicationContext != null) {
                checkNewVersionAsync =
                    applicationManager.checkAndPrepareNewApplicationVersion(
                        applicationContext.applicationMetadata,
                        applicationContext.credential!!,
                    ) {
                        // The marker is cleared before emitting, so collectors already see
                        // isCheckingNewVersionInProgress as false when the result arrives.
                        checkNewVersionAsync = null
                        _checkNewVersionResponse.tryEmit(it)
                    }
            }
        }
    }

    fun updateSyncState(syncState: SyncState) {
        _syncState.value = syncState
    }

    fun startManualSync() {
        viewModelScope.launch {
            // Throws IllegalStateException inside the launched coroutine if an earlier
            // synchronizer was not cleaned up.
            Preconditions.checkState(manualSynchronizer == null)
            // With no application context the field stays null and no sync starts.
            manualSynchronizer = applicationContext?.let {
                val synchronizer = ManualSynchronizer(it, this@SettingsActivityViewModel)
                synchronizer.start()
                return@let synchronizer
            }
        }
    }

    /**
     * This is the only place manualSynchronizer is reset; the finish and fail callbacks leave it
     * set.
     */
    fun cleanupManualSync() {
        manualSynchronizer?.stop()
        manualSynchronizer = null
    }

    fun setSyncInfoText(syncInfoText: String) {
        _syncInfoText.value = syncInfoText
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels a pending version check and clears its marker.
        checkNewVersionAsync?.cancel()
        checkNewVersionAsync = null
    }

    init {
        // Dependencies come from the HawkingApplication singleton, not from the constructor's
        // Application argument.
        val application = HawkingApplication.instance
        applicationManager = application.applicationContainer.applicationManager
        applicationContext = application.applicationContainer.context
    }

    override fun manualSynchronizerWillStartSync() {
        viewModelScope.launch {
            updateSyncState(SyncState.SYNCING)
        }
    }

    override fun manualSynchronizerDidSyncRecords(
        recordsCount: Int,
        collectionDef: CollectionDef,
    ) {
        viewModelScope.launch {
            // The collection name is set before the event, so a collector reacting to
            // DidSyncRecords reads the current collection.
            _syncCollectionName.value = collectionDef.name
            _manualSynchronizerEvent.emit(ManualSynchronizerEvent.DidSyncRecords(recordsCount))
        }
    }

    override fun manualSynchronizerDidSyncAttachments(index: Int, attachmentsCount: Int) {
        viewModelScope.launch {
            _manualSynchronizerEvent.emit(
                ManualSynchronizerEvent.DidSyncAttachments(
                    index,
                    attachmentsCount,
                ),
            )
        }
    }

    override fun manualSynchronizerDidSyncThumbnails(index: Int, thumbnailsCount: Int) {
        viewModelScope.launch {
            _manualSynchronizerEvent.emit(
                ManualSynchronizerEvent.DidSyncThumbnails(
                    index,
                    thumbnailsCount,
                ),
            )
        }
    }

    override fun manualSynchronizerDidFinishSync() {
        viewModelScope.launch {
            // Because emit suspends until collectors take the event, syncState turns FINISHED only
            // after DidFinishSync has been delivered.
            _manualSynchronizerEvent.emit(ManualSynchronizerEvent.DidFinishSync)
            updateSyncState(SyncState.FINISHED)
        }
    }

    override fun manualSynchronizerDidSyncFail(throwable: Throwable) {
        viewModelScope.launch {
            // As on finish, the failure event is delivered first, then syncState becomes ERROR.
            _manualSynchronizerEvent.emit(ManualSynchronizerEvent.DidSyncFailWith(throwable))
            updateSyncState(SyncState.ERROR)
        }
    }
}
