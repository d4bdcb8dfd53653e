/*
 * Keys for an operation's properties map, covering paper size and insets, printer and copies,
 * header, footer, style and log column ids.
 */
package com.pelvonia.hawking.model

enum class OperationPropertyKey {
    columnId,
    footer,
    formatters,
    header,
    logCollectionId,
    logReferenceColumnId,
    logTimeColumnId,
    logUserColumnId,
    paper,
    paperInsetBottom,
    paperInsetLeft,
    paperInsetRight,
    paperInsetTop,
    paperName,
    paperWidth,
    paperHeight,
    printCopy,
    printer,
    style
}
