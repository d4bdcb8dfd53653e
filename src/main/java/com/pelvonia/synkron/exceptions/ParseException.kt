/*
 * Exception type for input that could not be parsed into a model object.
 */
package com.pelvonia.synkron.exceptions

import org.json.JSONObject

class ParseException(message: String= "Parse exception") : Exception(message) {

        /**
         * Puts the offending JSON text into the message, so the failing input shows up in logs.
         */
        constructor(json: JSONObject) : this("Parse exception: $json")

}
