package com.pelvonia.hawking.activities.applications

import com.pelvonia.hawking.application.ApplicationMetadata

/**
 * A data object representing a single application item with metadata and its state.
 *
 * @property applicationMetadata Metadata of the application.
 * @property isCurrent Indicates whether the application is the current one.
 * @property isActive Indicates whether the application is active.
 */
data class ApplicationsItem(
    val applicationMetadata: ApplicationMetadata,
    val isCurrent: Boolean,
    val isActive: Boolean
)
