/*
 * Holds one NotificationCenter observer. dispose removes it from the default center and nulls the
 * field, so repeated calls do nothing more.
 */
package com.pelvonia.hawking.util.retriever

import com.pelvonia.synkron.util.NotificationCenter

abstract class Retriever {
    protected var observer: NotificationCenter.Observer? = null

    open fun dispose() {
        observer?.let { NotificationCenter.defaultCenter.removeObserver(it) }
        observer = null
    }
}
