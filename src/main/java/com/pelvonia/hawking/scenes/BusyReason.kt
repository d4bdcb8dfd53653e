package com.pelvonia.hawking.scenes

/**
 * Title and message explaining why a scene is busy.
 */
data class BusyReason(val title: String, val message: String)
