/*
 * Titled action error; the two-argument constructor leaves message null.
 */
package com.pelvonia.hawking.scenes

class InvokeActionError(val title: String, val message: String?, val error: Throwable? = null) {

    constructor(title: String, error: Throwable?) : this(title, null, error)
}
