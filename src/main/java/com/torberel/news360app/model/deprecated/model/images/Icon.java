/*
 * Describes a server icon that is loaded first as JSON metadata and then as a bitmap. fromJson or
 * loadFromJSON supplies the name and id. applyStyle must then set type, size and urlType before
 * getUrl can build a download address. loadFromStream decodes the image and keeps it either as a
 * strong reference plus a soft reference or as a soft reference alone, and getBitmap reads
 * whichever is still held. Parcel and Java serialization both carry the metadata only; bitmaps and
 * the callback are transient.
 */
package com.torberel.news360app.model.deprecated.model.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.ImageUtil;
import com.torberel.news360app.tools.StringUtil;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Icon extends LoadableModelObjectBase implements Serializable {

    private static final long serialVersionUID = -4913716937225486463L;

    public enum UrlType {
        FULL, SIZE_ONLY, SOURCE
    }

    public static final String CATEGORY_ICON_TYPE_LIGHT = "light";
    public static final String CATEGORY_ICON_TYPE_GREY = "grey";
    public static final String CATEGORY_ICON_TYPE_DARK = "dark";
    public static final String CATEGORY_ICON_TYPE_BLACK = "black";
    public static final String CATEGORY_ICON_TYPE_BLUE = "blue";

    private static final String ICON_FULL_URL_TEMPLATE = "%s/%s/%s/%d_%d/%s";
    private static final String ICON_SIZE_ONLY_URL_TEMPLATE = "%s/%d_%d/%s";

    private long id;

    /**
     * Set only by applyStyle; it is not written to the parcel, so an unparceled icon needs
     * applyStyle again before getUrl.
     */
    protected UrlType urlType;
    protected String type;
    protected String name;
    protected int width;
    protected int height;

    private transient OnLoadCallback onLoadCallback;
    /**
     * When true, the decoded bitmap is also held strongly until
     * clearImageIfMixedSoftReferenceImage drops that reference.
     */
    private boolean useMixedSoftReferenceImage = true;
    private transient SoftReference<Bitmap> softImage;

    private transient Bitmap bitmap;

    public Icon(long id) {
        this.id = id;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: id, name, type, width, height. The
     * two must change together.
     */
    public Icon(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.name = in.readString();
        this.type = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Parcelable.Creator<Icon> CREATOR = new Parcelable.Creator<Icon>() {
        public Icon createFromParcel(Parcel in) {
            return new Icon(in);
        }

        public Icon[] newArray(int size) {
            return new Icon[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public Icon() {
        this(-1);
    }

    public static Icon fromJson(JSONObject json) {
        Icon img = new Icon();
        img.loadFromJSON(json);
        return img;
    }

    @Override
    public void loadFromJSON(JSONObject json) {
        try {
            // "Name" is required and throws when missing, while optLong gives 0 for a missing
            // "Id".
            this.name = new String(json.getString("Name").toCharArray());
            this.id = json.optLong("Id");
        } catch (JSONException e) {
            Log.e("com.torberel.model", e.getMessage(), e);
            // Parse failures are logged and rethrown as InvalidServerObjectError, so callers never
            // get a half-filled icon.
            throw new InvalidServerObjectError(e);
        }
    }

    public String getIconsServerDirectory(Context context) {
        return DeviceManager.getInstance(context).isSmartphone() ? "smartphone" : "honeycomb";
    }

    @Override
    public String getUrl(Context ctx) {
        // Size is checked before urlType, so an unstyled icon with 0x0 size fails here; for
        // example width 40, height 0 throws with "(size: 40x0)".
        if (this.width <= 0 || this.height <= 0) {
            throw new IllegalStateException("Icon's style is not specified or invalid! (size: " + this.width + "x"
                    + this.height + ")");
        }

        // Switching on a null urlType throws NullPointerException, which is another reason
        // applyStyle must come first.
        switch (this.urlType) {
            case FULL:
                if (StringUtil.isNullOrEmpty(this.type)) {
                    throw new IllegalStateException(
                            "Icon's style is not specified or invalid! (no type for full url)");
                }
                // For example type "grey", 40x40, name "a.png" on a smartphone gives "<icon
                // url>/smartphone/grey/40_40/a.png"; FULL is the only case that needs a type.
                return String.format(Locale.US, ICON_FULL_URL_TEMPLATE,
                        SettingsManager.getInstance(ctx).getServiceSettingsIconUrl(), getIconsServerDirectory(ctx),
                        this.type, this.width, this.height, this.name);

            case SIZE_ONLY:
                return String.format(Locale.US, ICON_SIZE_ONLY_URL_TEMPLATE,
                        SettingsManager.getInstance(ctx).getServiceSettingsIconUrl(), this.width, this.height, this.name);
            case SOURCE:
                // SOURCE reuses the size-only template but takes its base from the source icon
                // setting instead of the icon setting.
                return String.format(Locale.US, ICON_SIZE_ONLY_URL_TEMPLATE,
                        SettingsManager.getInstance(ctx).getServiceSettingsSourceIconUrl(), this.width, this.height,
                        this.name);
            default:
                throw new IllegalStateException("Icon's urlType is not specified or invalid! (invalid urlType)");
        }
    }

    @Override
    public void loadFromStream(InputStream stream) {
        if (useMixedSoftReferenceImage) {
            // Both references point at the same bitmap, so clearing the strong one still leaves
            // the image reachable until memory pressure reclaims it.
            bitmap = ImageUtil.loadFromStream(stream);
            softImage = new SoftReference<>(bitmap);
        } else {
            softImage = new SoftReference<>(ImageUtil.loadFromStream(stream));
        }
    }

    @Override
    public Header[] getHttpHeaders(Context context) {
        // Returns null for the headers rather than overriding them.
        return null;
    }

    public void applyStyle(String type, int width, int height, UrlType urlType) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.urlType = urlType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The strong reference wins; otherwise the soft one may already have been cleared and return
     * null.
     */
    public Bitmap getBitmap() {
        if (bitmap != null) {
            return bitmap;
        } else if (softImage != null) {
            return softImage.get();
        } else {
            return null;
        }
    }

    public void setUseMixedSoftReferenceImage(boolean use) {
        useMixedSoftReferenceImage = use;
    }

    /**
     * Has no effect in soft-only mode, where no strong reference was kept.
     */
    public void clearImageIfMixedSoftReferenceImage() {
        if (useMixedSoftReferenceImage) {
            bitmap = null;
        }
    }
    
    public OnLoadCallback getOnLoadCallback() {
        return onLoadCallback;
    }
    
    public void setOnLoadCallback(OnLoadCallback onLoadCallback) {
        this.onLoadCallback = onLoadCallback;
    }
    
    public static interface OnLoadCallback {
        public void onIconLoaded(Icon icon);
    }

}
