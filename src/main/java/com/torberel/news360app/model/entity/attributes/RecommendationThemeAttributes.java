/*
 * Theme attributes that record which network a recommendation came from, carried as a Serializable
 * value inside a Parcel. The Parcel constructor reads the network right after the ThemeAttributes
 * part, the same place writeToParcel writes it, so the two orders must match.
 */
package com.torberel.news360app.model.entity.attributes;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.holder.PersonalizedRecommendationHolder;

/**
 * Theme attributes of a recommendation: the social network it was recommended from, or None.
 */
public class RecommendationThemeAttributes extends ThemeAttributes {

    private static final long serialVersionUID = 5150838733014327263L;

    /**
     * May be null: writeSerializable and readSerializable carry a null through, so getNetwork can
     * still return null after a round trip.
     */
    private PersonalizedRecommendationHolder.Network network;

    public RecommendationThemeAttributes(PersonalizedRecommendationHolder.Network network) {
        this.network = network;
    }

    public RecommendationThemeAttributes(Parcel source) {
        super(source);
        // The cast assumes the Serializable read at this position is a Network, which holds as
        // long as the read order matches writeToParcel.
        network = (PersonalizedRecommendationHolder.Network) source.readSerializable();
    }

    public PersonalizedRecommendationHolder.Network getNetwork() {
        return network;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(network);
    }

    public static final Parcelable.Creator<RecommendationThemeAttributes> CREATOR = new Parcelable.Creator<RecommendationThemeAttributes>() {
        @Override
        public RecommendationThemeAttributes createFromParcel(Parcel source) {
            return new RecommendationThemeAttributes(source);
        }

        @Override
        public RecommendationThemeAttributes[] newArray(int size) {
            return new RecommendationThemeAttributes[size];
        }
    };
}
