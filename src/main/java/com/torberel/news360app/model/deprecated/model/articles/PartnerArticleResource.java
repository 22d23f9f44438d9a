/*
 * Describes one partner graphic, as an Icon subclass, by its file name and a graphics base URL,
 * and builds the URL it is fetched from. The parcel constructor reads Icon's state first and then
 * graphicsUrl, matching the order writeToParcel uses.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.images.Icon;
import com.torberel.news360app.tools.DeviceManager;

import java.util.Locale;

/**
 * Used for storing and loading partner's article's resource from server.<br>
 * The purpose of this class is to have single place which will contain logics of resource's acquirement.
 * 
 */
public class PartnerArticleResource extends Icon {
    private static final long serialVersionUID = 539109873405660361L;

    public static final Creator<PartnerArticleResource> CREATOR = new Creator<PartnerArticleResource>() {
        public PartnerArticleResource createFromParcel(Parcel source) {
            return new PartnerArticleResource(source);
        }

        public PartnerArticleResource[] newArray(int size) {
            return new PartnerArticleResource[size];
        }
    };

    private String graphicsUrl;

    public PartnerArticleResource(String graphicsUrl, String name) {
        this.graphicsUrl = graphicsUrl;
        // The name is stored through Icon, and getUrl reads it back with getName.
        setName(name);
    }

    public PartnerArticleResource(Parcel source) {
        super(source);

        graphicsUrl = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(graphicsUrl);
    }

    @Override
    public String getUrl(Context context) {
        // For base G and name "logo_<density>.png", a smartphone gets "G/smart/logo_<density>.png"
        // and other devices get "G/logo_<density>.png".
        String template = DeviceManager.getInstance(context).isSmartphone() ? "%s/smart/%s" : "%s/%s";
        return String.format(Locale.US, template, graphicsUrl, getName());
    }
}
