/*
 * Represents a file attachment identified by a GlobalId, with a name, content type, size, optional
 * excerpt and metadata, and at most one of an in-memory byte array or a file. The public
 * constructors take content and draw a fresh id from generateId. The JSON constructor and
 * attachmentValueWithoutContent build values without content, and jsonObject never writes data or
 * file. Equality and hashing rest on the id alone, while ordering uses the name.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.either
import com.pelvonia.synkron.util.toMap
import java.io.File
import org.json.JSONObject

/**
 * File attachment
 * @property id Unique ID
 * @property name Filename
 * @property contentType Content type of the file
 * @property size byte size
 * @property excerpt Excerpt of the file's content
 * @property metadata Custom metadata - optional
 * @property data The actual content of the file
 * @property file File holding the content
 */
class AttachmentValue private constructor(
    val id: GlobalId,
    val name: String,
    val contentType: String,
    val size: Long,
    val excerpt: Value?,
    val metadata: Map<String, Any>?,
    val data: ByteArray?,
    val file: File?
) : Value() {

    companion object {

        //region Constants

        private const val FIELD_CONTENT_TYPE = "contentType"
        private const val FIELD_EXCERPT = "excerpt"
        private const val FIELD_ID = "id"
        private const val FIELD_METADATA = "metadata"
        private const val FIELD_NAME = "name"
        private const val FIELD_SIZE = "size"

        //endregion

        //region Methods

        var generateId: () -> GlobalId = { GlobalId.generate("a") }

        //endregion
    }

    //region Constructors and Properties

    override val type: ValueType
        get() = AttachmentValueType
    override val stringValue: String
        get() = name

    /**
     * Builds a value with neither bytes nor a file, so hasContent returns false.
     */
    private constructor(
        id: GlobalId,
        name: String,
        contentType: String,
        size: Long,
        excerpt: Value?,
        metadata: Map<String, Any>?
    ) : this(id, name, contentType, size, excerpt, metadata, null, null)

    /**
     * Splits the Either so that exactly one of data or file is set and the other is null.
     */
    private constructor(
        id: GlobalId,
        name: String,
        contentType: String,
        dataOrFile: Either<ByteArray, File>,
        size: Long,
        excerpt: Value?,
        metadata: Map<String, Any>?
    ) : this(
        id,
        name,
        contentType,
        size,
        excerpt,
        metadata,
        dataOrFile.either(
            left = { it },
            right = {
                null
            }
        ),
        dataOrFile.either(
            left = {
                null
            },
            right = { it }
        )
    )

    /**
     * Size is the byte count of data, and the id comes fresh from generateId.
     */
    constructor(
        name: String,
        contentType: String,
        data: ByteArray,
        excerpt: Value? = null,
        metadata: Map<String, Any>? = null
    ) : this(generateId(), name, contentType, data.size.toLong(), excerpt, metadata, data, null)

    /**
     * Size is read from file.length() once, at construction, so later changes to the file do not
     * update it.
     */
    constructor(
        name: String,
        contentType: String,
        file: File,
        excerpt: Value? = null,
        metadata: Map<String, Any>? = null
    ) : this(generateId(), name, contentType, file.length(), excerpt, metadata, null, file)

    /**
     * Restores only the descriptive fields. Content is never in the JSON, so the result has no
     * content.
     */
    constructor(jsonObject: JSONObject) :
            this(
                GlobalId(jsonObject.getString(FIELD_ID)),
                jsonObject.getString(FIELD_NAME),
                jsonObject.getString(FIELD_CONTENT_TYPE),
                jsonObject.getLong(FIELD_SIZE),
                jsonObject.optJSONObject(FIELD_EXCERPT)?.let(::value),
                jsonObject.optJSONObject(FIELD_METADATA)?.toMap()
            )

    //endregion

    //region JSON

    override val jsonObject: JSONObject
        get() =
            JSONObject(
                mapOf(
                    "type" to type.name,
                    FIELD_ID to id.jsonValue,
                    FIELD_NAME to name,
                    FIELD_CONTENT_TYPE to contentType,
                    FIELD_SIZE to size
                )
            ).apply {
                // Excerpt and metadata are written only when present, which mirrors the optional
                // reads in the JSON constructor.
                excerpt?.let {
                    put(FIELD_EXCERPT, excerpt.jsonObject)
                }
                metadata?.let {
                    put(FIELD_METADATA, JSONObject(it))
                }
            }

    //endregion

    //region Comparable

    override fun compareTo(other: Value): Int =
        if (other is AttachmentValue) {
            // Sorts by name alone, so two different attachments with equal names compare as 0
            // while equals still tells them apart by id.
            name.compareTo(other.name)
        } else {
            super.compareTo(other)
        }

    //endregion

    //region Any

    override fun equals(other: Any?): Boolean =
        other is AttachmentValue && id == other.id

    /**
     * Uses only the id, in line with equals.
     */
    override fun hashCode(): Int = id.hashCode()

    //endregion

    //region Methods

    fun attachmentValueWithoutContent() =
        AttachmentValue(
            id,
            name,
            contentType,
            size,
            excerpt,
            metadata
        )

    /**
     * Copies the attachment under the new name and a new id from generateId, sharing the same
     * bytes or file. Without content it returns this unchanged, which keeps the old name and id.
     */
    fun attachmentValue(name: String) =
        if (hasContent()) {
            // file!! holds here because hasContent requires file to be set whenever data is null.
            AttachmentValue(
                generateId(),
                name,
                contentType,
                data
                    ?.let { Either.Left(data) }
                    ?: Either.Right(file!!),
                size,
                excerpt,
                metadata
            )
        } else {
            this
        }

    fun hasContent() = data != null || file != null

    //endregion
}
