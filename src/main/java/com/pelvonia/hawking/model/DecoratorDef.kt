package com.pelvonia.hawking.model

/**
 * Decorator definition.
 *
 * @property properties Properties.
 */
public class DecoratorDef(public val properties: Map<DecoratorPropertyKey, Any>)
