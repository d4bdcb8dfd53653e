package com.pelvonia.hawking.fields

import android.view.View
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.BusyReason
import com.pelvonia.hawking.views.MaskTouchEventsViewDelegate
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.OptionsSet
import org.json.JSONException

/**
 * Contract for one field in a record scene. The field owns its view and reports edits and state to
 * its Delegate.
 */
interface Field {
    interface Delegate {
        fun fieldDidBecomeActive(field : Field)
        fun fieldWantsToEditNextField(field : Field)

        fun fieldDidChangeValue(field : Field)

        fun fieldDidSetDefaultValueAsynchronously(field : Field)
        /**
         * Sent before an asynchronous default value is applied. The Did callback follows once it
         * is set.
         */
        fun fieldWillSetDefaultValueAsynchronously(field : Field)

        fun fieldDidCopyValue(field : Field, copyableText : String)

        // Ask to Scene layer to mask touch events
        fun fieldWantsToMaskScene(field :Field, delegate: MaskTouchEventsViewDelegate)
    }

    interface Visibility {
        fun isVisible() : Boolean

        object Visible : Visibility {
            override fun isVisible() = true
        }

        object Hidden : Visibility {
            override fun isVisible() = false
        }

        /**
         * Starts hidden. omitValue is only stored here for callers to read.
         */
        class DynamicallyHidden(
            val omitValue: Boolean
        ) : Visibility {
            private var visible = false

            override fun isVisible() = visible
        }
    }

    /**
     * Bit options. The list constructor ORs each given set into an empty flag.
     */
    class Flag(rawValue: Int = 0) : com.pelvonia.synkron.util.OptionsSet(rawValue) {
        constructor(args: List<OptionsSet>) : this(0) {
            for (arg in args) {
                this.insert(arg);
            }
        }

        companion object {
            // The field should not automatically set its default value
            val NO_DEFAULT_VALUE = Flag(1 shl 0)
        }
    }

    val view : View

    var delegate : Delegate?

    @Throws(JSONException::class)
    fun initialize()

    val visibility : Visibility

    val fieldDef : RecordSceneFieldDef

    /**
     * Rebinds the field to another record and its values.
     */
    fun set(recordId: GlobalId?, values: MutableValues)

    // Called when object observed by field is updated
    fun updateMetadata()
    fun updateAppearance()
    fun updateVisibility()

    fun isBusy() : Either<Unit, BusyReason>
    fun startEditing()
    fun deactivate()

    // if the field currently has a value that can potentially be edited
    // if false, "resetValue" should cause the field to switch to its
    // default behavior, e.g. editing its value
    val isModified : Boolean
    /**
     * When isModified is false, this should put the field back to its default behaviour, such as
     * editing.
     */
    fun resetValue()

    val isValueValid : Boolean
    fun markInvalidValue()

    val requiresPermission : Boolean

    // call dispose to remove all listeners
    fun dispose()

    // this function will be called before field transfer
    // to other record scene for its single use
    fun prepareForReuse()
}
