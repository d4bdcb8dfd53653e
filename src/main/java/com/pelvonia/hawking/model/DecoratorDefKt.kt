/*
 * Extension that wraps a decorator definition in a new Decorator.
 */
@file:JvmName("DecoratorDefKt")

package com.pelvonia.hawking.model

import com.pelvonia.hawking.decorators.Decorator

public fun DecoratorDef.createDecorator(): Decorator {
   return Decorator(this)
}
