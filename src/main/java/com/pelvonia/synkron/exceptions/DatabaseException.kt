/*
 * Exception type for failed database work, with a default message.
 */
package com.pelvonia.synkron.exceptions

class DatabaseException(message: String = "Database exception") : Exception(message)
