/*
 * Keeps one device identifier per install: get returns the cached instance, else the value stored
 * in Keychain.defaultKeychain under deviceIdKey, else a newly generated one that regenerate saves
 * and caches. createForTesting builds an identifier without touching the keychain or the cache.
 */
package com.pelvonia.synkron.util

import com.pelvonia.synkron.model.GlobalId
import java.util.Locale

class DeviceId(val id: String) {
    companion object {
        private val deviceIdKey = "deviceId"

        private var deviceId: DeviceId? = null

        private fun generateString() = GlobalId.generate("d").stringRepresentation

        private fun set(deviceId: String) {
            val keychain = Keychain.defaultKeychain
            keychain.setData(deviceId, deviceIdKey)

            DeviceId.deviceId = DeviceId(deviceId)
        }

        fun get(): DeviceId {
            if (deviceId != null) {
                return deviceId as DeviceId
            }

            val keychain = Keychain.defaultKeychain
            deviceId = keychain.getDataForKey(deviceIdKey)?.let { DeviceId(it) } ?: regenerate()

            return deviceId as DeviceId
        }

        fun regenerate(): DeviceId {
            val value = generateString()
            set(value)
            return DeviceId(value)
        }

        fun createForTesting() = DeviceId(GlobalId.generate("d").stringRepresentation)
    }

    val humanFriendlyString: String
        get() = convertToHumanFriendlyString()

    val stringRepresentation: String
        get() = id

    /**
     * Needs at least 17 characters, otherwise substring throws.
     */
    private fun convertToHumanFriendlyString(): String {
        // Splits the id into its first character, four groups of four, then the rest: the
        // 19-character abcdefghijklmnopqrs becomes A-BCDE-FGHI-JKLM-NOPQ-RS.
        var result = "${id[0]}-"

        var i = 1
        val iEnd = 17
        while (i < iEnd) {
            result += id.substring(i, i + 4) + "-"

            i += 4
        }
        // With exactly 17 characters the tail is empty, which leaves a trailing dash.
        result += id.substring(17)

        return result.uppercase(Locale.ROOT)
    }
}
