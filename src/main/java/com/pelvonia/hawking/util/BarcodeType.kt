/*
 * A bit-flag set of barcode symbologies in which each constant holds one power of two. formats()
 * translates the flags a set contains into integer reader format codes through OBJECT_TYPES.
 */
package com.pelvonia.hawking.util

import com.pelvonia.synkron.util.OptionsSet

class BarcodeType : OptionsSet {
    constructor(rawValue: Int = 0) : super(rawValue)

    /**
     * Starts from the empty set (raw value 0) and inserts each given option into it.
     */
    constructor(options: List<OptionsSet>) : this(0) {
        options.forEach { insert(it) }
    }

    companion object {
        val AZTEC = BarcodeType(1)
        val DATA_MATRIX = BarcodeType(2)
        val PDF_417 = BarcodeType(4)
        val QR = BarcodeType(8)
        val CODE_39 = BarcodeType(16)
        val CODE_39_MOD_43 = BarcodeType(32)
        val CODE_93 = BarcodeType(64)
        val CODE_128 = BarcodeType(128)
        val EAN_8 = BarcodeType(256)
        val EAN_13 = BarcodeType(512)
        val INTERLEAVED_2_OF_5 = BarcodeType(1024)
        val ITF_14 = BarcodeType(2048)
        val UPCE = BarcodeType(4096)
        val CODABAR = BarcodeType(8192)

        // -1 marks types without a matching reader format
        val OBJECT_TYPES = mapOf(
            AZTEC to 4096,
            DATA_MATRIX to 16,
            PDF_417 to 2048,
            QR to 256,
            CODE_39 to 2,
            CODE_39_MOD_43 to -1,
            CODE_93 to 4,
            CODE_128 to 1,
            EAN_8 to 64,
            EAN_13 to 32,
            ITF_14 to 128,
            INTERLEAVED_2_OF_5 to -1,
            UPCE to 1024,
            CODABAR to 8
        )
    }

    /**
     * Codes come out in the map's declaration order, and -1 entries are dropped. A set holding QR
     * and CODE_39_MOD_43 yields [256], and an empty set yields an empty array.
     */
    fun formats() = OBJECT_TYPES.filter { (key) -> contains(key) }
        .values.filter { it != -1 }.toIntArray()
}
