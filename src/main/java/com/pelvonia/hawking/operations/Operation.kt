/*
 * Base type for operations built from an OperationDef: execute receives the target record and
 * values, may run user interactions through the runner, and reports through completion either a
 * Throwable or a possibly null record.
 */
package com.pelvonia.hawking.operations

import android.content.Context
import com.pelvonia.hawking.context.BundleCollectionContext
import com.pelvonia.hawking.model.OperationDef
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.Either
import kotlinx.coroutines.CoroutineScope

abstract class Operation(protected val operationDef: OperationDef) {
  abstract fun execute(
    collectionContext: BundleCollectionContext,
    record: Record?,
    values: Values?,
    context: Context,
    operationContext: OperationContext?,
    scope: CoroutineScope,
    userInteractionRunner: OperationUserInteractionRunner,
    notify: (message: String) -> Unit,
    completion: (Either<Throwable, Record?>) -> Unit
  )
}
