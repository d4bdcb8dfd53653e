/*
 * Reply codes matched by exact name against the reply's code string; UNKNOWN covers everything
 * else.
 */
package com.pelvonia.synkron.client.response

enum class ResponseCode {
    OK,
    APPLICATION_NOT_FOUND,
    AUTHENTICATION_FAILED,
    DUPLICATED_RECORD,
    DUPLICATED_VALUES,
    HASH_NOT_MATCH,
    INVALID_URL,
    TOO_LONG_VALUES,
    TOO_MANY_EXISTING_RECORDS,
    FORBIDDEN,
    UNKNOWN
}
