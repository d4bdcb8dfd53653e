/*
 * Identifies a local change by its date, which defaults to the current time.
 */
package com.pelvonia.synkron.model.record

import com.pelvonia.synkron.util.DateProvider

import java.util.Date

data class LocalRevision(
    val date: Date = DateProvider.date()
): Revision
