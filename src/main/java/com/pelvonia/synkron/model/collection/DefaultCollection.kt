package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.util.Notification

/**
 * posted when local record is changed
 */
val Notification.Name.Companion.COLLECTION_CHANGE_RECORD
    get() = Notification.Name("COLLECTION_CHANGE_RECORD")

/**
 * posted when values of remote record should be left
 */
val Notification.Name.Companion.COLLECTION_KEEP_REMOTE_RECORD
    get() = Notification.Name("COLLECTION_KEEP_REMOTE_RECORD")

/**
 * posted if there is no remote records for importing
 */
val Notification.Name.Companion.COLLECTION_NO_REMOTE_RECORDS_IMPORTED
    get() = Notification.Name("COLLECTION_NO_REMOTE_RECORDS_IMPORTED")

/**
 * posted when a thumbnail is changed
 */
val Notification.Name.Companion.COLLECTION_CHANGE_THUMBNAIL
    get() = Notification.Name("COLLECTION_CHANGE_THUMBNAIL")

/**
 * posted when synchronizer marked records as invalidated and it's necessary to repull records
 */
val Notification.Name.Companion.COLLECTION_INVALIDATE_RECORDS
    get() = Notification.Name("COLLECTION_INVALIDATE_RECORDS")

/**
 * posted when synchronizer downloads attachment for the record
 */
val Notification.Name.Companion.COLLECTION_DOWNLOAD_ATTACHMENT
    get() = Notification.Name("COLLECTION_DOWNLOAD_ATTACHMENT")

/**
 * posted when synchronizer fails to download attachment
 */
val Notification.Name.Companion.COLLECTION_FAIL_DOWNLOADING_ATTACHMENT
    get() = Notification.Name("COLLECTION_FAIL_DOWNLOADING_ATTACHMENT")

/**
 * posted when synchronizer uploads attachment for the record
 */
val Notification.Name.Companion.COLLECTION_UPLOAD_ATTACHMENT
    get() = Notification.Name("COLLECTION_UPLOAD_ATTACHMENT")

/**
 * posted when count of local records was changed
 */
val Notification.Name.Companion.COLLECTION_CHANGE_LOCAL_RECORDS_COUNT
    get() = Notification.Name("COLLECTION_CHANGE_LOCAL_RECORDS_COUNT")

/**
 * posted when some attachment was saved in local storage
 */
val Notification.Name.Companion.COLLECTION_CHANGE_LOCAL_ATTACHMENT
    get() = Notification.Name("COLLECTION_CHANGE_ATTACHMENT_REQUESTED")

/**
 * posted when some record was changed in local storage
 */
val Notification.Name.Companion.COLLECTION_CHANGE_LOCAL_RECORD
    get() = Notification.Name("COLLECTION_CHANGE_LOCAL_RECORD")

/**
 * posted if local storage requests a thumbnail which is not present in the cache atm
 */
val Notification.Name.Companion.COLLECTION_THUMBNAIL_REQUESTED
    get() = Notification.Name("COLLECTION_THUMBNAIL_REQUESTED")

/**
 * posted if local storage requests an attachment which is not present in the cache atm
 */
val Notification.Name.Companion.COLLECTION_ATTACHMENT_REQUESTED
    get() = Notification.Name("COLLECTION_ATTACHMENT_REQUESTED")

/**
 * user info keys
 */
val Notification.ParamKey.Companion.COLLECTION_OLD_RECORD_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_OLD_RECORD_USER_INFO_KEY")

/**
 * Each key is built from a fixed string equal to its property name; changing a string changes the
 * key that posters and readers of a notification share.
 */
val Notification.ParamKey.Companion.COLLECTION_NEW_RECORD_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_NEW_RECORD_USER_INFO_KEY")

/**
 * The attachment id and the attachment itself have separate keys, so a notification can carry
 * either one without the other.
 */
val Notification.ParamKey.Companion.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_ATTACHMENT_ID_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_ATTACHMENT_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_ATTACHMENT_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_ERROR_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_ERROR_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_TOKEN_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_TOKEN_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_LOCAL_RECORD_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_LOCAL_RECORD_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_LOCAL_ATTACHMENT_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_LOCAL_ATTACHMENT_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_THUMBNAIL_SIZE_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_THUMBNAIL_SIZE_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_IMMEDIATE_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_IMMEDIATE_USER_INFO_KEY")

/**
 * Old and new counts use separate keys so a reader gets both values of one change from a single
 * notification.
 */
val Notification.ParamKey.Companion.COLLECTION_OLD_RECORDS_COUNT_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_OLD_RECORDS_COUNT_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_NEW_RECORDS_COUNT_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_NEW_RECORDS_COUNT_USER_INFO_KEY")
