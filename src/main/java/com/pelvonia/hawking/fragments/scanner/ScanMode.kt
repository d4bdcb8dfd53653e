/*
 * Names three scan modes as a closed set of enum constants.
 */
package com.pelvonia.hawking.fragments.scanner

enum class ScanMode {
  AUTO, SELECT, MANUAL
}
