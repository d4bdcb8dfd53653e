/*
 * Receives interaction blocks that expect a Scene and a completion callback.
 */
package com.pelvonia.hawking.operations

import com.pelvonia.hawking.scenes.Scene

interface OperationUserInteractionRunner {
  fun run(userInteraction: (Scene, () -> Unit) -> Unit)
}
