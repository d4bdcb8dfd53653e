/*
 * Adapts a blocking operation to the callback-based execute contract. Subclasses implement
 * executeSync, and execute runs it on the calling thread. The outcome is then reported through
 * completion exactly once, as Right with the record or Left with the error. The scope and
 * user-interaction runner are not passed on to executeSync.
 */
package com.pelvonia.hawking.operations

import android.content.Context
import com.pelvonia.hawking.context.BundleCollectionContext
import com.pelvonia.hawking.context.CollectionContext
import com.pelvonia.hawking.model.OperationDef
import com.pelvonia.synkron.model.collection.CollectionException
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.Either
import kotlinx.coroutines.CoroutineScope

abstract class SyncOperation(operationDef: OperationDef): Operation(operationDef) {

    override fun execute(
        collectionContext: BundleCollectionContext,
        record: Record?,
        values: Values?,
        context: Context,
        operationContext: OperationContext?,
        scope: CoroutineScope,
        userInteractionRunner: OperationUserInteractionRunner,
        notify: (String) -> Unit,
        completion: (Either<Throwable, Record?>) -> Unit
    ) {
        completion(
            try {
                // The cast assumes the bundle context is also a CollectionContext. A failed cast
                // is caught below like any other error.
                val r = this.executeSync(
                    collectionContext as CollectionContext,
                    record,
                    values,
                    context,
                    operationContext,
                    notify
                )
                Either.Right(r)
            } catch (e: Throwable) {
                // Catching Throwable turns every failure, including runtime errors, into a Left
                // rather than letting it escape execute.
                Either.Left(e)
            }
        )
    }

    @Throws(OperationException::class, CollectionException::class)
    abstract fun executeSync(
        collectionContext: CollectionContext,
        record: Record?,
        values: Values?,
        context: Context,
        operationContext: OperationContext?,
        notify: (String) -> Unit
    ): Record?

}
