/*
 * Wraps an identifier string that serves as its JSON value, its text form, its equality key, its
 * hash and its sort key, and carries that string across Android Parcels.
 */
package com.pelvonia.synkron.model

import android.os.Parcel
import android.os.Parcelable

class LocalId : Comparable<LocalId>, Parcelable {

    val jsonValue: String
        get() = id
    val stringRepresentation: String
        get() = id

    private val id: String

    constructor(id: String) {
        this.id = id
    }

    override fun equals(other: Any?): Boolean {
        return if (other !is LocalId) {
            false
        } else other.id == id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Orders by String.compareTo, so "b" sorts after "a10".
     */
    override fun compareTo(other: LocalId): Int {
        return id.compareTo(other.id)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<LocalId> = object : Parcelable.Creator<LocalId> {
            override fun createFromParcel(parcel: Parcel): LocalId {
                // Reads back the one string written by writeToParcel, and a null there fails the
                // !! check.
                return LocalId(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<LocalId?> {
                return arrayOfNulls(size)
            }
        }
    }

}
