/*
 * Outcome of validating an input field: valid, missing, or invalid with an optional
 * string-resource reason.
 */
package com.pelvonia.hawking.fields

import androidx.annotation.StringRes

sealed class InputFieldValidity {
    object Valid : InputFieldValidity()

    class Missing(val custom: Boolean) : InputFieldValidity()

    class Invalid(@StringRes val reason: Int? = null) : InputFieldValidity()
}
