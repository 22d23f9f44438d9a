/*
 * Builds the list of extra card types that a theme-based cluster list requests, and keeps the
 * requested theme parsed from the server response. addAdditionIncludeTypes extends an incoming
 * comma-separated type string using a static flag, stored settings and boolean resources.
 * loadFromJSON fills theme only for a first list. The Parcel constructor and writeToParcel carry
 * theme after the superclass state.
 */
package com.torberel.news360app.model.deprecated.model.stories;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torberel.news360app.model.deprecated.R;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.helper.V5ParseHelper;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeviceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ThemeClusterList extends ClustersList {
    /**
     * Rebuilds instances through the Parcel constructor, so reads follow the same order that
     * writeToParcel uses.
     */
    public static final Parcelable.Creator<ThemeClusterList> CREATOR = new Parcelable.Creator<ThemeClusterList>() {
        public ThemeClusterList createFromParcel(Parcel p) {
            return new ThemeClusterList(p);
        }

        public ThemeClusterList[] newArray(int size) {
            return new ThemeClusterList[size];
        }
    };
    private static final long serialVersionUID = 974521698058484349L;
    /**
     * Static, so setting it affects every instance; while it is true, create_account_card is left
     * out of the requested types.
     */
    public static boolean isCreateCardBlocked = false;
    protected Theme theme         = null;
    /**
     * One day in milliseconds (86,400,000); a user counts as old once more than this has passed
     * since the premium invite start date.
     */
    private final double minTimeUntilOldUserSeeInviteCard = TimeUnit.DAYS.toMillis(1);

    public ThemeClusterList(Parcel in) {
        super(in);
        theme = in.readParcelable(Theme.class.getClassLoader());
    }

    public ThemeClusterList(long creationId) {
        super(creationId);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the superclass data because the Parcel constructor reads theme only after
        // super(in) has consumed its part.
        out.writeParcelable(theme, flags);
    }

    @Override
    protected String addAdditionIncludeTypes(Context context, String clusterTypes) {
        List<String> clusterTypeList = new ArrayList<>(Arrays.asList("add_topics_card"));

        if (!isCreateCardBlocked){
            clusterTypeList.add("create_account_card");
        }

        // Example: a start date 25 hours ago gives a difference of 90,000,000 ms, above
        // 86,400,000, so oldUser is true; at 23 hours (82,800,000 ms) it is false.
        long currentTime = new Date().getTime();
        long premiumInviteStartDate = SettingsManager.getInstance(context).getPremiumInviteStartDate();
        boolean oldUser = (currentTime - premiumInviteStartDate > minTimeUntilOldUserSeeInviteCard);

        boolean supportInvitations = SettingsManager.getInstance(context).isServiceSettingsSupportAdvertisement();
        // Invitations need both the boolean resource and the service setting; once enabled,
        // invite_accepted_card is added for any user and invite_card only for old users.
        boolean showInvitations = context.getResources().getBoolean(R.bool.is_invitation_supported) && supportInvitations;
        if(showInvitations){
            if (oldUser){
                clusterTypeList.add("invite_card");
            }
            clusterTypeList.add("invite_accepted_card");
        }

        if (context.getResources().getBoolean(R.bool.is_premium_supported)) {
            clusterTypeList.add("subscription_expiring_card");
            clusterTypeList.add("subscription_card");
        }

        if(context.getResources().getBoolean(R.bool.soccer_card_enabled)){
            clusterTypeList.add(soccerCardName(context));
        }

        // Example: clusterTypes "a" with only the create card unblocked and nothing else enabled
        // gives "a,add_topics_card,create_account_card".
        return clusterTypes + ',' + TextUtils.join(",", clusterTypeList);
    }

    private String soccerCardName(Context context) {
        return DeviceManager.getInstance(context).isSmartphone() ? "soccer_schedule_card" : "soccer_card";
    }

    @Override
    public void loadFromJSON(JSONObject json) {
        super.loadFromJSON(json);
        // For a follow-on list the theme field is not touched, so it keeps whatever value it
        // already had.
        if (!isNextClustersList()){
            theme = parseTheme(json);
        }
    }

    /**
     * Returns null when the response has no requested_tag object.
     */
    private Theme parseTheme(JSONObject json) {
        Theme theme = null;
        JSONObject tJson = json.optJSONObject("requested_tag");
        if (tJson != null) {
            V5ParseHelper pHelper = new V5ParseHelper();

            theme = pHelper.theme(tJson);
        }
        return theme;
    }

    public Theme getTheme() {
        return theme;
    }

}
