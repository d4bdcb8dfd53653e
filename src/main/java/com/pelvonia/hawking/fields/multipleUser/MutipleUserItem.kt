/*
 * Row data for a multi-user list: an optional user, a read-only flag and an overflow marker.
 */
package com.pelvonia.hawking.fields.multipleUser

import com.pelvonia.synkron.model.User

data class MutipleUserItem(
    val value: User? = null,
    val readOnly: Boolean = false,
    val isMore: Boolean = false
)
