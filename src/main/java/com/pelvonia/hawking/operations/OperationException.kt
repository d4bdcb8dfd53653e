/*
 * Operation failure whose message is a localized string chosen by its type.
 */
package com.pelvonia.hawking.operations

import android.content.Context
import com.pelvonia.hawking.R

class OperationException(val type: Type, private val context: Context) : Exception() {
  /**
   * Resolved on each read through the held Context; each new Type needs a branch here.
   */
  override val message: String
    get() = when (type) {
      Type.INVALID_RECORD -> context.getString(R.string.error_message_no_record_specified)
      Type.INVALID_VALUES -> context.getString(R.string.error_message_no_values_specified)
    }

  enum class Type {
    INVALID_RECORD,
    INVALID_VALUES
  }
}
