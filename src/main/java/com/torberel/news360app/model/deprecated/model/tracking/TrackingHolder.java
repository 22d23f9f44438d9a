package com.torberel.news360app.model.deprecated.model.tracking;

import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.network.command.Command;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.StringUtil;

/**
 * Reports to a promoted headline's sponsor that the article was read, by requesting the read
 * tracking url the feed gave with the headline.
 */
public class TrackingHolder extends BaseDataHolder {

	private static final String TAG = "TrackingHolder";

	public void trackRead(Headline headline) {
		if (headline == null || StringUtil.isNullOrEmpty(headline.getReadTrackingUrl())) {
			return;
		}
		final String url = headline.getReadTrackingUrl();
		getNewLoader().get(new TrackingCommand(url), new Loader.LoaderCompletion() {
			@Override
			public void invoke(byte[] data, Exception error) {
				if (error != null) {
					DeveloperLog.d(TAG, "read tracking failed: " + url);
				}
			}
		});
	}

	public void destroy() {
		shutdown();
	}

	/**
	 * A plain GET of a tracking url; the answer is not read.
	 */
	private static class TrackingCommand extends Command {

		private final String url;

		TrackingCommand(String url) {
			this.url = url;
		}

		@Override
		protected String url() {
			return url;
		}
	}
}
