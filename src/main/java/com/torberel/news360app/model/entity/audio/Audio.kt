package com.torberel.news360app.model.entity.audio

import android.os.Parcel
import android.os.Parcelable
import com.torberel.news360app.model.entity.Entity

class Audio : Entity {

    //region Member variables
    var url: String? = null
    //endregion

    //region Constructors

    constructor() {
        // Empty
    }

    /**
     * The read order must match writeToParcel: superclass fields first, then url.
     */
    constructor(`in`: Parcel) : super(`in`) {
        url = `in`.readString()
    }

    //endregion

    /**
     * {@inheritDoc}
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        super.writeToParcel(dest, flags)
        // With a null dest nothing is written.
        dest?.writeString(url)
    }

    /*
         * (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
    override fun equals(other: Any?): Boolean {
        // Equality depends only on url, so other Entity fields are ignored. Two instances with
        // null urls are equal.
        if (other !is Audio) {
            return false
        }

        if (other === this) {
            return true
        }

        return url == other.url
    }

    /*
         * (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
    override fun hashCode(): Int {
        // Matches equals: a null url hashes to 0.
        return if (url != null) url!!.hashCode() else 0
    }

    companion object {
        /**
         * UID used only for serialization
         */
        private val serialVersionUID = -6701180681769220692L

        /**
         * {@link android.os.Parcelable.Creator} - instantiates new instance of the {@link Audio} and assigns
         * initial values by reading from specified {@link Parcel}.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Audio> = object : Parcelable.Creator<Audio> {
            override fun createFromParcel(`in`: Parcel): Audio {
                return Audio(`in`)
            }

            override fun newArray(size: Int): Array<Audio?> {
                return arrayOfNulls(size)
            }
        }
    }
}
