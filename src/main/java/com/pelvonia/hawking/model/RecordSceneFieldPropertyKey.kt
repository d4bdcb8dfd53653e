/*
 * Lists the property keys a record scene field definition can carry, and converts a map keyed by
 * them into maps keyed by FormatterPropertyKey or DecoratorPropertyKey. Conversion matches
 * constants by their exact name. A key passes through only when the target enum declares a
 * constant spelled the same way. Values are carried over unchanged, and keys with no match are
 * dropped.
 */
package com.pelvonia.hawking.model

/**
 * Entry names must match the target enums' constants character for character, because conversion
 * compares names as strings.
 */
@Suppress("EnumEntryName")
enum class RecordSceneFieldPropertyKey {
    backgroundColor,
    barcodeType,
    cameraOnly,
    cameraPosition,
    cellFormatter,
    collectionId,
    color,
    columnId,
    converter,
    currencyCode,
    currencySymbol,
    dateFormat,
    dateStyle,
    defaultToLastValue,
    defaultValue,
    displayValue,
    displayValueCollectionId,
    driver,
    driverProperties,
    elementCount,
    elementFormatter,
    event,
    excludeKeys,
    extensions,
    filename,
    fontSize,
    grouping,
    height,
    hideDescription,
    hidden,
    initialLocation,
    invalidMessage,
    keyboardType,
    keys,
    manual,
    mapType,
    maximum,
    maximumDuration,
    maximumElements,
    maximumFractionDigits,
    maximumLabel,
    minimum,
    minimumFractionDigits,
    minimumLabel,
    multiline,
    omitHiddenValue,
    overwrite,
    paperName,
    paper,
    parentColumnId,
    parentFieldId,
    placeholder,
    prefix,
    printCopy,
    printer,
    query,
    queryOnAllColumns,
    readonly,
    regex,
    rememberPeripheral,
    repeat,
    required,
    resolution,
    roundingMode,
    scale,
    scaleLevel,
    scanMode,
    schemes,
    sendMessage,
    sendMessageToSelf,
    sensitivity,
    separator,
    sortColumnId,
    step,
    suffix,
    suggestions,
    textEditable,
    timeFormat,
    timestamp,
    timeStyle,
    unit,
    valid,
    validateNull,
    values,
    visible,
    zoomLevel;

    companion object {
        /**
         * Returns a new mutable map, so the caller can change it without touching the input. An
         * empty input gives an empty map.
         */
        fun toFormatterProperties(properties: Map<RecordSceneFieldPropertyKey, Any>): MutableMap<FormatterPropertyKey, Any> =
            toOtherProperties(properties) { name ->
                FormatterPropertyKey::class.java.enumConstants?.firstOrNull { it.name == name }
            }

        fun toDecoratorProperties(properties: Map<RecordSceneFieldPropertyKey, Any>): MutableMap<DecoratorPropertyKey, Any> =
            toOtherProperties(properties) { name ->
                DecoratorPropertyKey::class.java.enumConstants?.firstOrNull { it.name == name }
            }

        /**
         * Shared conversion step: it hands each entry's key name to converter and keeps the pair
         * only when the result is non-null. Enum names are unique, so each target key can come
         * from at most one source entry. A converter that finds no constants drops every entry.
         */
        private fun <PropertyKey : Any> toOtherProperties(
            properties: Map<RecordSceneFieldPropertyKey, Any>,
            converter: (String) -> PropertyKey?
        ): MutableMap<PropertyKey, Any> =
            properties.mapNotNull { (key, value) ->
                converter(key.name)?.let { it to value }
            }.toMap(mutableMapOf())
    }
}
