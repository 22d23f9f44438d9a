package com.torberel.news360app.model.deprecated.model.impressions;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the tracking codes of headlines the user has seen and sends them in batches to
 * POST {v3}/{uid}/impressions, the body the promo impressions use. A batch that fails is kept and
 * sent with the next one.
 */
public class ImpressionsDataHolder {

	private static ImpressionsDataHolder instance;

	private final List<String> pendingCodes = new ArrayList<String>();
	private Loader loader;
	private boolean sending;

	public static synchronized ImpressionsDataHolder getInstance() {
		if (instance == null) {
			instance = new ImpressionsDataHolder();
		}
		return instance;
	}

	/**
	 * Headlines without a tracking code have nothing to report and are skipped.
	 */
	public synchronized void addImpressions(List<? extends Headline> headlines) {
		for (Headline headline : headlines) {
			if (headline != null && !StringUtil.isNullOrEmpty(headline.getTrackingCode())) {
				pendingCodes.add(headline.getTrackingCode());
			}
		}
	}

	/**
	 * Sends what was collected; does nothing while nothing is pending or a batch is on its way.
	 */
	public synchronized void sendImpressions() {
		if (sending || pendingCodes.isEmpty()) {
			return;
		}
		if (loader == null) {
			loader = new Loader();
		}
		final List<String> batch = new ArrayList<String>(pendingCodes);
		pendingCodes.clear();
		sending = true;
		loader.post(new ImpressionsCommand(batch), new Loader.LoaderCompletion() {
			@Override
			public void invoke(byte[] data, Exception error) {
				synchronized (ImpressionsDataHolder.this) {
					sending = false;
					if (error != null) {
						pendingCodes.addAll(0, batch);
					}
				}
			}
		});
	}

	private static class ImpressionsCommand extends JSONV3Command {

		private static final String IMPRESSIONS_URL = "%s/%s/impressions";

		private final List<String> codes;

		ImpressionsCommand(List<String> codes) {
			this.codes = codes;
		}

		@Override
		public String url(Context context) {
			return String.format(Locale.US, IMPRESSIONS_URL, GlobalDefs.getV3Server(), getUser(context));
		}

		@Override
		public String postData() {
			try {
				JSONArray attributes = new JSONArray();
				for (int i = 0; i < codes.size(); i++) {
					attributes.put("");
				}
				JSONObject impressions = new JSONObject()
						.put("Codes", new JSONArray(codes))
						.put("Attributes", attributes);
				return new JSONObject().put("impressions", impressions).toString();
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
