/*
 * One page of a v5 feed. getUrl builds the request with a page size, the item types to include and
 * an optional cursor. loadFromJSON parses "items" into Cluster headlines and several kinds of
 * action and promo cards. For paging, loadFromJSON stores the reply's cursor in nextCursor and the
 * has_next_page flag. setNextClustersList then moves nextCursor into cursor, so the next getUrl
 * asks for the following page. Subclasses can change the feed path, the extra include types and
 * the objects created, through protected hooks. The cache key is an md5 of the URL plus the HTTP
 * body, so each cursor gets its own cache entry.
 */
package com.torberel.news360app.model.deprecated.model.stories;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.AddTopicsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.InvitedPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerScheduleCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClustersList extends LoadableModelObjectBase {

    private static final long serialVersionUID = 1258801907394257923L;

    public static final Parcelable.Creator<ClustersList> CREATOR = new Parcelable.Creator<ClustersList>() {
        public ClustersList createFromParcel(Parcel source) {
            return new ClustersList(source);
        }

        public ClustersList[] newArray(int size) {
            return new ClustersList[size];
        }
    };

    /**
     * The slots take the server, the feed path and the user id.
     */
    private static final String GET_CLUSTERS_LIST_V5_URL = "%s/v5/%s?user_id=%s";

    protected final List<Cluster> clusters;
    protected long categoryId;
    /**
     * Sent as the count parameter, so each page asks for up to 20 items.
     */
    protected int itemsPerPage = 20;

    protected List<ActionPromoCard> cards;
    private String cursor;
    private String nextCursor;

    protected boolean isNextResultAvailable;
    private boolean isNextClustersList;

    public ClustersList(long categoryId){
        super();
        // The synchronized wrapper serialises single calls such as add and clear. Iterating over
        // it still needs a lock on the list.
        this.clusters = Collections.synchronizedList(new ArrayList<Cluster>());
        this.cards = new ArrayList<>();
        this.categoryId = categoryId;
        setContentType("application/json");
        setCharset("UTF-8");
    }

    public ClustersList(Parcel source) {
        super(source);
        this.clusters = Collections.synchronizedList(new ArrayList<Cluster>());
        this.cards = new ArrayList<>();
        categoryId = source.readLong();
        // The order must match writeToParcel: category id, clusters, cursor, nextCursor, the two
        // flag bytes, then the cards.
        source.readTypedList(clusters, Cluster.CREATOR);
        cursor = source.readString();
        nextCursor = source.readString();
        isNextResultAvailable = source.readByte() != 0;
        isNextClustersList = source.readByte() != 0;

        // Restored cards are copied into a resizable list so later loads can add to it.
        cards = new ArrayList<>(Arrays.asList(ParcelUtils.readParcelableArray(source, ActionPromoCard.class)));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(getCategoryId());
        dest.writeTypedList(getClusters());
        dest.writeString(cursor);
        dest.writeString(nextCursor);
        dest.writeByte((byte) (isNextResultAvailable() ? 1 : 0));
        dest.writeByte((byte) (isNextClustersList() ? 1 : 0));
        ParcelUtils.writeParcelableArray(getCards(), dest, flags);
    }

    public List<? extends Headline> getClusters(){
        return clusters;
    }

    /**
     * The list is cleared before the casts, so a Headline that is not a Cluster throws
     * ClassCastException and leaves the list partly filled.
     */
    public void setHeadlines(List<Headline> headlines) {
        clusters.clear();
        for (Headline cluster : headlines) {
            clusters.add((Cluster) cluster);
        }
    }

    public int getItemsPerPage(){
        return itemsPerPage;
    }


    @Override
    public String getUrl(Context context) {
        // For server S, category 7 and uid u, the URL is
        // S/v5/feed/7?user_id=u&count=20&include_types=article,promo_article, with &cursor=...
        // added only when a cursor is set.
        String url = String.format(Locale.US, GET_CLUSTERS_LIST_V5_URL, GlobalDefs.getV5Server(), getFeedPath(), getUID(context));
        url += "&count=" + getItemsPerPage();
        url += addAdditionIncludeTypes(context,"&include_types=article,promo_article");

        if (!StringUtil.isNullOrEmpty(cursor)) {
            url += "&cursor=" + cursor;
        }

        return url;
    }

    /**
     * Subclasses override this to load a different v5 path with the same parameters.
     */
    protected String getFeedPath() {
        return "feed/" + categoryId;
    }


    /**
     * @return true if new load request needed
     */
    public boolean isNextResultAvailable(){
        return isNextResultAvailable;
    }


    @Override
    public boolean isV3Command() {
        return false;
    }

    @Override
    public void loadFromJSON(JSONObject jsonObject) {
        try {
            // With org.json, a missing flag reads as false and a missing cursor reads as an empty
            // string instead of throwing.
            isNextResultAvailable = jsonObject.optBoolean("has_next_page");
            nextCursor = jsonObject.optString("cursor");
            // A missing "items" array, or an entry that is not an object, throws JSONException,
            // which is rethrown as InvalidServerObjectError. Items parsed before the failure stay
            // in the lists.
            JSONArray headlinesArray = jsonObject.getJSONArray("items");
            int count = headlinesArray.length();
            for (int i = 0; i < count; ++i) {
                JSONObject headline = headlinesArray.getJSONObject(i);
                parseItem(headline);
            }
            // An empty page turns paging off even when the server set has_next_page.
            if (count == 0){
                isNextResultAvailable = false;
            }
        }catch (JSONException e){
            Log.e("com.torberel.model", e.getMessage());
            throw new InvalidServerObjectError(e);
        }
    }
    private void parseItem(JSONObject headline) throws JSONException{

        // A missing item_type throws and fails the whole load. Types not listed below are skipped
        // without error.
        String itemType = headline.getString("item_type");

        // Both plain and promoted articles become Cluster objects built by the overridable
        // createCluster.
        if (itemType.equals("promo_article") || itemType.equals("article")){
            Cluster cluster = createCluster();
            cluster.loadFromJSON(headline);

            clusters.add(cluster);

        } else if (itemType.equals("soccer_schedule_card")) {
            tryParseSoccerScheduleCard(headline);
        } else if (itemType.equals("soccer_card")) {
            tryParseSoccerWidgetCard(headline);
        } else if (itemType.equals("invite_card")) {

            // Invitation and create-account cards take no JSON data; the other promo types are
            // bound from the item itself.
            addPromoCard(ActionPromoCard.ActionPromoType.Invitation, itemType);

        } else if (itemType.equals("invite_accepted_card")) {

            addPromoCard(ActionPromoCard.ActionPromoType.Invited, itemType, headline);

        } else if (itemType.equals("subscription_expiring_card")) {

            addPromoCard(ActionPromoCard.ActionPromoType.SubscriptionExpiring, itemType, headline);

        } else if (itemType.equals("subscription_card")) {

            addPromoCard(ActionPromoCard.ActionPromoType.Subscription, itemType, headline);

        } else if (itemType.equals("create_account_card")) {

            addPromoCard(ActionPromoCard.ActionPromoType.CreateAccount, itemType);

        } else if (itemType.equals("add_topics_card")) {
            addPromoCard(ActionPromoCard.ActionPromoType.AddTopics, itemType, headline);
        }
    }

    protected Cluster createCluster(){
        return new Cluster();
    }

    protected void addPromoCard(ActionPromoCard.ActionPromoType type, String trackingCode){
        addPromoCard(type, trackingCode, null);
    }

    protected void addPromoCard(ActionPromoCard.ActionPromoType type, String trackingCode, JSONObject json){
        // The item_type string becomes the card's tracking code, for example "subscription_card".
        ActionPromoCard card = createPromoCard(type);
        card.setTrackingCode(trackingCode);
        if (json != null) {
            card.bindFromJson(json);
        }
        cards.add(card);
    }

    protected ActionPromoCard createPromoCard(ActionPromoCard.ActionPromoType type) {
        // AddTopics gets an AddTopicsCard, Invited gets an InvitedPromoCard, and every other type
        // gets a plain ActionPromoCard.
        if(type == ActionPromoCard.ActionPromoType.AddTopics){
            return new AddTopicsCard(type);
        }
        return type == ActionPromoCard.ActionPromoType.Invited ?  new InvitedPromoCard(type) : new ActionPromoCard(type);
    }

    protected void tryParseSoccerWidgetCard(JSONObject headline) {
        // Both soccer parsers skip a null item and add the bound card to the same list as the
        // promo cards.
        if (headline != null) {
            SoccerWidgetCard card = createSoccerWidgetCard();
            card.bindFromJson(headline);
            cards.add(card);
        }
    }

    protected SoccerWidgetCard createSoccerWidgetCard() {
        return new SoccerWidgetCard();
    }

    protected void tryParseSoccerScheduleCard(JSONObject headline) {
        if (headline != null) {
            SoccerScheduleCard card = createSoccerScheduleCard();
            card.bindFromJson(headline);
            cards.add(card);
        }
    }

    protected SoccerScheduleCard createSoccerScheduleCard() {
        return new SoccerScheduleCard();
    }

    @Override
    public String getCacheUniqueHash(Context context) {
        // The cache id hashes the full URL, including cursor and count, plus the HTTP body, so two
        // pages of one feed never share an entry.
        return generateCacheId(context, getHttpBody());
    }

    private String generateCacheId(Context context, String httpBody){
        return StringUtil.md5(getUrl(context) + httpBody);
    }

    @Override
    public boolean isValid() {
        // A page that holds only cards, with no clusters, is not valid.
        return clusters != null && !clusters.isEmpty();
    }

    public void setNextClustersList(boolean isNextClustersList) {
        this.isNextClustersList = isNextClustersList;
        // The cursor moves forward whatever value is passed, so call this only after a page has
        // loaded, or the cursor is replaced with nextCursor before any load has set it.
        cursor = nextCursor;
    }

    public boolean isNextClustersList() {
        return isNextClustersList;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public List<ActionPromoCard> getCards() {
        return cards;
    }

    /**
     * The base version returns the include-types string unchanged; subclasses override it to add
     * more types.
     */
    protected String addAdditionIncludeTypes(Context context,String url){
        return url;
    }

    /**
     * Articles per story a tablet asks for (the NAPS header of the old lists).
     */
    protected int getTabletNAPSCount() {
        return 6;
    }
}
