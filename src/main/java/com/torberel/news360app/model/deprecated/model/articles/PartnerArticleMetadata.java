/*
 * Loads a publisher's branding for partner articles, a banner logo plus header and background
 * colors, from an article.json under a graphics base URL. The reply holds one set for the default
 * look and optional sets for the night and sepia schemes. loadFromJSON turns each set into a
 * private ResourcesContainer whose logo is a PartnerArticleResource with its own URL. The getters
 * pick a container by color scheme and fall back to the default one. isReady and isFullyLoaded
 * combine this object's own load state with that of every logo, and the broken flag ends the wait
 * on resources that will not arrive.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.settings.ColorScheme;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps information about partner's article's resources
 * 
 */
public class PartnerArticleMetadata extends LoadableModelObjectBase {
    private static final long serialVersionUID = 411357859820211725L;

    public static final Creator<PartnerArticleMetadata> CREATOR = new Creator<PartnerArticleMetadata>() {
        public PartnerArticleMetadata createFromParcel(Parcel source) {
            return new PartnerArticleMetadata(source);
        }

        public PartnerArticleMetadata[] newArray(int size) {
            return new PartnerArticleMetadata[size];
        }
    };

    /**
     * Base location shared by the metadata request and by every logo URL built from it.
     */
    private String graphicsUrl;
    private boolean broken;

    private ResourcesContainer defaultContainer;
    private ResourcesContainer nightContainer;
    private ResourcesContainer sepiaContainer;

    public PartnerArticleMetadata(String graphics) {
        graphicsUrl = graphics;
    }

    public PartnerArticleMetadata(Parcel source) {
        super(source);

        // Reads in the order writeToParcel writes, and each container may be null, which
        // writeParcelable and readParcelable carry as a null marker.
        broken = source.readInt() != 0;
        graphicsUrl = source.readString();
        defaultContainer = source.readParcelable(ResourcesContainer.class.getClassLoader());
        nightContainer = source.readParcelable(ResourcesContainer.class.getClassLoader());
        sepiaContainer = source.readParcelable(ResourcesContainer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(broken ? 1 : 0);
        dest.writeString(graphicsUrl);
        dest.writeParcelable(defaultContainer, flags);
        dest.writeParcelable(nightContainer, flags);
        dest.writeParcelable(sepiaContainer, flags);
    }

    @Override
    public String getUrl(Context context) {
        // Smartphones read from a separate "smart" folder: with base G the URL is
        // "G/smart/article.json" there and "G/article.json" otherwise.
        String template = DeviceManager.getInstance(context).isSmartphone() ? "%s/smart/article.json" : "%s/article.json";
        return String.format(Locale.US, template, graphicsUrl);
    }

    @Override
    public void loadFromJSON(JSONObject json) {
        try {
            JSONObject root = json.getJSONObject("PublisherResources");
            // The default set is read from the root object itself and is required, so a failure
            // here ends the load with InvalidServerObjectError, or with the
            // IllegalArgumentException from a bad color, since only JSONException is wrapped
            // below.
            defaultContainer = parseResourcesContainer(root, false);
            // Night and Sepia blocks are optional, and absent or unparsable ones become null so
            // that the getters use the default set.
            nightContainer = parseResourcesContainer(root.optJSONObject("Night"), true);
            sepiaContainer = parseResourcesContainer(root.optJSONObject("Sepia"), true);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new InvalidServerObjectError(e);
        }
    }

    /**
     * Returns a loaded container, or null for an absent or failed optional block. For a required
     * block a null input becomes a JSONException, and parse errors are rethrown after logging.
     */
    private ResourcesContainer parseResourcesContainer(JSONObject json, boolean isOptional) throws JSONException {
        ResourcesContainer container = null;
        if (json != null) {
            try {
                container = new ResourcesContainer(graphicsUrl);
                container.loadFromJson(json);
            } catch (JSONException e) {
                Log.w("com.torberel.model", e);
                if (!isOptional) {
                    throw e;
                }
                container = null;
            } catch (IllegalArgumentException e) {
                Log.w("com.torberel.model", e);
                if (!isOptional) {
                    throw e;
                }
                container = null;
            }

        } else {
            if (!isOptional) {
                throw new JSONException("Json object is null");
            }
        }

        return container;
    }

    /**
     * Checks whether resources loading is finished
     * 
     * @return true if resources loaded or broken flag set
     */
    public boolean isReady() {
        return isBroken() || isFullyLoaded();
    }

    /**
     * Checks whether resources of the article are fully loaded
     * 
     * @return true if fully loaded false otherwise
     */
    public boolean isFullyLoaded() {
        // Null containers count as complete, so a reply without Night or Sepia waits only on the
        // default logo.
        return isLoaded() && !isLoading()
                && (defaultContainer == null || defaultContainer.isFullyLoaded())
                && (nightContainer == null || nightContainer.isFullyLoaded())
                && (sepiaContainer == null || sepiaContainer.isFullyLoaded());
    }

    /**
     * Checks whether load of resources has been failed for good.
     * 
     * @return true if failed false otherwise
     */
    public boolean isBroken() {
        return broken;
    }

    /**
     * Marks resources as broken. Holder should define such resources by itself. Implementation may check status code of server's reply to
     * define whether the resource is absent or there is some temporary issue.
     * 
     * @param broken
     *            true if broken resources are set
     */
    public void setBroken(boolean broken) {
        this.broken = broken;
    }

    public PartnerArticleResource getLogo(ColorScheme colorScheme) {
        ResourcesContainer container = getResourcesContainer(colorScheme);
        // Returns null when no container is loaded at all, as before loadFromJSON has run.
        return container != null ? container.brandLogo : null;
    }

    public int getHeaderColor(ColorScheme colorScheme) {
        ResourcesContainer container = getResourcesContainer(colorScheme);
        return container != null ? container.brandHeaderColor : 0;
    }

    public int getBackgroundColor(ColorScheme colorScheme) {
        ResourcesContainer container = getResourcesContainer(colorScheme);
        // Gives 0 with no container, and also when the chosen container had no
        // ArticleBrandBgColor.
        return container != null ? container.brandBgColor : 0;
    }

    /**
     * Builds a new list on each call in default, night, sepia order and skips missing containers
     * and logos, so it holds at most three logos.
     */
    public List<PartnerArticleResource> getAllResources() {
        List<PartnerArticleResource> list = new ArrayList<PartnerArticleResource>();
        if (defaultContainer != null && defaultContainer.brandLogo != null)
            list.add(defaultContainer.brandLogo);
        if (nightContainer != null && nightContainer.brandLogo != null)
            list.add(nightContainer.brandLogo);
        if (sepiaContainer != null && sepiaContainer.brandLogo != null)
            list.add(sepiaContainer.brandLogo);
        return list;
    }

    // returns correct or the most close resource container for colorScheme
    private ResourcesContainer getResourcesContainer(ColorScheme colorScheme) {
        ResourcesContainer container = null;
        // Dark schemes map to the night set and LightSepia to the sepia set. Any other scheme, or
        // a mapped set that is null, drops to the default, so DarkGray with no Night block gets
        // the default set. A null scheme throws NullPointerException at the switch.
        switch (colorScheme) {
        case DarkBlue: case DarkGray: case DarkBlack:
            container = nightContainer;
            break;
        case LightSepia:
            container = sepiaContainer;
            break;
        }

        if (container == null) {
            container = defaultContainer;
        }

        return container;
    }

    /**
     * Holds one scheme's logo and colors, and keeps graphicsUrl so that the logo resource it
     * creates can build its own URL.
     */
    private static class ResourcesContainer implements Parcelable, Serializable {
        private static final long serialVersionUID = 411357259020231715L;

        public static final Creator<ResourcesContainer> CREATOR = new Creator<ResourcesContainer>() {
            public ResourcesContainer createFromParcel(Parcel source) {
                return new ResourcesContainer(source);
            }

            public ResourcesContainer[] newArray(int size) {
                return new ResourcesContainer[size];
            }
        };

        private String graphicsUrl;

        PartnerArticleResource brandLogo;
        int brandHeaderColor;
        int brandBgColor;

        public ResourcesContainer(String graphicsUrl) {
            this.graphicsUrl = graphicsUrl;
        }

        public ResourcesContainer(Parcel source) {
            graphicsUrl = source.readString();
            brandLogo = source.readParcelable(PartnerArticleResource.class.getClassLoader());
            brandHeaderColor = source.readInt();
            brandBgColor = source.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(graphicsUrl);
            dest.writeParcelable(brandLogo, flags);
            dest.writeInt(brandHeaderColor);
            dest.writeInt(brandBgColor);
        }

        public boolean isFullyLoaded() {
            // With no logo there is nothing to wait for. Otherwise the logo must be loaded and no
            // longer loading, since && binds tighter than ||.
            return brandLogo == null || brandLogo.isLoaded() && !brandLogo.isLoading();
        }

        public void loadFromJson(JSONObject json) throws JSONException {
            // ArticleBannerLogo and ArticleHeaderColor are required, so json.getString throws
            // JSONException when either is absent.
            String resourceName = getNameWithDensity(getCorrectedJsonString(json.getString("ArticleBannerLogo")));

            brandLogo = new PartnerArticleResource(graphicsUrl, resourceName);
            brandHeaderColor = Color.parseColor(getCorrectedJsonString(json.getString("ArticleHeaderColor")));

            // The background color is optional, and when its corrected string is null or empty,
            // brandBgColor keeps 0 in a new container.
            String color = getCorrectedJsonString(json.optString("ArticleBrandBgColor"));
            if (!StringUtil.isNullOrEmpty(color)) {
                brandBgColor = Color.parseColor(color);
            }
        }

        /**
         * Inserts the display density before the last dot: "logo.png" becomes "logo_<density>.png"
         * and "a.b.png" becomes "a.b_<density>.png". A name with no dot comes back unchanged.
         */
        String getNameWithDensity(String resourceName) {
            if (resourceName.contains(".")) {
                String name = resourceName.substring(0, resourceName.lastIndexOf("."));
                String ext = resourceName.substring(resourceName.lastIndexOf(".") + 1, resourceName.length());
                resourceName = String.format("%s_%s.%s", name, UIUtils.getDisplayDensityString(), ext);
            }

            return resourceName;
        }
    }
}
