/*
 * Extension properties that wrap a TextView or AppCompatRadioButton in a new DecoratorHasColor
 * adapter on every access.
 */
@file:JvmName("DecoratorKt")

package com.pelvonia.hawking.decorators

import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton

val TextView.decoratorHasColor: DecoratorHasColor
    get() = TextViewDecoratorHasColor(this)

val AppCompatRadioButton.decoratorHasColor: DecoratorHasColor
    get() = RadioButtonDecoratorHasColor(this)
