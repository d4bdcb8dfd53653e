/*
 * Reads typed settings out of a loosely typed map of parsed JSON values. Most readers cast the
 * stored value to String and then look it up by exact enum constant name, with case included. They
 * fall back to a default when the key is missing, the value is not a string, or the name matches
 * no constant. propertyForKey turns a JSON object with a "type" field into a DynamicProperty found
 * by reflection, and it wraps any other present value in a StaticProperty; both are evaluated
 * later through value with a PropertyContext. The array readers copy a JSONArray into a Kotlin
 * array and return null unless every element has the requested type.
 */
package com.pelvonia.hawking.model.property

import android.content.Context
import android.location.Location
import android.util.Size
import com.pelvonia.hawking.util.ColorUtil
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.util.toStringMap
import java.math.RoundingMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * A value resolved on demand against a record's context, which may be null.
 */
interface Property {
    fun value(context: PropertyContext): Any?
}

private const val TAG = "Property"

/**
 * Returns null when the key is missing or holds a non-String such as a number or JSONObject, and
 * no conversion is attempted.
 */
fun <K> Map<K, Any?>.stringPropertyForKey(key: K): String? {
    return get(key) as? String
}

/**
 * An empty string is treated the same as a missing key.
 */
fun <K> Map<K, Any?>.nonEmptyStringPropertyForKey(key: K): String? {
    val value = stringPropertyForKey(key)
    return if (value.isNullOrEmpty()) null else value
}

fun <K> Map<K, Any?>.boolPropertyForKey(key: K): Boolean? {
    return get(key) as? Boolean
}

/**
 * A missing or non-Boolean value, including the string "true", gives defaultValue.
 */
fun <K> Map<K, Any?>.boolPropertyForKey(key: K, defaultValue: Boolean): Boolean {
    return boolPropertyForKey(key) ?: defaultValue
}

/**
 * A missing key and a colour string that safeParseColor cannot parse both give defaultValue.
 */
fun <K> Map<K, Any?>.colorPropertyForKey(key: K, defaultValue: Int): Int {
    val value = stringPropertyForKey(key) ?: return defaultValue
    return ColorUtil.safeParseColor(value) ?: defaultValue
}

/**
 * Missing or unknown names resolve to medium, and the result is that constant's zoom level number
 * rather than the constant itself.
 */
fun <K> Map<K, Any?>.zoomLevelPropertyForKey(key: K): Float {
    val value = stringPropertyForKey(key) ?: ZoomLevelProperty.medium.name
    return (ZoomLevelProperty::class.java.enumConstants
        ?.firstOrNull { it.name == value } ?: ZoomLevelProperty.medium).zoomLevel
}

fun <K> Map<K, Any?>.keyboardTypePropertyForKey(key: K): KeyboardTypeProperty {
    val value = stringPropertyForKey(key) ?: return KeyboardTypeProperty.default
    return KeyboardTypeProperty::class.java.enumConstants
        ?.firstOrNull { it.name == value } ?: KeyboardTypeProperty.default
}

/**
 * A missing key and an unmatched name both give defaultValue.
 */
fun <K> Map<K, Any?>.scanModePropertyForKey(key: K, defaultValue: ScanModeProperty): ScanModeProperty {
    val value = stringPropertyForKey(key)
    value?.let {
        return ScanModeProperty::class.java.enumConstants
            ?.firstOrNull { it.name == value } ?: defaultValue
    }
    return defaultValue
}

fun <K> Map<K, Any?>.scaleLevelPropertyForKey(key: K, defaultValue: ScaleLevelProperty = ScaleLevelProperty.medium): ScaleLevelProperty {
    val value = stringPropertyForKey(key) ?: return defaultValue
    return ScaleLevelProperty::class.java.enumConstants
        ?.firstOrNull { it.name == value } ?: defaultValue
}

/**
 * Returns the constant's size, which is null for original. With the default, an unknown name
 * therefore yields null, while "medium" gives 1500x1500.
 */
fun <K> Map<K, Any?>.resolutionPropertyForKey(key: K, defaultValue: ResolutionProperty = ResolutionProperty.original): Size? {
    val value = stringPropertyForKey(key) ?: defaultValue.name
    return (ResolutionProperty::class.java.enumConstants
        ?.firstOrNull { it.name == value } ?: defaultValue).size
}

/**
 * Missing or unknown names give the back camera.
 */
fun <K> Map<K, Any?>.cameraPositionPropertyForKey(key: K): CameraPositionProperty {
    val value = stringPropertyForKey(key) ?: CameraPositionProperty.back.name
    return CameraPositionProperty::class.java.enumConstants
        ?.firstOrNull { it.name == value } ?: CameraPositionProperty.back
}

/**
 * Unlike the other readers this uses toString, so a non-string value such as a number is matched
 * by its text.
 */
fun <K> Map<K, Any?>.barcodeTypePropertyForKey(key: K, defaultValue: BarcodeTypeProperty? = null): BarcodeTypeProperty? {
    var result = defaultValue
    // A present value with an unknown name yields null, not defaultValue.
    get(key)?.toString()?.let { value ->
        result = BarcodeTypeProperty::class.java.enumConstants
            ?.firstOrNull { it.name == value }
    }
    return result
}

/**
 * A missing or non-string value reaches fromName as null, which falls back to A4.
 */
fun <K> Map<K, Any?>.paperNamePropertyForKey(key: K): PaperNameProperty {
    return stringPropertyForKey(key)
        .let { PaperNameProperty.fromName(it) }
}

/**
 * Missing or unknown names give standard.
 */
fun <K> Map<K, Any?>.mapTypePropertyForKey(key: K): MapTypeProperty {
    val value = stringPropertyForKey(key)
    return value?.let {
        MapTypeProperty::class.java.enumConstants
            ?.firstOrNull { it.name == value }
    } ?: MapTypeProperty.standard
}

/**
 * A present string in a bad format throws from LocationProperty instead of returning null.
 */
fun <K> Map<K, Any?>.locationCoordinatePropertyForKey(key: K): Location? {
    val location = stringPropertyForKey(key)
        ?.let { LocationProperty(it) }
    return location?.coordinate
}

fun <K> Map<K, Any?>.textAlignPropertyForKey(key: K, defaultValue: TextAlignProperty = TextAlignProperty.left): TextAlignProperty {
    val value = stringPropertyForKey(key) ?: return defaultValue
    return TextAlignProperty::class.java.enumConstants
        ?.firstOrNull { it.name == value } ?: defaultValue
}

fun <K> Map<K, Any?>.fontSizePropertyForKey(key: K, defaultValue: FontSizeProperty = FontSizeProperty.medium): FontSizeProperty {
    val value = stringPropertyForKey(key) ?: return defaultValue
    return FontSizeProperty::class.java.enumConstants
        ?.firstOrNull { it.name == value } ?: defaultValue
}

fun <K> Map<K, Any?>.fontWeightPropertyForKey(key: K, defaultValue: FontWeightProperty = FontWeightProperty.medium): FontWeightProperty {
    val value = stringPropertyForKey(key) ?: return defaultValue
    return FontWeightProperty::class.java.enumConstants
        ?.firstOrNull { it.name == value } ?: defaultValue
}

/**
 * Returns pixels rather than the enum, and missing or unknown names use the smallest height.
 */
fun <K> Map<K, Any?>.heightPropertyForKey(key: K, context: Context): Int {
    val value = stringPropertyForKey(key) ?: return HeightProperty.smallest.height(context)
    return (HeightProperty::class.java.enumConstants
        ?.firstOrNull { it.name == value } ?: HeightProperty.smallest).height(context)
}

/**
 * Missing or unknown names fall back to halfUp before conversion through mode().
 */
fun <K> Map<K, Any?>.roundingModePropertyForKey(key: K): RoundingMode {
    val value = stringPropertyForKey(key) ?: return RoundingModeProperty.halfUp.mode()
    return (RoundingModeProperty::class.java.enumConstants
        ?.firstOrNull { it.name == value } ?: RoundingModeProperty.halfUp).mode()
}

/**
 * A missing key, or an array with any non-string element, gives an empty extension array.
 */
fun <K> Map<K, Any?>.documentExtensionsPropertyForKey(key: K): DocumentExtensionsProperty {
    return DocumentExtensionsProperty(stringArrayValueForKey(key) ?: emptyArray())
}

/**
 * A missing or empty string gives null rather than a template with no text.
 */
fun <K> Map<K, Any?>.exprTemplatePropertyForKey(key: K): Property? {
    return nonEmptyStringPropertyForKey(key)?.let { ExprTemplateDynamicProperty(it) }
}

/**
 * Missing or unknown names give full width.
 */
fun <K> Map<K, Any?>.widthPropertyForKey(key: K): WidthProperty {
    val value = stringPropertyForKey(key) ?: return WidthProperty.full
    return WidthProperty::class.java.enumConstants
        ?.firstOrNull { it.name == value } ?: WidthProperty.full
}

/**
 * Returns the style number, with short as the fallback for missing or unknown names.
 */
fun <K> Map<K, Any?>.dateFormatStylePropertyForKey(key: K): Int {
    val value = stringPropertyForKey(key)
    return value?.let {
        DateFormatStyleProperty::class.java.enumConstants
            ?.firstOrNull { it.name == value }?.style
    } ?: DateFormatStyleProperty.short.style
}

fun <K> Map<K, Any?>.objectPropertyForKey(key: K): JSONObject? {
    return get(key) as? JSONObject
}

/**
 * This is the same as arrayPropertyForKey, so element types are not checked.
 */
fun <K> Map<K, Any?>.objectArrayPropertyForKey(key: K): JSONArray? {
    return arrayPropertyForKey(key)
}

fun <K> Map<K, Any?>.arrayPropertyForKey(key: K): JSONArray? {
    return get(key) as? JSONArray
}

/**
 * Only a JSONObject value is converted, and anything else gives null.
 */
fun <K> Map<K, Any?>.stringObjectPropertyForKey(key: K): Map<String, String>? {
    return objectPropertyForKey(key)?.toStringMap()
}

fun <K> Map<K, Any?>.propertyForKey(key: K): Property? {
    val value = objectPropertyForKey(key)
    if (value != null) {
        // A JSON object with no "type" field throws JSONException here.
        val type = value.getString("type")!!
        // The "type" field names the DynamicProperty subclass, e.g. "foo" -> FooDynamicProperty.
        val className = "com.pelvonia.hawking.model.property.${type.capitalize()}DynamicProperty"
        val ds: DynamicProperty? = try {
            // The class needs a constructor taking a JSONObject. A class that exists but is not a
            // DynamicProperty casts to null, and only ClassNotFoundException is caught, so a
            // missing constructor throws.
            Class.forName(className).getDeclaredConstructor(JSONObject::class.java)
                .newInstance(value) as? DynamicProperty
        } catch (e: ClassNotFoundException) {
            null
        }
        if (ds != null) {
            return ds
        }
    }
    // This is reached for non-object values and for objects whose type names no class, so such an
    // object becomes a StaticProperty holding the raw JSONObject.
    return get(key)?.let { StaticProperty(it) }
}

fun <K, V> Map<K, V>.localIdValueForKey(key: K): LocalId? {
    return stringPropertyForKey(key)?.let { LocalId(it) }
}

/**
 * This alias of localIdValueForKey adds no extra checks.
 */
fun <K, V> Map<K, V>.collectionIdValueForKey(key: K): LocalId? {
    return localIdValueForKey(key)
}

fun <K, V> Map<K, V>.columnIdValueForKey(key: K): LocalId? {
    return localIdValueForKey(key)
}

/**
 * This is a hard cast: a non-number value throws ClassCastException, while a missing key gives
 * null.
 */
fun <K, V> Map<K, V>.numberValueForKey(key: K): Number? {
    return get(key) as Number?
}

/**
 * Only a boxed Int matches, so a Long or Double stored under the key gives defaultValue.
 */
fun <K, V> Map<K, V>.integerValueForKey(key: K, defaultValue: Int): Int {
    return (get(key) as? Int) ?: defaultValue
}

fun <K, V> Map<K, V>.arrayValueForKey(key: K): Array<Any>? {
    val jsonArray = get(key) as? JSONArray
    if (jsonArray != null) {
        val size = jsonArray.length()
        // Copies the JSONArray element by element into a new array, and a non-array value gives
        // null.
        return Array(size) { i -> jsonArray[i] }
    }
    return null
}

fun <K, V> Map<K, V>.objectArrayValueForKey(key: K): Array<JSONObject>? {
    val values = arrayValueForKey(key)
    // An empty array passes the all check and gives an empty result, while one element of the
    // wrong type makes the whole result null.
    if (values != null && values.all { it is JSONObject }) {
        return values.map { it as JSONObject }.toTypedArray()
    }
    return null
}

fun <K, V> Map<K, V>.stringArrayValueForKey(key: K): Array<String>? {
    val values = arrayValueForKey(key)
    // The rule is the same here: one non-string element turns the result into null.
    if (values != null && values.all { it is String }) {
        return values.map { it as String }.toTypedArray()
    }
    return null
}

fun <K, V> Map<K, V>.numberArrayValueForKey(key: K): Array<Number>? {
    val values = arrayValueForKey(key)
    if (values != null && values.all { it is Number }) {
        return values.map { it as Number }.toTypedArray()
    }
    return null
}

/**
 * Throws JSONException when the key is missing and ClassCastException when the value is not a
 * number.
 */
fun JSONObject.getNumber(name: String): Number {
    return this[name] as Number
}
