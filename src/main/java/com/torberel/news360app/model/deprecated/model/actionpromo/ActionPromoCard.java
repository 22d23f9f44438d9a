/*
 * Models a promotional feed card, read from a v3 JSON card entry and passed between components as
 * a Parcelable. The nested enum maps the server's numeric Type to a card kind, and
 * createCardFromJson uses it to pick the card class before binding data. The used and shown flags
 * travel through the parcel, and ActionPromoImpressionsHolder sets them when it sends click and
 * show impressions.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;

import org.json.JSONObject;

public class ActionPromoCard extends Entity {

    private static final long serialVersionUID = -1397058894485099706L;

    private String trackingCode;
    /**
     * Final, so only the constructors set it; writeToParcel writes its numeric value and the
     * parcel constructor maps it back with fromTypeValue.
     */
    private final ActionPromoType cardType;
    /**
     * Set by ActionPromoImpressionsHolder after a click impression; sendClickImpression skips a
     * card already used.
     */
    private boolean isUsed = false;
    private boolean isShown = false;
    /**
     * Not parceled; the old card holder clears it for a card whose impression was already sent.
     */
    private boolean isValid = true;

    /**
     * The numbers are the server's Type values and are not contiguous: 5, 6 and 9 belong to no
     * constant.
     */
    public enum ActionPromoType {
        InviteByFacebook(1),
        InviteByTwitter(2),
        InviteByEmail(3),
        CrossPollinateFromMobileToWeb(4),
        CreateAccount(7),
        AddTopics(8),
        SoccerWidget(10),
        SoccerSchedule(11),
        Invitation(12),
        Invited(13),
        SubscriptionExpiring(14),
        Subscription(15),
        Intro(16),
        Welcome(17),
        Tutorial(18),
        Saved(19),
        SoccerMatch(20),
        SoccerIntro(21),
        SoccerHint(22),
        InviteeIntro(23),
        PremiumIntroduction(24);

        private final int typeValue;

        ActionPromoType(int typeValue) {
            this.typeValue = typeValue;
        }

        public int getTypeValue() {
            return typeValue;
        }

        /**
         * Linear search over all constants; a value with no constant, such as 0 or 5, yields null.
         */
        public static ActionPromoType fromTypeValue(int typeValue) {
            ActionPromoType[] types = values();

            for (ActionPromoType type : types) {
                if (type.getTypeValue() == typeValue) {
                    return type;
                }
            }

            return null;
        }

    }

    public static final Parcelable.Creator<ActionPromoCard> CREATOR = new Parcelable.Creator<ActionPromoCard>() {
        @Override
        public ActionPromoCard createFromParcel(Parcel source) {
            return new ActionPromoCard(source);
        }

        @Override
        public ActionPromoCard[] newArray(int size) {
            return new ActionPromoCard[size];
        }
    };


    /**
     * Reads fields in exactly the order writeToParcel writes them, after the Entity part; changing
     * one side alone misaligns every later field. isValid is not read, so a parceled card comes
     * back valid.
     */
    protected ActionPromoCard(Parcel parcel) {
        super(parcel);

        trackingCode = parcel.readString();
        cardType = ActionPromoType.fromTypeValue(parcel.readInt());
        isUsed = parcel.readByte() != 0;
        isShown = parcel.readByte() != 0;
    }

    public ActionPromoCard(ActionPromoType cardType) {
        this.cardType = cardType;
    }

    /**
     * A card of the old v3 card list from its Type value and TrackingCode; null for a type no card
     * declares. The card classes are those the feed uses.
     */
    public static ActionPromoCard createCardFromJson(JSONObject json) {
        // optInt gives 0 when Type is missing or not a number, and 0 maps to no constant, so such
        // an entry returns null.
        ActionPromoType type = ActionPromoType.fromTypeValue(json.optInt("Type"));
        if (type == null) {
            return null;
        }
        // AddTopics and Invited get their own classes; every other known type is a plain card.
        ActionPromoCard card = type == ActionPromoType.AddTopics ? new AddTopicsCard(type)
                : type == ActionPromoType.Invited ? new InvitedPromoCard(type) : new ActionPromoCard(type);
        // A missing TrackingCode becomes an empty string, and it is set before bindFromJson so an
        // override can read it.
        card.setTrackingCode(json.optString("TrackingCode"));
        card.bindFromJson(json);
        return card;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(trackingCode);
        dest.writeInt(cardType.getTypeValue());
        dest.writeByte((byte) (isUsed ? 1 : 0));
        dest.writeByte((byte) (isShown ? 1 : 0));
    }

    public ActionPromoType getCardType() {
        return cardType;
    }

    void setUsed(boolean used) {
        isUsed = used;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public boolean isValid() {
        return isValid;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    /**
     * Does nothing here; createCardFromJson calls it last so a subclass can read its own fields
     * from the entry.
     */
    public void bindFromJson(JSONObject object) {
    }

    /**
     * ActionPromoImpressions leaves this part out of the attribute string when it is null or
     * empty.
     */
    public String getExtraAttribute() {
        return null;
    }
}
