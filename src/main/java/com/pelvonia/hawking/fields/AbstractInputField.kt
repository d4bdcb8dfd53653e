/*
 * Adds validation, default values and last-value recall to an editable record field.
 * applyProperties stores the default, overwrite and validation settings that applyValue and
 * validateValue later read, so it needs to run before them. applyValue decides whether to
 * substitute a default, which a subclass may supply at once or later through a completion
 * callback, and then hands the result to the subclass's applyValueWithDefaultValue. setValidity
 * turns a validation result into an on-screen message, and UI updates after a value change are
 * posted to the main thread with a short delay and skipped once the scene has no context.
 */
package com.pelvonia.hawking.fields

import android.os.Handler
import android.os.Looper

import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.propertyForKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.util.Either

import org.json.JSONException
import org.json.JSONObject

abstract class AbstractInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractField(fieldDef, recordId, values, flag, scene, context) {

    /**
     * Bound to the main looper, so every runnable posted below runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    protected var readonly: Boolean = false
    /**
     * Key under which the last set value is kept in the application context, built from the field
     * definition id, so each definition has its own slot; an id of "abc" gives "abc.lastValue".
     */
    private var lastValueKey: String = fieldDef.id.stringRepresentation + ".lastValue"
    /**
     * Shown for Missing(false), a required field with no value; subclasses may override it to word
     * it for their input type.
     */
    open val missingMessage: String
        get() = scene.requireContext().getString(R.string.abstract_input_field_missing_value)
    /**
     * Fallback text for Invalid and for Missing(true) when no invalidMessage property was given.
     */
    open fun invalidMessage(validity: InputFieldValidity): String {

        return scene.requireContext().getString(R.string.abstract_input_field_invalid_value)
    }

    /**
     * Evaluated anew on every read rather than cached.
     */
    open val defaultValue: Any?
        get() = _defaultValue?.let { evaluateProperty(it) }

    // Private properties

    private var _defaultToLastValue: Boolean = false
    private var _overwrite: Boolean = false
    private var _required: Boolean = false
    private var _defaultValue: Property? = null
    private var _valid: Property? = null
    private var _validateNull: Boolean = false
    private var _customInvalidMessage: String? = null

    // Methods to override

    protected open fun valueForDefaultValue(o: Any?, completion: (Either<Exception, Value?>) -> Unit): Either<Unit, Value?> {
        // Synchronous by default: wraps the one-argument overload's result in Right and never
        // calls completion. A subclass that must load a value returns Left and calls completion
        // later.
        return Either.Right(valueForDefaultValue(o))
    }

    /**
     * By default the stored value is used as it is; an override can convert it or resolve it
     * asynchronously in the same way.
     */
    protected open fun valueForDefaultToLastValue(lastValue: Value, completion: (Either<Exception, Value?>) -> Unit): Either<Unit, Value?> {
        return Either.Right(lastValue)
    }

    protected override val copyable: Boolean = false

    protected override val editable: Boolean
        get() = !this.readonly

    protected override val required: Boolean
        get() = this._required

    // Validation

    open fun validateValue(): InputFieldValidity {
        // Local copy, so the null check and the rules below all see the same value.
        val value = value
        return if (value == null) {
            // Required takes precedence over any rule: a required empty field is Missing(false)
            // and gets missingMessage.
            if (required) {
                // Value doesn't exist, but
                // marked as a required field.
                return InputFieldValidity.Missing(false)
            }
            val property = _valid
            // Without validateNull, a rule is only applied to non-null values.
            if (property == null || !_validateNull) {
                // Value doesn't exist and
                // there is no rule to validate
                // the null value, which means valid.
                return InputFieldValidity.Valid
            }
            // Only a Boolean true passes; false, null or a non-Boolean result gives Missing(true),
            // which shows the custom or invalid message instead of missingMessage.
            return if ((evaluateProperty(property) as? Boolean) == true) {
                // Value doesn't exist, but
                // has validation rule that
                // the null value is valid.
                InputFieldValidity.Valid
            } else {
                // Value doesn't exist and
                // has validation rule that
                // the null value is invalid.
                InputFieldValidity.Missing(true)
            }

        } else {
            val property = _valid
            // The same test for a present value: anything but true, including a non-Boolean
            // result, is Invalid, and with no rule the value is Valid.
            return if (property != null
                && (evaluateProperty(property) as? Boolean) != true) {
                // There is validation rule, but
                // the value doesn't satisfy it.
                InputFieldValidity.Invalid()
            } else {
                InputFieldValidity.Valid
            }
        }
    }

    /**
     * Maps a validity to the message shown for the field, preferring the invalidMessage property
     * over the overridable invalidMessage() text.
     */
    private fun setValidity(validity: InputFieldValidity) {
        when (validity) {
            is InputFieldValidity.Valid -> setInvalidViewMessage(null)
            is InputFieldValidity.Invalid -> setInvalidViewMessage(
                _customInvalidMessage ?: invalidMessage(validity)
            )
            is InputFieldValidity.Missing -> {
                if (validity.custom) {
                    setInvalidViewMessage(_customInvalidMessage ?: invalidMessage(validity))
                } else {
                    setInvalidViewMessage(missingMessage)
                }
            }
        }

        // Runs in every branch, Valid included, once the message has been set.
        resetInvalidView()
    }

    override val isValueValid: Boolean
        get() = validateValue() == InputFieldValidity.Valid

    override fun markInvalidValue() {
        setValidity(validateValue())

    }

    // Value

    protected override fun valueDidSet() {

        // Deferred by 100 ms and skipped when the scene's context is null, because the message
        // getters call requireContext.
        handler.postDelayed(Runnable {
            if (scene.context == null) {
                return@Runnable
            }

            markInvalidValue()

            // Once a value is set, the retry icon left by a failed asynchronous default is hidden.
            setRetryDefaultValueIconVisible(false)
        }, 100)

        // Stores each set value as JSON so that getDefaultValueForApply can offer it later; a null
        // value passes null.
        if (_defaultToLastValue) {
            val applicationContext = context.applicationContext
            applicationContext.setProperty(value?.jsonObject, lastValueKey)
        }
    }

    /**
     * Picks the source of the default: the stored last value when defaultToLastValue is on,
     * otherwise the evaluated defaultValue property. With no stored value it returns Right(null)
     * without asking the subclass.
     */
    private fun getDefaultValueForApply(field: AbstractInputField, function: ((Either<Exception, Value?>) -> Unit)): Either<Unit, Value?> {
        return if (field._defaultToLastValue) {
            val lastValue = field.context.applicationContext.propertyForKey(field.lastValueKey) as JSONObject?
            val finalValue = lastValue?.let { Value.value(it) }
            if (finalValue != null) {
                field.valueForDefaultToLastValue(finalValue, function)
            } else {
                Either.Right(finalValue)
            }
        } else {
            field.valueForDefaultValue(field.defaultValue, function)
        }
    }

    /**
     * Base conversion of the evaluated default; returning null means there is no default.
     */
    protected open fun valueForDefaultValue(o: Any?): Value? {
        return null
    }

    /**
     * Final, so every subclass goes through the default-value logic and only renders through
     * applyValueWithDefaultValue.
     */
    final override fun applyValue(value: Value?, reset: Boolean) {
        // Deferred check after applying; Missing is shown as Valid, so a newly shown empty
        // required field is not flagged until markInvalidValue runs.
        val function: (() -> Unit) = {

            handler.postDelayed(Runnable {

                // Validate value.
                val validity = validateValue()

                // Mark invalid only if scene exists.
                // A missing value is not marked here.
                if (scene.context != null) {
                    setValidity(if (validity is InputFieldValidity.Missing) InputFieldValidity.Valid else validity)
                }
            }, 100)
        }

        // If value is null, try to apply default value unless
        // the flag forbids it and `reset` is false.
        // With `_overwrite` the default value is always applied.
        var valueToApply: Value? = value
        // Example: value null, reset false and a flag containing NO_DEFAULT_VALUE gives no
        // default; the same with reset true looks one up; with overwrite on, the default replaces
        // even a non-null value.
        if ((value == null && ((reset || !this.flag.contains(Field.Flag.NO_DEFAULT_VALUE)))) || _overwrite) {
            // Becomes true only after the Either comes back as Left, so a completion called
            // synchronously inside getDefaultValueForApply does nothing.
            var asynchronous = false

            val either = getDefaultValueForApply(this, { decodedValue ->
                if (asynchronous) {
                    // A value entered while the default was loading is kept, not overwritten.
                    if (this.value == null) {

                        when(decodedValue) {
                            is Either.Left -> {

                                // A Left in the completion means loading failed; the retry icon
                                // stays until valueDidSet hides it.
                                setRetryDefaultValueIconVisible(true);
                            }
                            is Either.Right -> {

                                this.value = decodedValue.right

                                applyValueWithDefaultValue(decodedValue.right)
                                function.invoke()
                            }
                        }
                    }

                    // The delegate is notified whether or not the default was used, on a later
                    // main-thread turn.
                    handler.postDelayed(Runnable {

                        delegate?.fieldDidSetDefaultValueAsynchronously(this)
                    }, 0)
                }
            })

            when (either) {
                is Either.Left -> {

                    // Left means the default will arrive through the completion; until then the
                    // field is shown empty.
                    asynchronous = true
                    handler.postDelayed(Runnable {
                        delegate?.fieldWillSetDefaultValueAsynchronously(this)
                    }, 0)
                    valueToApply = null

                }
                is Either.Right -> {
                    valueToApply = either.right
                }
            }

            // On the asynchronous path this sets value to null, which is what lets the
            // completion's null check pass later.
            this.value = valueToApply
        }

        // Runs on every call, with either the given value or the resolved default.
        applyValueWithDefaultValue(valueToApply)
        function.invoke()
    }

    /**
     * Subclasses display the value here; it is called again when an asynchronous default arrives.
     */
    protected abstract fun applyValueWithDefaultValue(value: Value?)

    // Properties

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        // The base class reads its properties first, then the input-specific ones below.
        super.applyProperties(properties)

        // Every key falls back to off or null when absent, so a field with no properties is
        // optional and editable and has no default or rule.
        _defaultValue = properties.propertyForKey(RecordSceneFieldPropertyKey.defaultValue)
        _defaultToLastValue = properties.boolPropertyForKey(RecordSceneFieldPropertyKey.defaultToLastValue, false)
        _valid = properties.propertyForKey(RecordSceneFieldPropertyKey.valid)
        _validateNull = properties.boolPropertyForKey(RecordSceneFieldPropertyKey.validateNull, false)
        _customInvalidMessage = properties.stringPropertyForKey(RecordSceneFieldPropertyKey.invalidMessage)
        readonly = properties.boolPropertyForKey(RecordSceneFieldPropertyKey.readonly, false)
        _required = properties.boolPropertyForKey(RecordSceneFieldPropertyKey.required, false)
        _overwrite = properties.boolPropertyForKey(RecordSceneFieldPropertyKey.overwrite, false)
    }
}
