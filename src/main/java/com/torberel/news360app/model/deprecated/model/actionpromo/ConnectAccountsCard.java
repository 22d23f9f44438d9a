/*
 * A promo card that also holds the provider names listed in its JSON and a list of authorized
 * social service types. After the base card fields, both lists are written to a Parcel and read
 * back in the same order: provider strings, then a count, then service ordinals. Changing the
 * order on one side only would misread every field that follows.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.exception.InvalidServerObjectError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectAccountsCard extends ActionPromoCard {

    private static final long serialVersionUID = 1482802578339186151L;

    public static final Parcelable.Creator<ConnectAccountsCard> CREATOR = new Parcelable.Creator<ConnectAccountsCard>() {
        @Override
        public ConnectAccountsCard createFromParcel(Parcel source) {
            return new ConnectAccountsCard(source);
        }

        @Override
        public ConnectAccountsCard[] newArray(int size) {
            return new ConnectAccountsCard[size];
        }
    };

    /**
     * A synchronized list; the getter returns this list itself, so callers change the card's own
     * data.
     */
    private List<String> connectedProviders = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Not filled from JSON; it changes only when restored from a Parcel or through the list the
     * getter returns.
     */
    private final List<SocialManager.ServiceType> authorizedServices = new ArrayList<>();

    protected ConnectAccountsCard(ActionPromoType actionPromoType) {
        super(actionPromoType);
    }

    /**
     * Ordinals are turned back into values with values(), so they match only while the enum keeps
     * the order it had when the Parcel was written.
     */
    protected ConnectAccountsCard(Parcel in) {
        super(in);

        in.readStringList(connectedProviders);

        int[] servicesOrdinals = new int[in.readInt()];
        in.readIntArray(servicesOrdinals);
        SocialManager.ServiceType[] values = SocialManager.ServiceType.values();
        for (int i = 0; i < servicesOrdinals.length; i++) {
            authorizedServices.add(values[servicesOrdinals[i]]);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeStringList(connectedProviders);

        // Services are stored by ordinal; two services with ordinals 0 and 2 are written as the
        // count 2 followed by [0, 2]. The count lets the reader allocate the array before
        // readIntArray fills it.
        int[] servicesOrdinals = new int[authorizedServices.size()];
        for (int i = 0; i < servicesOrdinals.length; i++) {
            servicesOrdinals[i] = authorizedServices.get(i).ordinal();
        }
        dest.writeInt(servicesOrdinals.length);
        dest.writeIntArray(servicesOrdinals);
    }

    @Override
    public void bindFromJson(JSONObject json) {
        super.bindFromJson(json);

        try {
            JSONArray accounts = json.optJSONArray("ConnectedAccounts");
            if (accounts != null) {
                int length = accounts.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonAccount = accounts.getJSONObject(i);
                    String provider = jsonAccount.getString("Provider");
                    connectedProviders.add(provider);
                }
            }
        } catch (JSONException e) {
            Log.e("com.torberel.model", e.getMessage());
            throw new InvalidServerObjectError(e);
        }
    }

    public List<String> getConnectedProviders() {
        return connectedProviders;
    }

    public void addConnectedProvider(String providerName) {
        this.connectedProviders.add(providerName);
    }

    public List<SocialManager.ServiceType> getAuthorizedServices() {
        return authorizedServices;
    }
}
