/*
 * A Parcelable value holding a tag, a text and an optional Bundle of arguments. writeToParcel and
 * the Parcel constructor use the same field order (tag, text, args), and CREATOR rebuilds
 * instances from that order.
 */
package it.fenvivo.generic.fragments

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class SecondButtonData(
    val tag: String,
    val text: String,
    val args: Bundle?
) : Parcelable {

    /**
     * Null strings read back become "", so a round trip never gives a null tag or text.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readBundle(Bundle::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tag)
        parcel.writeString(text)
        parcel.writeBundle(args)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SecondButtonData> {
        override fun createFromParcel(parcel: Parcel): SecondButtonData {
            return SecondButtonData(parcel)
        }

        override fun newArray(size: Int): Array<SecondButtonData?> {
            return arrayOfNulls(size)
        }
    }

}
