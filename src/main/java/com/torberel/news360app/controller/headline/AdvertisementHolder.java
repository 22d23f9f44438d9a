/*
 * Keeps a growing, key-indexed set of ad objects for a headline feed and tracks which keys are
 * ready to show, leaving ad creation, loading and view building to subclasses. readyIds maps a
 * display position to an ad's key in ads, so display order follows the order in which ads became
 * ready. Subclasses report outcomes through onAdLoadSuccess, onAdLoadFail, onAdRestoreSuccess and
 * onAdRestoreFail, which reset or count errors, update readyIds and notify the listener. The
 * listener also supplies the Context used to retry after a failure and to log loaded banners.
 */
package com.torberel.news360app.controller.headline;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AdvertisementHolder implements Parcelable {

    /**
     * After this many failed loads in a row while online, canLoadAdvertisementView refuses further
     * loads until a success resets the count.
     */
    private static final int MAX_CONSEQUENT_ERROR_COUNT = 5;

    protected SparseArray<Object> ads = new SparseArray<>();
    /**
     * Keys of ready ads in display order: entry n is the key of the ad shown at ad position n.
     */
    private List<Integer> readyIds = new ArrayList<>();
    /**
     * True from loadNextAdvertisement until a success or failure arrives, so only one new ad loads
     * at a time.
     */
    private boolean isNextLoading;
    private int consequentErrorCount;

    protected AdvertisementHolderListener listener;

    public AdvertisementHolder(Context context, int count) {
        // Creates keys 0 to count-1 at once and marks them ready, so getAdvertisementCount returns
        // count before any of them finishes loading.
        loadInitialAdvertisementViews(context, count);
    }

    // [START] Serialization functions

    public AdvertisementHolder(Parcel in){
        // Only the slot count is restored; each slot becomes a null placeholder that
        // getEnsuredAdvertisement rebuilds with createAd and restoreAd the first time it is asked
        // for.
        int size = in.readInt();
        this.ads = new SparseArray<>(size);
        for (int i = 0; i < size; i++) {
            this.ads.put(i, null);
        }
        this.readyIds = new ArrayList<>(Arrays.asList(ParcelUtils.readIntegerArray(in)));
        this.consequentErrorCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ad objects are not written; the parcel holds the slot count, the ready keys and the
        // error count, read back in that order by the Parcel constructor.
        dest.writeInt(this.ads.size());
        ParcelUtils.writeIntegerArray(this.readyIds, dest);
        dest.writeInt(this.consequentErrorCount);
    }

    // [END] Serialization functions

    public void setListener(AdvertisementHolderListener listener) {
        this.listener = listener;
    }

    public void onPause() {
        // Visits keys 0 to size-1 and skips null placeholders; onResume and destroy walk the slots
        // the same way.
        for (int i = 0; i < ads.size(); i++) {
            Object ad = ads.get(i);
            if (ad != null) {
                pauseAd(ad);
            }
        }
    }

    public void onResume() {
        for (int i = 0; i < ads.size(); i++) {
            Object ad = ads.get(i);
            if (ad != null) {
                resumeAd(ad);
            }
        }
    }

    public void destroy() {
        for (int i = 0; i < ads.size(); i++) {
            Object ad = ads.get(i);
            if (ad != null) {
                destroyAd(ad);
            }
        }
    }

    public int getAdvertisementCount() {
        return readyIds.size();
    }

    private int getAdvertisementViewPosition(int position) {
        // position must be below getAdvertisementCount, or the list lookup throws.
        return readyIds.get(position);
    }

    private Object getEnsuredAdvertisement(Context context, int idx) {
        Object ad = ads.get(idx);
        // A null slot, such as one left by the Parcel constructor or by onAdRestoreFail, is
        // recreated and reloaded through restoreAd before it is returned.
        if (ad == null) {
            ad = createAd(context);
            restoreAd(ad, idx);
            ads.put(idx, ad);
        }
        return ad;
    }

    public Object getAdvertisement(Context context, int position) {
        int id = getAdvertisementViewPosition(position);
        return getEnsuredAdvertisement(context, id);
    }

    public void loadAdvertisementViewIfNeeded(Context context, int position) {
        // Loads only once position reaches the ready count: with 3 ready, position 3 triggers a
        // load and position 2 does not; a load must also not be running, with fewer than five
        // failures in a row.
        if (shouldLoadAdvertisementView(position)) {
            if (canLoadAdvertisementView()) {
                loadNextAdvertisement(context);
            }
        }
    }

    private boolean shouldLoadAdvertisementView(int position) {
        return position >= getAdvertisementCount();
    }

    private boolean canLoadAdvertisementView() {
        return consequentErrorCount < MAX_CONSEQUENT_ERROR_COUNT && !isNextLoading;
    }

    private void loadInitialAdvertisementViews(Context context, int count) {
        for(int i = 0; i < count; i ++) {
            markAdReady(getEnsuredAdvertisement(context, i));
        }
    }

    protected void loadNextAdvertisement(Context context) {
        isNextLoading = true;
    }

    protected void onAdLoadFail(Object ad) {
        isNextLoading = false;
        // Offline failures neither count toward the limit nor retry; an online failure counts and
        // retries at once at position getAdvertisementCount, which always passes
        // shouldLoadAdvertisementView.
        if (isOnline()) {
            consequentErrorCount++;
            Context context = getContext();
            if (context != null) {
                loadAdvertisementViewIfNeeded(context, getAdvertisementCount());
            }
        }
    }

    protected void onAdRestoreFail(Object ad) {
        // Clears the slot so the next getEnsuredAdvertisement call recreates the ad; its key stays
        // in readyIds.
        int index = ads.indexOfValue(ad);
        if (index != -1) {
            ads.setValueAt(index, null);
        }
    }

    protected abstract void restoreAd(Object ad, int idx);

    public abstract void setOnLoadListener(Object ad, Runnable callback);

    private boolean isOnline() {
        return ConnectivityManager.getInstance().isDeviceOnline();
    }

    private Context getContext() {
        return listener != null ? listener.getContext() : null;
    }

    protected void onAdLoadSuccess(Object ad) {
        this.isNextLoading = false;
        this.consequentErrorCount = 0;

        Context context = getContext();
        if (context != null) {
            getStatisticsDispatcher(context).bannerLoaded();
        }
        markAdReady(ad);
        notifyAdLoaded(ad);
    }

    protected void onAdRestoreSuccess(Object ad) {
        int id = ads.indexOfValue(ad);
        // Only ads whose key is already ready are reported as restored.
        if (readyIds.indexOf(id) != -1) {
            notifyAdRestored(ad);
        }
    }

    private void notifyAdLoaded(Object ad) {
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
    }

    private void notifyAdRestored(Object ad) {
        if (listener != null) {
            int id = ads.indexOfValue(ad);
            // Turns the key back into a display position, e.g. with readyIds [0, 1, 3] key 3
            // becomes position 2.
            int idx = readyIds.indexOf(id);
            listener.onAdRestored(ad, idx);
        }
    }

    public N360Statistics getStatisticsDispatcher(Context context) {
        return N360StatisticsDispatcher.getProxy(context);
    }

    private void markAdReady(Object ad) {
        // indexOfValue matches by identity and returns a storage index, which equals the key
        // because keys run from 0 to size-1 without gaps; the contains check keeps a key from
        // being listed twice.
        int id = ads.indexOfValue(ad);
        if (!readyIds.contains(id)) {
            readyIds.add(id);
        }
    }

    protected boolean isAdReady(Object ad) {
        int id = ads.indexOfValue(ad);
        if (id != -1) {
            return readyIds.contains(id);
        }
        return false;
    }

    protected abstract Object createAd(Context context);

    protected abstract View createAdView(Object ad);

    public boolean isNativeAd() {
        return false;
    }

    public abstract boolean isAdLoaded(Object ad);

    /**
     * The lifecycle hooks do nothing here; subclasses override them for their ad type.
     */
    protected void pauseAd(Object ad) {

    }

    protected void resumeAd(Object ad) {

    }

    protected void destroyAd(Object ad) {

    }

    public abstract boolean isSwipeEnabled(View adView);

    public interface AdvertisementHolderListener {

        void onAdLoaded(Object ad);
        void onAdRestored(Object ad, int position);

        Context getContext();

    }
}
