/*
 * Stores the JSON text in properties.json inside the given directory. Each write goes first to
 * properties_new.json, then the old file is deleted and the new one renamed over it. Reading falls
 * back to that pending file when the main one is missing, and to "{}" when neither exists.
 */
package com.pelvonia.hawking.util.storage

import java.io.File
import java.io.FileNotFoundException
import org.apache.commons.io.FileUtils

class FileJSONPropertiesStorage(private val directory: File) : AbstractJSONPropertiesStorage() {

    private val propertiesFile = File(directory, FILENAME)
    private val newPropertiesFile = File(directory, FILENAME_NEW)

    override fun readJSON(): String {
        return try {
            FileUtils.readFileToString(propertiesFile, "utf-8")
        } catch (e: FileNotFoundException) {
            try {
                var result = "{}"
                // This covers a write that stopped after the delete but before the rename: the
                // pending file is promoted and read.
                if (newPropertiesFile.renameTo(propertiesFile)) {
                    result = FileUtils.readFileToString(propertiesFile, "utf-8")
                }
                result
            } catch (e: FileNotFoundException) {
                "{}"
            }
        }
    }

    override fun writeJSON(json: String) {
        FileUtils.write(newPropertiesFile, json, "utf-8")
        FileUtils.deleteQuietly(propertiesFile)
        newPropertiesFile.renameTo(propertiesFile)
    }

    companion object {
        private const val FILENAME = "properties.json"
        private const val FILENAME_NEW = "properties_new.json"
    }
}
