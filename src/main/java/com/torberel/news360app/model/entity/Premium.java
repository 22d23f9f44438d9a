/*
 * Subscription state that can be sent through Android Parcels. The Parcel constructor and
 * writeToParcel must read and write the same sequence after the superclass data: status ordinal,
 * end date in epoch milliseconds, platform ordinal or -1, and period as a duration string or null.
 * Period strings are parsed with the Xerces DatatypeFactory.
 */
package com.torberel.news360app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.xml.datatype.Duration;

import org.apache.xerces.jaxp.datatype.DatatypeFactoryImpl;

public class Premium extends Entity {

    public static final Parcelable.Creator<Premium> CREATOR = new Parcelable.Creator<Premium>() {
        @Override
        public Premium createFromParcel(Parcel source) {
            return new Premium(source);
        }

        @Override
        public Premium[] newArray(int size) {
            return new Premium[size];
        }
    };

    private static final long serialVersionUID = -6145052383740062741L;
    private Status status;
    private Date endDate;
    private Duration autoRenewingPeriod;
    private AutoRenewingPlatform autoRenewingPlatform;

    public Premium() {}

    protected Premium(final Parcel source) {
        super(source);

        // Relies on the declaration order of Status; reordering its constants changes the meaning
        // of parceled data.
        this.status = Status.values()[source.readInt()];
        this.endDate = new Date(source.readLong());

        final int platform = source.readInt();
        // -1 is written for a missing platform and leaves the field null.
        if (platform >= 0) {
            this.autoRenewingPlatform = AutoRenewingPlatform.values()[platform];
        }

        // A null or unparseable string leaves the period null, because the String setter swallows
        // parse errors.
        setAutoRenewingPeriod(source.readString());
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(final Status status) {
        this.status = status;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(final Date endDate) {
        this.endDate = endDate;
    }

    public Duration getAutoRenewingPeriod() {
        return autoRenewingPeriod;
    }

    /**
     * Parses a lexical duration such as "P1M" for one month; on any failure the existing value
     * stays unchanged.
     */
    public void setAutoRenewingPeriod(final String autoRenewingPeriod) {
        try {
            setAutoRenewingPeriod(DatatypeFactoryImpl.newInstance().newDuration(autoRenewingPeriod));
        } catch (Exception e) {
            // do nothing
        }
    }

    public void setAutoRenewingPeriod(final Duration duration) {
        this.autoRenewingPeriod = duration;
    }

    public AutoRenewingPlatform getAutoRenewingPlatform() {
        return autoRenewingPlatform;
    }

    public void setAutoRenewingPlatform(final AutoRenewingPlatform autoRenewingPlatform) {
        this.autoRenewingPlatform = autoRenewingPlatform;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        // Requires status and endDate to be set, since unlike platform and period they have no
        // encoding for null.
        dest.writeInt(status.ordinal());
        dest.writeLong(endDate.getTime());
        dest.writeInt(autoRenewingPlatform != null ? autoRenewingPlatform.ordinal() : -1);
        dest.writeString(autoRenewingPeriod != null ? autoRenewingPeriod.toString() : null);
    }

    public enum Status {

        NotSubscribed,
        Subscribed
    }

    public enum AutoRenewingPlatform {

        Apple,
        Google
    }
}
