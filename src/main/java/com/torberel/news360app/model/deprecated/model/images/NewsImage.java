/*
 * Models one news image: it is built from v3 or v5 server JSON or from an ImageFragment, builds a
 * sized request URL, holds the decoded Bitmap or GIF Movie, and can be passed between components
 * through a Parcel. getUrl adds size parameters to the server URL, taken either from a named
 * ImageSize bucket or from an explicit width and height capped at IMAGE_MAX_SIZE, and lowers them
 * according to the user's image-quality setting and the measured network quality. Decoded pixels
 * arrive through loadFromStream or loadFromStorage and reach setImage. In mixed soft-reference
 * mode the bitmap may be held only weakly, and a collected bitmap turns the loaded flag back off
 * the next time it is read. updateStorageFileName must run before saveToStorage or
 * loadFromStorage, because both use the path it computes.
 */
package com.torberel.news360app.model.deprecated.model.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.command.binary.ImageCommand.ImageServerSize;
import com.torberel.news360app.model.command.binary.ImageCommand.ImageSize;
import com.torberel.news360app.model.deprecated.fragments.ImageFragment;
import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.model.deprecated.model.base.StorageLoadable;
import com.torberel.news360app.model.deprecated.net.NetworkConditionTracker;
import com.torberel.news360app.model.deprecated.net.NetworkConditionTracker.NetworkQuality;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.model.helper.V3ParseHelper;
import com.torberel.news360app.model.helper.V5ParseHelper;
import com.torberel.news360app.network.filesystem.FileManager;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.settings.SettingsManager.ImageQuality;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.FileUtil;
import com.torberel.news360app.tools.ImageUtil;
import com.torberel.news360app.tools.RectF;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsImage extends LoadableModelObjectBase
        implements Parcelable, StorageLoadable, Serializable {
    /**
     * Rebuilds instances through the Parcel constructor, which must read fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Creator<NewsImage> CREATOR = new Creator<NewsImage>() {
        @Override
        public NewsImage createFromParcel(final Parcel in) {
            return new NewsImage(in);
        }

        @Override
        public NewsImage[] newArray(final int size) {
            return new NewsImage[size];
        }
    };

    private static final long serialVersionUID = -4913716937225486963L;
    private static final String FOLDER_SAVED = "saved";
    private static final UUID EMPTY_UUID = new UUID(0, 0);
    /**
     * Upper bound in pixels for explicit width and height requests: the smaller of 1024 dp
     * converted to pixels and the device's maximum texture size, so a decoded bitmap stays within
     * what can be drawn as one texture.
     */
    public static final int IMAGE_MAX_SIZE = Math.min((int) UIUtils.convertDipToPixels(1024.0f),
            UIUtils.getMaximumTextureSize());

    /**
     * parseFromV3 compares the source name against this text, so a name that reads literally as
     * null is treated as absent.
     */
    private final String NULL_STRING = "null";
    private long id;
    private int width;
    private int height;

    /**
     * Dimensions reported by the server, kept apart from width and height, which hold the
     * requested list size; isInfographics, shouldUseOriginalSize and the size fallbacks read
     * these.
     */
    private int serverWidth;
    private int serverHeight;

    private int mode;
    private String url;
    private String mimeType;
    private String caption;
    private String mediaName;
    /**
     * Absolute path of the saved copy of the image; it is transient, so it is empty until
     * updateStorageFileName runs again after deserialization.
     */
    private transient String storageFileName;
    private transient Bitmap image;
    private transient Movie gif;
    private final String MIMETYPE_GIF = "image/gif";

    private int indexInList = -1;
    private boolean isVertical;
    private boolean isScalable;
    private boolean useCompress;
    /**
     * Content hash id used by the isDuplicate methods; a null or EMPTY_UUID value makes them fall
     * back to URL comparison.
     */
    private UUID duplicateId;
    private UUID guid;

    private List<RectF> faces = new ArrayList<>();

    private ImageSize imageSize;

    /**
     * Weak handle to the same bitmap as image, kept only in mixed mode; once
     * clearImageIfMixedSoftReferenceImage drops the strong field, this is the only reference and
     * the bitmap can be collected.
     */
    private transient WeakReference<Bitmap> softImage;
    private boolean useMixedSoftReferenceImage;
    private boolean isRounded;
    private transient OnLoadCallback onLoadCallback;
    /**
     * Decode subsampling factor passed to every ImageUtil load call; 1 means full resolution.
     */
    private int sampleRate = 1;

    private ImageType imageType = ImageType.UNDEFINED;

    public static NewsImage fromJson(JSONObject json, int version) {
        NewsImage image = new NewsImage();
        image.loadFromJSON(json, version);
        return image;
    }

    /**
     * Returns null when the chosen URL is null or empty. For a logo the selected source is used.
     * The max size replaces the base size only when both max dimensions are larger, so a fragment
     * with width 300, height 200, maxWidth 600 and maxHeight 150 keeps 300x200.
     */
    public static NewsImage fromFragment(ImageFragment fragment, boolean isLogo) {
        String url = isLogo ? fragment.srcSelected : fragment.src;
        NewsImage image = null;
        if (!StringUtil.isNullOrEmpty(url)) {
            url = V5ParseHelper.fixImageSchemeIfNeeded(url);

            image = new NewsImage();

            int width = fragment.width;
            int height = fragment.height;

            if (fragment.maxWidth > width && fragment.maxHeight > height) {
                width = fragment.maxWidth;
                height = fragment.maxHeight;
            }

            ImageSize imageSize = isInfographics(width, height) ?
                    ImageSize.XLARGE : ImageSize.LARGE;

            // Server size and list size start out equal here, so getAllowedSize asks for the
            // fragment's own dimensions.
            image.setServerSize(width, height);
            image.setSize(width, height);
            image.setImageSize(imageSize);
            image.setMode(Constants.IMAGE_MODE_LONGRECT);
            image.setServerUrl(url);

            image.setMimeType(fragment.mimeType);
            image.setDuplicateId(fragment.duplicateId);
            image.setCaption(fragment.alt);
        }

        return image;
    }

    public NewsImage() {
        this(-1);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; changing one side without the other
     * corrupts every following field.
     */
    protected NewsImage(final Parcel in) {
        super(in);
        id = in.readLong();
        width = in.readInt();
        height = in.readInt();
        serverWidth = in.readInt();
        serverHeight = in.readInt();
        mode = in.readInt();
        indexInList = in.readInt();
        url = in.readString();
        mediaName = in.readString();
        caption = in.readString();
        // writeToParcel stores a fixed string for a null guid; a guid equal to EMPTY_UUID after
        // parsing is turned back into null so isValid stays correct.
        guid = UUID.fromString(in.readString());
        if (guid.equals(EMPTY_UUID)) {
            guid = null;
        }
        duplicateId = UUID.fromString(in.readString());
        sampleRate = in.readInt();

        boolean [] data = new boolean[4];
        in.readBooleanArray(data);

        useMixedSoftReferenceImage = data[0];
        isVertical = data[1];
        isScalable = data[2];
        useCompress = data[3];

        imageSize = readImageSize(in);

        in.readTypedList(faces, RectF.CREATOR);

        mimeType = in.readString();
        // Looked up by ordinal, so reordering ImageType breaks any Parcel written before the
        // change.
        imageType = ImageType.values()[in.readInt()];
        isRounded = in.readByte() != 0;
    }

    public NewsImage(long itemId) {
        id = itemId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    private String getDefaultUrl(Context context) {
        return getServerUrl();
    }

    public ImageType getImageType() {
        return imageType;
    }

    public String getServerUrl() {
        return url;
    }

    public void setServerUrl(String url) {
        this.url = url;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setIndexInList(int index) {
        indexInList = index;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getIndexInList() {
        return indexInList;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public boolean isUseCompress() {
        return useCompress;
    }

    public void setUseCompress(boolean isUseCompress) {
        useCompress = isUseCompress;
    }

    public boolean isVertical() {
        return isVertical;
    }

    public boolean isScalable() {
        return isScalable;
    }

    /**
     * An image counts as valid if it has either a guid or a non-empty server URL; the two need not
     * both be present.
     */
    public boolean isValid() {
        return guid != null || !StringUtil.isNullOrEmpty(url);
    }

    public boolean isGif() {
        return MIMETYPE_GIF.equals(mimeType);
    }

    public boolean isInfographics() {
        return isInfographics(serverWidth, serverHeight);
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setFaces(final List<RectF> faces) {
        this.faces = faces;
    }

    public List<RectF> getFaces() {
        return faces;
    }

    public UUID getDuplicateId() {
        return duplicateId;
    }

    public void setDuplicateId(UUID id) {
        duplicateId = id;
    }

    /**
     * A bitmap that was recycled elsewhere is reported as null, so callers can treat it the same
     * as an image that is not loaded.
     */
    public Bitmap getImage() {
        Bitmap imageInternal = getImageInternal();
        return imageInternal != null && imageInternal.isRecycled() ? null : imageInternal;
    }

    public Movie getGif() {
        return gif;
    }

    /**
     * In mixed mode a strong reference wins. If the image is marked loaded, is not loading, and
     * the weak reference is gone, resetLoaded clears the loaded flag so the next request loads it
     * again, and null is returned.
     */
    private Bitmap getImageInternal() {
        if (useMixedSoftReferenceImage) {
            if (image != null) {
                return image;
            }

            // The weakly referenced bitmap was collected: mark the image as not loaded
            if (isLoaded() && !isLoading()
                    && (softImage == null || softImage.get() == null)) {
                resetLoaded();
                return null;
            }

            return softImage != null ? softImage.get() : null;
        }

        return image;
    }

    /**
     * In mixed mode both a weak and a strong reference are set; the strong one lasts until
     * clearImageIfMixedSoftReferenceImage. Passing null clears both.
     */
    public void setImage(Bitmap image) {
        if (useMixedSoftReferenceImage) {
            this.softImage = image != null ? new WeakReference<>(image) : null;
        }

        this.image = image;
    }

    /**
     * Drops only the strong bitmap and the GIF; the weakly held bitmap stays readable through
     * getImage until the garbage collector reclaims it.
     */
    public void clearImageIfMixedSoftReferenceImage() {
        if (useMixedSoftReferenceImage) {
            image = null;
            gif = null;
        }
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setServerSize(int width, int height) {
        setServerWidth(width);
        setServerHeight(height);
    }

    public int getServerWidth() {
        return serverWidth;
    }

    public void setServerWidth(int width) {
        serverWidth = width;
    }

    public int getServerHeight() {
        return serverHeight;
    }

    public void setServerHeight(int height) {
        serverHeight = height;
    }

    public ImageSize getImageSize() {
        return imageSize;
    }

    public void setImageSize(ImageSize size) {
        imageSize = size;
    }

    public void setUseMixedSoftReferenceImage(boolean isUseFastOperations) {
        useMixedSoftReferenceImage = isUseFastOperations;
    }

    public boolean isUseMixedSoftReferenceImage() {
        return useMixedSoftReferenceImage;
    }

    public void loadFromJSON(JSONObject json) {
        loadFromJSON(json, 3);
    }

    @Override
    public void loadFromJSON(JSONObject json, final int version) {
        try {
            if (version == 5) {
                parseFromV5(json);
            } else {
                parseFromV3(json);
            }
        } catch (JSONException e) {
            Log.e("com.torberel.model", e.getMessage());

            throw new InvalidServerObjectError(e);
        }
    }

    private void parseFromV5(JSONObject json) throws JSONException {
        id = json.optLong("id");
        // getString throws when url is missing, so a v5 object without a url fails the whole
        // parse.
        url = new String(json.getString("url").toCharArray());
        url = V5ParseHelper.fixImageSchemeIfNeeded(url);

        if (json.has("width")) {
            serverWidth = json.getInt("width");
        }

        if (json.has("height")) {
            serverHeight = json.getInt("height");
        }

        if (json.has("type")) {
            imageType = json.getString("type").equals("logo")
                    ? ImageType.LOGO : ImageType.UNDEFINED;
        }

        int randomOrientation = (int) (Math.random() * Integer.MAX_VALUE);
        isVertical = randomOrientation % 2 == 0;

        V5ParseHelper helper = new V5ParseHelper();

        // A content hash that is present but empty leaves duplicateId unchanged.
        String iid = helper.string(json, "content_hash", false);
        if (iid != null && iid.length() > 0) {
            duplicateId = UUID.fromString(iid);
        }

        faces = helper.parseSortedFaces(json);
    }

    private void parseFromV3(JSONObject json) throws JSONException {
        // The v3 parser reads capitalized keys; Url is required in the same way as url in v5.
        url = new String(json.getString("Url").toCharArray());

        if (json.has("Guid")
                && !json.isNull("Guid")
                && !json.getString("Guid").equals("")) {
            guid = UUID.fromString(json.getString("Guid"));

            // A Guid equal to this fixed value is dropped, so isValid then depends on the URL
            // alone.
            if (guid.compareTo(UUID.fromString("0-0-0-0-0")) == 0) {
                guid = null;
            }
        }

        if (json.has("Width")) {
            serverWidth = json.getInt("Width");
        }

        if (json.has("Height")) {
            serverHeight = json.getInt("Height");
        }

        if (json.has("OrderIndex")) {
            indexInList = json.getInt("OrderIndex");
        }

        if (json.has("IsLogo")) {
            // optBoolean returns false for a missing or non-boolean IsLogo, which gives UNDEFINED.
            imageType = json.optBoolean("IsLogo")
                    ? ImageType.LOGO : ImageType.UNDEFINED;
        }

        String name = new String(json.optString("SourceName").toCharArray());
        if (!StringUtil.isNullOrEmpty(name) && !name.equals(NULL_STRING)) {
            mediaName = name;
        }

        id = json.optLong("Id");
        isScalable = json.optBoolean("IsScalable");

        int randomOrientation = (int) (Math.random() * Integer.MAX_VALUE);
        isVertical = randomOrientation % 2 == 0;

        V3ParseHelper helper = new V3ParseHelper();

        String iid = helper.string(json, "DubMd5", false);
        if (iid != null && iid.length() > 0) {
            duplicateId = UUID.fromString(iid);
        }

        faces = helper.parseSortedFaces(json);
    }

    /**
     * Sets the list size to the server size for a moment, so an explicit-size URL asks for full
     * server dimensions without quality reduction, then restores the list size. The file name is
     * the MD5 of that URL inside the story's folder, so the same image gets the same path whatever
     * size the list shows.
     */
    public void updateStorageFileName(Context context, long storyID) {
        int listWidth = width;
        int listHeight = height;

        setSize(serverWidth, serverHeight);

        String url = getUrl(context, false);
        DeveloperLog.v("ArticleSavingRunnable", "StorageFileName url: " + url);

        File imageFile = new File(getSavedFolder(context, storyID),
                "Image_" + StringUtil.md5(url));

        setSize(listWidth, listHeight);

        storageFileName = imageFile.getAbsolutePath();
    }

    public String getStorageFileName() {
        return storageFileName;
    }

    /**
     * GIF bytes are read fully into memory once, because the stream cannot be read a second time.
     * If Movie decoding fails or gives a zero dimension, the same bytes are decoded as a still
     * bitmap instead, with gif left null.
     */
    @Override
    public void loadFromStream(InputStream stream) {
        if (isGif()) {
            byte[] data = FileUtil.dataFromStream(stream);

            gif = Movie.decodeByteArray(data, 0, data.length);

            if (gif == null || gif.width() == 0 || gif.height() == 0) {
                gif = null;
                processLoadedBitmap(ImageUtil.loadFromData(data, sampleRate));
            }
        } else {
            processLoadedBitmap(ImageUtil.loadFromStream(stream, sampleRate));

        }
    }

    /**
     * For rounded images the circular copy is stored and the source bitmap is recycled at once, so
     * only the copy stays in use.
     */
    void processLoadedBitmap(Bitmap bitmap) {
        if (isRounded) {
            setImage(ImageUtil.getCircleBitmap(bitmap));
            bitmap.recycle();
        } else {
            setImage(bitmap);
        }
    }

    /**
     * Uses the URL without quality adjustment, so the cache key does not change with network
     * conditions or the user's setting.
     */
    public String getCacheUniqueHash(Context context) {
        return StringUtil.md5(getUrl(context, false));
    }

    public String getUrl(Context context) {
        return getUrl(context, true);
    }

    /**
     * Size parameters are added only for URLs that GlobalDefs.isImageCDN accepts; any other URL is
     * returned exactly as stored.
     */
    public String getUrl(final Context context, final boolean isUseQuality) {
        String url = getDefaultUrl(context);
        if (url != null && GlobalDefs.isImageCDN(url)) {
            url += getSizeParams(context, isUseQuality);
        }

        return url;
    }

    /**
     * A set ImageSize takes priority; explicit width and height parameters are used only when
     * imageSize is null.
     */
    private String getSizeParams(final Context context, final boolean isUseQuality) {
        return imageSize != null ? getMnemonicSizeParams(context, isUseQuality)
                : getExplicitSizeParams(context, isUseQuality);
    }

    /**
     * On LOW quality the bucket moves down one ordinal, for example from index 3 to index 2;
     * ORIGINAL and index 0 are never lowered. Every other quality keeps the bucket.
     */
    private String getMnemonicSizeParams(final Context context, final boolean isUseQuality) {
        ImageSize size = imageSize;
        if (isUseQuality) {
            NetworkQuality quality = getImageLoadQuality(context);
            switch (quality) {
                case LOW:
                    int index = size.ordinal();
                    if (size != ImageSize.ORIGINAL
                            && index > 0) {
                        size = ImageSize.imageSizeFromIndex(--index);
                    }
                    break;
                default:
                    break;
            }
        }

        return "&size=" + sizeName(size) + getUrlBasePart();
    }

    /**
     * Falls back to ORIGINAL when the server image already fits within the chosen bucket, so an
     * image no larger than the bucket is requested at its own size.
     */
    private String sizeName(final ImageSize size) {
        ImageServerSize serverSize = ImageCommand.serverSize(size);
        if (shouldUseOriginalSize(serverSize)) {
            serverSize = ImageServerSize.ORIGINAL;
        }

        return serverSize.sizeName();
    }

    /**
     * Both server dimensions must be known and positive and no larger than the bucket's size. A
     * bucket with no size value never switches to ORIGINAL.
     */
    private boolean shouldUseOriginalSize(final ImageServerSize size) {
        Size screenSize = size.sizeValue();
        if (screenSize == null) {
            return false;
        }

        boolean isWidthFit = getServerWidth() > 0
                && getServerWidth() <= screenSize.getWidth();
        boolean isHeightFit = getServerHeight() > 0
                && getServerHeight() <= screenSize.getHeight();

        return isWidthFit && isHeightFit;
    }

    /**
     * LOW halves both allowed dimensions and then falls through into NORMAL, so it also asks for
     * compression. An allowance of 800x600 on LOW becomes 400x300 with compress=true, and on
     * NORMAL stays 800x600 with compress=true. A zero dimension or mode is left out of the query.
     */
    private String getExplicitSizeParams(final Context context, final boolean isUseQuality) {
        int[] size = getAllowedSize();
        int widthAllowed = size[0];
        int heightAllowed = size[1];

        boolean isUseCompress = false;
        if (isUseQuality) {
            NetworkQuality quality = getImageLoadQuality(context);
            switch (quality) {
                case LOW:
                    widthAllowed /= 2;
                    heightAllowed /= 2;
                    //No break here.
                case NORMAL:
                    isUseCompress = true;
                    break;
                default:
                    break;
            }
        }

        return (widthAllowed != 0 ? "&width=" + widthAllowed : "")
                + (heightAllowed != 0 ? "&height=" + heightAllowed : "")
                + (mode != 0 ? "&mode=" + mode : "")
                + getUrlBasePart()
                + (isUseCompress ? "&compress=true" : "");
    }

    /**
     * A LOW user setting forces LOW whatever the network. HIGH follows the tracker but raises LOW
     * to NORMAL, so only halving is avoided and compression stays. Any other setting uses the
     * tracker's value unchanged.
     */
    private NetworkQuality getImageLoadQuality(final Context context) {
        SettingsManager settings = SettingsManager.getInstance(context);
        ImageQuality targetQuality = settings.getImageQuality();
        NetworkQuality quality;
        switch (targetQuality) {
            case LOW:
                quality = NetworkQuality.LOW;
                break;
            case HIGH:
                quality = NetworkConditionTracker.getInstance().getNetworkQuality();
                quality = quality == NetworkQuality.LOW ? NetworkQuality.NORMAL : quality;
                break;
            default:
                quality = NetworkConditionTracker.getInstance().getNetworkQuality();
                break;
        }

        return quality;
    }

    /**
     * Uses the list size when it is set; otherwise it uses the server size only if that exceeds
     * IMAGE_MAX_SIZE, and 0 otherwise, which leaves the parameter out. If IMAGE_MAX_SIZE were
     * 1024, a 2048x1024 server image with no list size gives ratio 2.0: width is capped to 1024
     * and height becomes 1024 / 2.0 = 512. The height check runs second and can reduce the width
     * again.
     */
    private int[] getAllowedSize() {
        int allowedWidth = width > 0 ? width
                : (serverWidth > IMAGE_MAX_SIZE ? serverWidth : 0);

        int allowedHeight = height > 0 ? height
                : (serverHeight > IMAGE_MAX_SIZE ? serverHeight : 0);

        if (allowedWidth > 0 || allowedHeight > 0) {
            float ratio = getImageRatio();
            if (allowedWidth > IMAGE_MAX_SIZE) {
                allowedWidth = IMAGE_MAX_SIZE;
                allowedHeight = (int) ((float) allowedWidth / ratio);
            }

            if (allowedHeight > IMAGE_MAX_SIZE) {
                allowedHeight = IMAGE_MAX_SIZE;
                allowedWidth = (int) ((float) allowedHeight * ratio);
            }
        }

        return new int[]{allowedWidth, allowedHeight};
    }

    /**
     * Prefers the list size ratio, then the server size ratio, and finally 1.0 when neither pair
     * is fully positive.
     */
    private float getImageRatio() {
        return width > 0 && height > 0
                ? (float) width / (float) height
                : (serverWidth > 0 && serverHeight > 0
                ? (float) serverWidth / (float) serverHeight
                : (float) IMAGE_MAX_SIZE / (float) IMAGE_MAX_SIZE);
    }

    public static File getSavedFolder(Context context, long storyId) {
        File saved = FileManager.getInstance(context).getSavedFolder();
        return new File(saved, "Article_" + storyId);
    }

    public void saveToStorage(InputStream stream) {
        ImageUtil.saveImage(stream, storageFileName);
    }

    /**
     * Returns false without a computed path. The result reports only that the file exists; the
     * decoded bitmap handed to setImage is not checked.
     */
    public boolean loadFromStorage(final Context context) {
        if (StringUtil.isNullOrEmpty(storageFileName)) {
            return false;
        }

        boolean result = false;
        File imageFile = new File(storageFileName);
        if (imageFile.isFile() && imageFile.exists()) {
            setImage(ImageUtil.loadFromFile(imageFile.getAbsolutePath()));
            result = true;
        }

        return result;
    }

    /**
     * Does nothing while a load is in progress or when the image is not loaded, so an image that
     * is loading is never cleared.
     */
    public void resetLoaded() {
        if (!isLoaded() || isLoading()) {
            return;
        }

        setLoaded(false);
        setImage(null);
    }

    public void setRounded(boolean rounded) {
        isRounded = rounded;
    }

    public boolean isRounded() {
        return isRounded;
    }

    public UUID getGuid() {
        return guid;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Compares content hash ids when both sides have a non-null id that is not EMPTY_UUID;
     * otherwise it compares this image's server URL with the other's, ignoring case. A null
     * argument is never a duplicate.
     */
    public boolean isDuplicate(Context context, NewsImage image) {
        return image == null ? false : canCompareDuplicateId(image.getDuplicateId())
                ? isDuplicateById(image.getDuplicateId())
                : isDuplicateByUrl(context, image.getDefaultUrl(context));
    }

    /**
     * Same rule as the NewsImage overload, but the fragment's src is compared, never its
     * srcSelected.
     */
    public boolean isDuplicate(Context context, ImageFragment image) {
        return image == null ? false : canCompareDuplicateId(image.duplicateId)
                ? isDuplicateById(image.duplicateId)
                : isDuplicateByUrl(context, image.src);
    }

    private boolean canCompareDuplicateId(final UUID id) {
        return duplicateId != null
                && id != null
                && !duplicateId.equals(EMPTY_UUID)
                && !id.equals(EMPTY_UUID);
    }

    private boolean isDuplicateById(final UUID id) {
        return id != null && !id.equals(EMPTY_UUID) && id.equals(duplicateId);
    }

    private boolean isDuplicateByUrl(Context context, final String url) {
        String default_url = getDefaultUrl(context);
        return default_url != null && default_url.equalsIgnoreCase(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order here must mirror the Parcel constructor field for field. Null ids are
        // written as a fixed string, because UUID.fromString on the read side needs a parsable
        // value.
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(serverWidth);
        dest.writeInt(serverHeight);
        dest.writeInt(mode);
        dest.writeInt(indexInList);
        dest.writeString(url);
        dest.writeString(mediaName);
        dest.writeString(caption);
        dest.writeString(guid == null ? "0-0-0-0-0" : guid.toString());
        dest.writeString(duplicateId == null ? "0-0-0-0-0" : duplicateId.toString());
        dest.writeInt(sampleRate);

        boolean [] data = new boolean[4];

        data[0] = useMixedSoftReferenceImage;
        data[1] = isVertical;
        data[2] = isScalable;
        data[3] = useCompress;

        dest.writeBooleanArray(data);

        writeImageSize(dest);

        dest.writeTypedList(faces);

        dest.writeString(mimeType);
        dest.writeInt(imageType.ordinal());
        dest.writeByte((byte) (isRounded ? 1 : 0));
    }

    /**
     * -1 marks a null imageSize; writeImageSize writes -1 for exactly that case.
     */
    private ImageSize readImageSize(Parcel parcel) {
        int index = parcel.readInt();
        return index != -1 ? ImageSize.imageSizeFromIndex(index) : null;
    }

    private void writeImageSize(Parcel parcel) {
        if (imageSize != null) {
            parcel.writeInt(imageSize.ordinal());
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public Header[] getHttpHeaders(final Context context) {
        return null;
    }

    @Override
    public boolean useSessionUUID() {
        return false;
    }

    /**
     * Every sized CDN URL, explicit or bucketed, asks for WebP output.
     */
    private String getUrlBasePart() {
        return "&format=webp";
    }

    public OnLoadCallback getOnLoadCallback() {
        return onLoadCallback;
    }

    public void setOnLoadCallback(OnLoadCallback onLVideoLoadCallback) {
        this.onLoadCallback = onLVideoLoadCallback;
    }

    public enum ImageType {
        LOGO,
        UNDEFINED
    }

    public interface OnLoadCallback {
        void onNewsImageLoaded(NewsImage image);
    }

    /**
     * Tall images whose height is at least three times their width count as infographics; 600x1800
     * gives 3.0 and qualifies. With float division, a zero width and a positive height gives
     * infinity and also qualifies, while zero for both gives NaN and does not.
     */
    private static boolean isInfographics(final int width, final int height) {
        return (float) height / (float) width >= 3.0f;
    }
}
