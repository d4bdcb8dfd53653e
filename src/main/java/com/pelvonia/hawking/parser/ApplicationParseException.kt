package com.pelvonia.hawking.parser

/**
 * An exception to indicate when an application schema contains a logical parse error.
 *
 * @param message the exception's message
 */
class ApplicationParseException(message: String) : RuntimeException(message)
