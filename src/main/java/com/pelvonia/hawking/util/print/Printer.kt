/*
 * Holds one shared string constant, DEFAULT_PRINTER.
 */
package com.pelvonia.hawking.util.print

object Printer {
    val DEFAULT_PRINTER: String = "com.pelvonia.printer.Default"
}
