/*
 * Stateless callback that does nothing when invoked, shared as a single object.
 */
package com.pelvonia.hawking.scenes

internal object InvokeActionRunnerNoOp : () -> Unit {
    override fun invoke() {
    }
}
