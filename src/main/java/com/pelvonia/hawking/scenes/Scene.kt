package com.pelvonia.hawking.scenes

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.BundleActivity
import com.pelvonia.hawking.activities.bundle.VerticalBar
import com.pelvonia.hawking.context.ReferenceRecord
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.OperationDef
import com.pelvonia.hawking.model.SceneActionDef
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.operations.OperationContext
import com.pelvonia.hawking.operations.OperationUserInteractionRunner
import com.pelvonia.hawking.sceneTransitions.SceneTransition
import com.pelvonia.hawking.util.RecordRetriever
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.OptionsSet
import com.pelvonia.synkron.util.PublishSubject
import kotlin.jvm.internal.Ref

/**
 * A screen of a bundle, shown by [BundleActivity] in its scene stack. It holds the scene's
 * definition, its collection context and the record it shows, and runs the scene's actions:
 * confirm, resolve conflict, validate, operations, transition.
 */
abstract class Scene(
    val sceneDef: SceneDef,
    val collectionContext: SceneCollectionContext,
    protected val flag: Flag
) : Fragment(), SceneLifecycle {

    class Flag(rawValue: Int = 0) : OptionsSet(rawValue) {
        companion object {
            // The scene shows an existing record, so its fields get no default values
            val FROM_RECORD = Flag(1 shl 0)
        }
    }

    /**
     * The record an action runs on: a record at hand, none (optionally with values for a new
     * one), or one still to be fetched from a collection.
     */
    sealed class ActionRecord {
        class Record(val record: com.pelvonia.synkron.model.record.Record) : ActionRecord()
        class NoRecord(val values: Values?) : ActionRecord()
        class Fetch(val collectionId: LocalId, val query: Query) : ActionRecord()

        companion object {
            fun build(record: com.pelvonia.synkron.model.record.Record?): ActionRecord =
                if (record != null) Record(record) else NoRecord(null)

            fun build(collectionId: LocalId, query: Query): ActionRecord = Fetch(collectionId, query)

            fun build(collectionId: LocalId, id: GlobalId): ActionRecord = Fetch(collectionId, Query(id))
        }
    }

    val record = PublishSubject<Record?>(null)
    val title = PublishSubject<String?>(null)
    val updatingValuesAsynchronously = PublishSubject<Boolean?>(false)

    /**
     * The values an action of this scene runs with; record scenes return the edited values.
     */
    open val recordValues: Values? get() = null

    open val isModified: Boolean get() = false

    val bundleActivity: BundleActivity? get() = activity as? BundleActivity

    val alertManager by lazy { AlertManager(requireContext()) }

    internal var recordRetriever: RecordRetriever? = null

    var isContextDisposed = false
        private set

    /**
     * Set when a scene presented over this one asks to reuse it; the scene is reset when it
     * comes back.
     */
    private var reuseOnResume = false

    abstract fun createView(inflater: LayoutInflater, parent: ViewGroup?): View

    open fun setupUI() = Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
    }

    /**
     * Only the scene on top of the stack follows the activity; BundleActivity resumes and pauses
     * the others as they are presented and dismissed.
     */
    override fun onResume() {
        super.onResume()
        if (bundleActivity?.isSceneAtTop(this) == true) onSceneResume()
    }

    override fun onPause() {
        if (bundleActivity?.isSceneAtTop(this) == true) onScenePause()
        super.onPause()
    }

    override fun onSceneResume() {
        SceneAppContainerProvider().sceneCollectionContext = collectionContext
        collectionContext.startSynchronizer()
        if (reuseOnResume) {
            reuseOnResume = false
            prepareForReuse()
        }
    }

    override fun onScenePause() = Unit

    override fun onDestroy() {
        recordRetriever?.dispose()
        recordRetriever = null
        collectionContext.dispose()
        isContextDisposed = true
        super.onDestroy()
    }

    open fun configureVerticalBar(verticalBar: VerticalBar) {
        verticalBar.setSceneDef(sceneDef)
    }

    open fun onNewIntent(intent: Intent) = Unit

    /**
     * Ends editing, e.g. before a confirm bar covers the scene.
     */
    open fun deactivate() = Unit

    open fun isBusy(): Either<Unit, BusyReason> = Either.Left(Unit)

    fun presentBusyReason(reason: BusyReason) {
        alertManager.presentAlertDialog(reason.title, reason.message)
    }

    open fun areRecordValuesValid(): Boolean = true

    open fun markInvalidRecordValues() = Unit

    open fun operationContext(): OperationContext = OperationContext(sceneDef, null)

    fun markForReuse() {
        reuseOnResume = true
    }

    open fun prepareForReuse() = Unit

    /**
     * Ends editing before the scene is dismissed; nothing needs reverting, so no block is
     * returned.
     */
    open fun prepareForDismissal(): (() -> Unit)? {
        deactivate()
        return null
    }

    /**
     * Opens an intent of another app; when none handles it, [errorTitle] is shown if given.
     */
    fun openCommonIntent(intent: Intent, errorTitle: String? = null) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            errorTitle?.let { alertManager.presentError(it) }
        }
    }

    // Actions

    /**
     * Runs [actionDef] on [actionRecord], by default the scene's own record and values.
     * [completion] gets the transition result; errors are shown in an alert.
     */
    fun invokeAction(
        actionDef: SceneActionDef,
        actionRecord: ActionRecord = ActionRecord.build(record.value),
        referenceRecord: ReferenceRecord? = null,
        completion: ((SceneTransition.Result) -> Unit)? = null
    ) {
        val busyReason = isBusy()
        if (busyReason is Either.Right) {
            presentBusyReason(busyReason.right)
            completion?.invoke(SceneTransition.Result.KEEP_CURRENT_SCENE)
            return
        }
        val actionCompletion = InvokeActionCompletion(completion, this)
        when (actionRecord) {
            is ActionRecord.Record -> start(actionDef, this, referenceRecord,
                InvokeActionArgs(actionRecord.record, recordValues, Flag.FROM_RECORD), actionCompletion)
            is ActionRecord.NoRecord -> start(actionDef, this, referenceRecord,
                InvokeActionArgs(null, actionRecord.values ?: recordValues, Flag()), actionCompletion)
            is ActionRecord.Fetch -> {
                recordRetriever?.dispose()
                recordRetriever = RecordRetriever(collectionContext, actionRecord.collectionId, actionRecord.query,
                    callback = InvokeActionStartCallback(actionCompletion, this, actionDef, referenceRecord))
            }
        }
    }

    fun makeTransition(
        transition: SceneTransition,
        record: Record?,
        referenceRecord: ReferenceRecord?,
        values: Values?,
        flag: Flag,
        completion: (SceneTransition.Result) -> Unit
    ) {
        completion(transition.makeTransition(this, collectionContext, record, referenceRecord, values, flag))
    }

    /**
     * Runs the operations in order, each on the record the previous one returned, then hands
     * the transition to [InvokeActionCallback]; without operations the transition is made at once.
     */
    private fun executeOperations(
        actionDef: SceneActionDef,
        referenceRecord: ReferenceRecord?,
        args: InvokeActionArgs,
        completion: (Either<InvokeActionError, SceneTransition.Result>) -> Unit
    ) {
        val transition = Ref.ObjectRef<SceneTransition>()
        transition.element = actionDef.transitionDef?.createTransition()
        if (actionDef.operationDefs.isEmpty()) {
            transition.element?.let {
                makeTransition(it, args.record, referenceRecord, args.values, args.flag, InvokeActionForwarder(completion))
            } ?: completion(Either.Right(SceneTransition.Result.KEEP_CURRENT_SCENE))
            return
        }
        val revertDismissal = transition.element?.prepareForTransition(this)
        executeOperation(actionDef.operationDefs, args.record, args,
            InvokeActionCallback(transition, completion, this, referenceRecord, args, revertDismissal))
    }

    private fun executeOperation(
        operationDefs: List<OperationDef>,
        record: Record?,
        args: InvokeActionArgs,
        callback: (Either<Throwable, Record?>) -> Unit
    ) {
        val operation = operationDefs.first().createOperation() ?: return callback(Either.Left(OperationError()))
        val runner = object : OperationUserInteractionRunner {
            override fun run(userInteraction: (Scene, () -> Unit) -> Unit) = userInteraction(this@Scene, InvokeActionRunnerNoOp)
        }
        operation.execute(collectionContext, record, args.values, requireContext(), operationContext(), lifecycleScope,
            runner, { bundleActivity?.showMessage(it) }) { result ->
            if (result is Either.Right && operationDefs.size > 1) {
                executeOperation(operationDefs.drop(1), result.right, args, callback)
            } else {
                callback(result)
            }
        }
    }

    // Record status

    fun resolveConflictedRecord(record: Record) {
        chooseResolution(getString(R.string.record_status_conflict), conflictResolutions(record, record.values), {}, ::didResolveRecord)
    }

    fun resolveRecordError(record: Record) {
        chooseResolution(getString(R.string.record_error_default), listOf(
            R.string.record_resolve_discard_local to { c: Collection -> c.resolveRecordByDiscardingLocalRecord(record) }
        ), {}, ::didResolveRecord)
    }

    fun resolveAttachmentErrors(record: Record) {
        chooseResolution(getString(R.string.record_status_attachment_error), listOf(
            R.string.record_resolve_retry_attachments to { c: Collection -> c.resolveAttachmentErrorsByRetrying(record) },
            R.string.record_resolve_remove_attachments to { c: Collection -> c.resolveAttachmentErrorsByRemovingAttachments(record) }
        ), {}, ::didResolveRecord)
    }

    /**
     * Keeping the local side resolves with [values], or with the deletion when the local record
     * is deleted; discarding takes the server's record.
     */
    private fun conflictResolutions(record: Record, values: Values): List<Pair<Int, (Collection) -> Record>> = listOf(
        R.string.record_resolve_keep_local to { c ->
            (if (record.deleted) c.resolveConflictByDeletingRecord(record) else c.resolveConflictByUpdatingRecord(record, values))!!
        },
        R.string.record_resolve_discard_local to { c -> c.resolveConflictByDiscardingLocalRecord(record)!! }
    )

    /**
     * Lets the user pick one of [choices], runs it on the scene's collection and passes on its
     * result or error.
     */
    private fun <T> chooseResolution(
        title: String,
        choices: List<Pair<Int, (Collection) -> T>>,
        cancelled: () -> Unit,
        resolved: (Either<Throwable, T>) -> Unit
    ) {
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setItems(choices.map { getString(it.first) }.toTypedArray()) { _, which ->
                resolved(
                    try {
                        Either.Right(choices[which].second(collectionContext.collection))
                    } catch (e: Exception) {
                        Either.Left(e)
                    }
                )
            }
            .setNegativeButton(R.string.dialog_button_cancel) { _, _ -> cancelled() }
            .setCancelable(false)
            .show()
    }

    private fun didResolveRecord(result: Either<Throwable, Record?>) {
        when (result) {
            // A record that is gone is reported by the collection's change notification.
            is Either.Right -> result.right?.let { record.value = it }
            is Either.Left -> alertManager.presentError(getString(R.string.scene_action_error_title), result.left.localizedMessage)
        }
    }

    companion object {

        /**
         * With detachRecord the action runs on the record's values only; with needsConfirm it
         * waits for the user's consent.
         */
        internal fun start(
            actionDef: SceneActionDef,
            scene: Scene,
            referenceRecord: ReferenceRecord?,
            args: InvokeActionArgs,
            completion: (Either<InvokeActionError, SceneTransition.Result>) -> Unit
        ) {
            val actionArgs = if (actionDef.flag.contains(SceneActionDef.Flag.detachRecord)) {
                InvokeActionArgs(null, args.values ?: args.record?.values, args.flag)
            } else {
                args
            }
            val confirmed = InvokeActionConfirmAction(actionArgs, completion, actionDef, scene, referenceRecord)
            if (actionDef.flag.contains(SceneActionDef.Flag.needsConfirm)) {
                scene.alertManager.presentQuestionDialog(
                    scene.getString(R.string.scene_action_confirm_title),
                    scene.getString(R.string.scene_action_confirm_message),
                    object : AlertManager.QuestionInteractionListener {
                        override fun onOkPressed() = confirmed()
                        override fun onCancelPressed() = completion(Either.Right(SceneTransition.Result.KEEP_CURRENT_SCENE))
                    })
            } else {
                confirmed()
            }
        }

        /**
         * A conflicted record is resolved first when the action asks for it; cancelling keeps the
         * current scene.
         */
        internal fun resolveConflict(
            actionDef: SceneActionDef,
            scene: Scene,
            referenceRecord: ReferenceRecord?,
            args: InvokeActionArgs,
            completion: (Either<InvokeActionError, SceneTransition.Result>) -> Unit
        ) {
            val record = args.record
            if (record?.conflictedRecord != null && actionDef.flag.contains(SceneActionDef.Flag.needsResolveConflict)) {
                scene.chooseResolution(
                    scene.getString(R.string.record_status_conflict),
                    scene.conflictResolutions(record, args.values ?: record.values),
                    { completion(Either.Right(SceneTransition.Result.KEEP_CURRENT_SCENE)) },
                    ResolveConflictCallback(completion, args, scene, actionDef, referenceRecord)
                )
            } else {
                validateRecord(actionDef, scene, referenceRecord, args, completion)
            }
        }

        /**
         * Invalid values are marked in the scene, which stays on screen.
         */
        internal fun validateRecord(
            actionDef: SceneActionDef,
            scene: Scene,
            referenceRecord: ReferenceRecord?,
            args: InvokeActionArgs,
            completion: (Either<InvokeActionError, SceneTransition.Result>) -> Unit
        ) {
            if (actionDef.flag.contains(SceneActionDef.Flag.needsValidate) && !scene.areRecordValuesValid()) {
                scene.markInvalidRecordValues()
                completion(Either.Right(SceneTransition.Result.KEEP_CURRENT_SCENE))
            } else {
                scene.executeOperations(actionDef, referenceRecord, args, completion)
            }
        }
    }
}
