/*
 * Reads an audio file's duration in milliseconds from its metadata.
 */
@file:JvmName("AudioPlayerKt")

package com.pelvonia.hawking.audio.play

import android.media.MediaMetadataRetriever
import java.io.File

/**
 * Returns 0 when the file is missing, the duration key is absent or not numeric, or the retriever
 * throws. Failures on release are swallowed too.
 */
fun File.duration(): Long {
    if (!exists()) {
        return 0
    }
    val mmr = MediaMetadataRetriever()
    var duration = 0L
    try {
        mmr.setDataSource(absolutePath)
        duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0
    } catch (ignore: Exception) {
    } finally {
        try {
            mmr.release()
        } catch (ignore: Exception) {
        }
    }
    return duration
}
