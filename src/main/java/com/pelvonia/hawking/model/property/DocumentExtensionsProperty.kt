/*
 * Turns file extensions into MIME types through a fixed lookup table. Keys include the leading
 * dot, so "pdf" without a dot is never found.
 */
package com.pelvonia.hawking.model.property

class DocumentExtensionsProperty(val extensions: Array<String>) {
    /**
     * Drops unknown extensions, so [".pdf", ".txt"] gives ["application/pdf"], and an array with
     * no known extensions gives an empty list.
     */
    fun mimeTypes() = extensions.mapNotNull { MIME_TYPES_MAP[it] }

    /**
     * Unlike mimeTypes, an unknown extension is not dropped: ".txt" returns the octet-stream
     * fallback.
     */
    fun mimeType(extension: String) = MIME_TYPES_MAP[extension] ?: UNKNOWN_MIME_TYPE

    companion object {
        private const val UNKNOWN_MIME_TYPE = "application/octet-stream"

        private val MIME_TYPES_MAP = mapOf(
            ".pdf" to "application/pdf",
            ".doc" to "application/msword",
            ".docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            ".xls" to "application/vnd.ms-excel",
            ".xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            ".ppt" to "application/vnd.ms-powerpoint",
            ".pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            ".pages" to "application/x-iwork-pages-sffpages",
            ".numbers" to "application/x-iwork-numbers-sffnumbers",
            ".key" to "application/vnd.apple.keynote",
            ".csv" to "text/csv"
        )
    }
}
