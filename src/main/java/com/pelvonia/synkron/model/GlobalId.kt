/*
 * Wraps an id string. Equality, hashing and ordering all use that string, and a parcel carries it
 * as one string. generate(prefix) creates prefix plus 26 lowercase base32 characters from a random
 * UUID. The two-argument generate accepts an existing string only when it matches that shape.
 */
package com.pelvonia.synkron.model

import android.os.Parcel
import android.os.Parcelable

import java.nio.ByteBuffer
import java.util.Locale
import java.util.UUID

import org.apache.commons.codec.binary.Base32

class GlobalId(private val id: String) : Comparable<GlobalId>, Parcelable {

    override fun equals(other: Any?): Boolean {
        return other is GlobalId && other.id == id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun compareTo(other: GlobalId): Int {
        return id.compareTo(other.id)
    }

    override fun describeContents(): Int {
        return 0
    }

    val jsonValue: String
        get() = id

    val stringRepresentation: String
        get() = id

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
    }

    class Creator : Parcelable.Creator<GlobalId> {
        /**
         * Throws if the parcel holds a null string.
         */
        override fun createFromParcel(parcel: Parcel) = GlobalId(parcel.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<GlobalId>(size)
    }

    companion object {
        fun generate(prefix: String): GlobalId {
            val uuid = UUID.randomUUID()
            // The buffer holds 16 bytes, least significant half first.
            val buffer = ByteBuffer.allocate(16)
            buffer.putLong(uuid.leastSignificantBits)
            buffer.putLong(uuid.mostSignificantBits)
            // 16 bytes encode to 26 data characters plus padding, and the substring cuts the
            // padding. Lowercasing makes the result match the [a-z0-9] pattern below.
            return GlobalId(prefix + Base32().encodeToString(buffer.array()).substring(0, 26).lowercase(Locale.ROOT))
        }

        fun generate(prefix: String, string: String): GlobalId? {
            val pattern = "^(" + prefix + ")[a-z0-9]{26}$"
            // The match is anchored, so the whole string must be the prefix plus exactly 26
            // characters; otherwise the result is null.
            return if (pattern.toRegex().find(string) != null) GlobalId(string) else null
        }

        @Suppress("UNUSED")
        @JvmField val CREATOR: Parcelable.Creator<GlobalId> = Creator()
    }
}
