/*
 * Keeps the properties JSON in an encrypted file named secure_storage in the app's files
 * directory. The key is an AES256-GCM master key obtained through MasterKeys.
 */
package com.pelvonia.hawking.util.storage

import android.content.Context
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKeys
import java.io.File
import java.io.IOException

class SecureJSONPropertiesStorage(context: Context) : AbstractJSONPropertiesStorage() {

    private val masterKeyAlias : String = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
    private val file: File = File(context.filesDir, "secure_storage")
    private val encryptedFile: EncryptedFile = try {
        buildEncryptedFile(context)
    } catch (e: Exception) {
        // If building fails, remove the entire file and retry
        file.delete()
        buildEncryptedFile(context)
    }

    private fun buildEncryptedFile(context: Context) = EncryptedFile.Builder(
        file,
        context,
        masterKeyAlias,
        EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
    ).build()

    override fun readJSON(): String {
        return try {
            encryptedFile.openFileInput().use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: IOException) {
            "{}"
        }
    }

    override fun writeJSON(json: String) {
        // EncryptedFile will not open output over an existing file, so the old file must be
        // deleted first.
        if (file.exists()) {
            file.delete()
        }
        encryptedFile.openFileOutput().use { it.write(json.toByteArray()) }
    }

}
