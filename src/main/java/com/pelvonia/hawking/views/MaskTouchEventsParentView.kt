/*
 * Implemented by the parent that MaskTouchEventsView notifies on every touch it receives.
 */
package com.pelvonia.hawking.views

internal interface MaskTouchEventsParentView {
    fun unmaskTouchEvents()
}
