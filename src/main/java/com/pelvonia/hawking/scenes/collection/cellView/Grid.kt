package com.pelvonia.hawking.scenes.collection.cellView

import android.view.View

// 그리드 안에서 cell view 가 놓이는 위치(row, column)와 차지하는 span 값
data class Grid (
  val view : View,
  val rowIndex : Int,
  val columnIndex : Int,
  val rowSpan : Int,
  val columnSpan : Int
)
