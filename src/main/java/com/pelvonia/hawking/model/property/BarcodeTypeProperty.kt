/*
 * Maps barcode option names to the BarcodeType each one stands for. The barcode entry merges
 * twelve formats into one BarcodeType through its list constructor and leaves out QR and CODABAR.
 * Both qrcode and qr map to the same QR type.
 */
package com.pelvonia.hawking.model.property

import com.pelvonia.hawking.util.BarcodeType

enum class BarcodeTypeProperty(val barcodeType: BarcodeType) {
    barcode(
        BarcodeType(
            listOf(
                BarcodeType.AZTEC,
                BarcodeType.DATA_MATRIX,
                BarcodeType.PDF_417,

                BarcodeType.CODE_39,
                BarcodeType.CODE_39_MOD_43,
                BarcodeType.CODE_93,
                BarcodeType.CODE_128,
                BarcodeType.EAN_8,
                BarcodeType.EAN_13,
                BarcodeType.INTERLEAVED_2_OF_5,
                BarcodeType.ITF_14,
                BarcodeType.UPCE
            )
        )
    ),
    qrcode(BarcodeType.QR),

    code39(BarcodeType.CODE_39),
    code39Mod43(BarcodeType.CODE_39_MOD_43),
    code93(BarcodeType.CODE_93),
    code128(BarcodeType.CODE_128),
    ean8(BarcodeType.EAN_8),
    ean13(BarcodeType.EAN_13),
    interleaved2of5(BarcodeType.INTERLEAVED_2_OF_5),
    itf14(BarcodeType.ITF_14),
    upce(BarcodeType.UPCE),

    codabar(BarcodeType.CODABAR),
    aztec(BarcodeType.AZTEC),
    dataMatrix(BarcodeType.DATA_MATRIX),
    pdf417(BarcodeType.PDF_417),
    qr(BarcodeType.QR);
}
