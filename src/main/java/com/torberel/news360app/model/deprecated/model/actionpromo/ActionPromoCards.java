/*
 * Loads promo cards for the current user and edition from the v3 server: getUrl builds the request
 * path, loadFromJSON parses the GetCardsResult.Cards array into ActionPromoCard objects, and
 * getActionPromoCards exposes them. The card list is synchronized, and dev builds send an extra
 * debug header.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionPromoCards extends LoadableModelObjectBase {

	//region - Static fields
	private final static String ACTION_PROMO_CARDS_ROOT = "GetCardsResult";
	private final static String ACTION_PROMO_CARDS_URL = "%s/%s/cards/%d";
	public static final boolean DEBUG = false;
	private static final long serialVersionUID = -3647708928617744480L;
	//endregion
	
	private Context context;
	/**
	 * Synchronized wrapper, so each single call locks the list, but callers iterating the list
	 * from getActionPromoCards must synchronize on it themselves.
	 */
	private final List<ActionPromoCard> actionPromoCards = Collections
			.synchronizedList(new ArrayList<ActionPromoCard>());
	
	
	public ActionPromoCards(Context context) {
		// Keeps the application context instead of the one passed in, so an activity is not held
		// by this object.
		this.context = context.getApplicationContext();
	}


	@Override
	public void loadFromJSON(JSONObject jsonObject) {
		try {
			JSONObject getCardsResult = jsonObject.getJSONObject(ACTION_PROMO_CARDS_ROOT);
			JSONArray jsonCards = getCardsResult.getJSONArray("Cards");

			int count = jsonCards.length();
			// Cards are appended to any already in the list, which is never cleared here; cards
			// that createCardFromJson returns as null are skipped.
			for(int i = 0; i < count; i++) {
				JSONObject jsonItem = jsonCards.getJSONObject(i);
				ActionPromoCard card = ActionPromoCard.createCardFromJson(jsonItem);
				if(card == null) {
					continue;
				}
				actionPromoCards.add(card);
			}
		}
		catch (JSONException e) {
			// Any malformed field aborts the whole load as an unchecked InvalidServerObjectError,
			// and cards added before the failure stay in the list.
			throw new InvalidServerObjectError(e);
		}
	}

	public List<ActionPromoCard> getActionPromoCards(){
		return actionPromoCards;
	}

	
	@Override
	public String getUrl(Context context) {
		return String.format(Locale.US, ACTION_PROMO_CARDS_URL, GlobalDefs.getV3Server(),
				getUID(context), getEditionId(context));
	}

	@Override
	public Header[] getHttpHeaders(Context context){
		if(GlobalDefs.isDevVersion) {
			Header[] headers = super.getHttpHeaders(context);
			// Arrays.asList is fixed-size, so the headers are copied into an ArrayList before the
			// debug header can be added.
			List<Header> headlist = new ArrayList<Header>(Arrays.asList(headers));
			headlist.add(new BasicHeader("n-clientType", "debug"));

			headers = headlist.toArray(new Header[headlist.size()]);

			return  headers;
		}
		else {
			return super.getHttpHeaders(context);
		}
	}

}
