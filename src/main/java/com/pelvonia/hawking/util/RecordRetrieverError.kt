/*
 * Failure reasons passed as Either.Left: cancellation, timeout, synchronizer pause, or no record
 * found.
 */
package com.pelvonia.hawking.util

sealed class RecordRetrieverError: Exception() {
    //キャンセルされた時に返ります。
    object Cancelled: RecordRetrieverError()
    //一定時間タイムアウトしたときに返ります。
    object Timeout: RecordRetrieverError()
    //同期処理が一時停止されたときに返ります。
    object Disconnected: RecordRetrieverError()
    //同期済みレコードが存在せず、さらに同期処理において新たなレコードが見つからなかったときに返ります。
    object NotFound: RecordRetrieverError()
}
