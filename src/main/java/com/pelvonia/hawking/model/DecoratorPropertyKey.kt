package com.pelvonia.hawking.model

/**
 * Decorator property key.
 */
public enum class DecoratorPropertyKey {
   /**
    * Background color.
    */
   backgroundColor,

   /**
    * Color.
    */
   color;
}
