/*
 * Serves an in-memory key store and AES key generator under the provider name "AndroidKeyStore".
 * Both share the companion's one map from alias to key. The generator stores each key it makes
 * under the alias read from its init spec, and the store reads, lists and deletes those same
 * entries. install must run before anything looks the provider up by name. Nothing here clears the
 * map.
 */
package com.pelvonia.testing

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * The host's part: the device's AndroidKeyStore, which Robolectric lacks and androidx.security needs, as a JCA
 * provider keeping AES keys in memory.
 */
class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "AndroidKeyStore of the test host") {
    init {
        // JCA creates these classes by reflection from the names given here, so both stay nested
        // classes with no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesKeyGenerator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineSize() = keys.size
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * Callers must call load before using a KeyStore, so this is a no-op; the entries already
         * live in the shared map.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        /**
         * The password and certificate chain are ignored, and an existing alias is overwritten.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key
        }
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = unsupported()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = unsupported()
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = unsupported()
        private fun unsupported(): Nothing = throw UnsupportedOperationException()
    }

    class AesKeyGenerator : KeyGeneratorSpi() {
        private var alias = ""
        private var size = 256
        override fun engineInit(random: SecureRandom?) {}
        /**
         * keysize is in bits and is later divided by 8 to get the byte length.
         */
        override fun engineInit(keysize: Int, random: SecureRandom?) { size = keysize }
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // By reflection: each Robolectric sandbox loads its own KeyGenParameterSpec.
            alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
            size = params.javaClass.getMethod("getKeySize").invoke(params) as Int
        }
        /**
         * A size of 256 gives 32 random bytes. The key is also stored under alias, replacing any
         * earlier key with that alias.
         */
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(size / 8).also { SecureRandom().nextBytes(it) }, "AES").also { keys[alias] = it }
    }

    companion object {
        private val keys = ConcurrentHashMap<String, Key>()

        fun install() {
            // The lookup by name keeps repeated calls from adding a second instance; addProvider
            // puts it last in priority order.
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreProvider())
        }
    }
}
