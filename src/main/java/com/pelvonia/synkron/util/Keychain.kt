/*
 * Stores strings in an encrypted SharedPreferences file, with key names encrypted by AES256-SIV
 * and values by AES256-GCM under a master key held in the Android Keystore. initialize must run
 * before defaultKeychain is read, or access throws UninitializedPropertyAccessException.
 */
package com.pelvonia.synkron.util

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

internal class Keychain(context: Context) {

    private val masterKeyAlias: String

    private val sharedPreferences: SharedPreferences

    init {
        masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

        sharedPreferences = EncryptedSharedPreferences.create(
            /* fileName = */ NAME,
            /* masterKeyAlias = */ masterKeyAlias,
            /* context = */ context,
            /* prefKeyEncryptionScheme = */ EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            /* prefValueEncryptionScheme = */ EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    fun setData(data: String, key: String) {
        // apply writes to disk asynchronously.
        sharedPreferences.edit().putString(key, data).apply()
    }

    fun getDataForKey(key: String): String? {
        return sharedPreferences.getString(key, null)
    }

    companion object {
        private const val NAME = "EncPreferences"

        lateinit var defaultKeychain: Keychain
            private set

        fun initialize(context: Context) {
            // If opening the encrypted file fails, it is deleted, losing stored values, and
            // construction is retried once; a second failure propagates.
            defaultKeychain = try {
                Keychain(context = context)
            } catch (e: Exception) {
                context.deleteSharedPreferences(NAME)
                Keychain(context = context)
            }
        }
    }
}
