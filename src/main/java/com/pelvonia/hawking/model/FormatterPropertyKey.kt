package com.pelvonia.hawking.model

/**
 * Formatter property key.
 */
public enum class FormatterPropertyKey {
   /**
    * Currency code.
    */
   currencyCode,

   /**
    * Currency symbol.
    */
   currencySymbol,

   /**
    * Date format.
    */
   dateFormat,

   /**
    * Date style.
    */
   dateStyle,

   /**
    * Element count.
    */
   elementCount,

   /**
    * Element formatter.
    */
   elementFormatter,

   /**
    * Text for false.
    */
   falseText,

   /**
    * Grouping separator.
    */
   grouping,

   /**
    * Keys.
    */
   keys,

   /**
    * Mapping.
    */
   mapping,

   /**
    * Maximum number of element allowed.
    */
   maximumElements,

   /**
    * Maximum number of digits after decimal point.
    */
   maximumFractionDigits,

   /**
    * Minimum number of digits after decimal point.
    */
   minimumFractionDigits,

   /**
    * Prefix.
    */
   prefix,

   /**
    * Rounding mode.
    */
   roundingMode,

   /**
    * Separator.
    */
   separator,

   /**
    * Suffix.
    */
   suffix,

   /**
    * Text.
    */
   text,

   /**
    * Time format.
    */
   timeFormat,

   /**
    * Time style.
    */
   timeStyle,

   /**
    * Text for true.
    */
   trueText;
}
