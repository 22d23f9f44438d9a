package com.torberel.news360app.model.deprecated.model.edition;

import com.torberel.news360app.model.command.json.edition.EditionsCommand;
import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.List;

/**
 * The editions offered in the intro's edition dialog and in the editions settings.
 */
public class EditionDataHolder extends Holder {

	public interface EditionCompletion {
		void onLoaded(Exception e);
	}

	private final List<Edition> editions = new ArrayList<>();

	public EditionDataHolder() {
		reinitializeLoader();
	}

	/**
	 * Replaces the list with the server's on success; on error the list is left as it was. After
	 * destroy nothing is loaded and the completion is not called.
	 */
	public void loadEditionsList(final EditionCompletion completion) {
		if (getLoader() == null) {
			return;
		}
		final EditionsCommand command = new EditionsCommand();
		getLoader().get(command, new Loader.LoaderCompletion() {
			@Override
			public void invoke(byte[] data, Exception error) {
				if (error == null) {
					editions.clear();
					editions.addAll(command.getResult());
				}
				if (completion != null) {
					completion.onLoaded(error);
				}
			}
		});
	}

	public List<Edition> getEditions() {
		return editions;
	}
}
