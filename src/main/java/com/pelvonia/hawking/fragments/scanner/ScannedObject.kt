/*
 * Something detected in a frame, with optional text and pixel bounding box.
 */
package com.pelvonia.hawking.fragments.scanner

import android.graphics.Rect

interface ScannedObject {

  val text: String?
  val boundingBox: Rect?
}
