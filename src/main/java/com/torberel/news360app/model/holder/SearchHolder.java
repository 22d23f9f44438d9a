/*
 * Pages through tag search results for one query, sending one SearchTagsCommand at a time and
 * collecting the returned Themes into a list, along with each page's cache identifier. A non-null
 * command means a request is in flight; replacing or clearing that command makes the older
 * response be ignored. The holder is written to and read from a Parcel, and restoreData refills
 * the tag list by passing the saved identifiers to the Loader's restoreGetCache.
 */
package com.torberel.news360app.model.holder;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.command.json.Tag.SearchTagsCommand;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.tools.ParcelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchHolder extends Holder implements Parcelable {
	
	private String query;
	private SearchTagsCommand command;
	private List<Theme> tags = new ArrayList<Theme>();

	/**
	 * Holds one identifier per successful page, in load order; restoreData uses them to rebuild
	 * the list.
	 */
	private List<String> cacheIds = new ArrayList<String>();
	
	/**
	 * Taken from the server; after an error it is set to the number of tags loaded, so
	 * hasNextPageAvailable becomes false.
	 */
	private int totalCount;
	private int limit;

	private Exception error;
	private boolean isLoaded;
	
	public SearchHolder() {
		this(10);
	}
	
	public SearchHolder(int limit) {
		this.limit = limit;
	}
	
	/**
	 * The read order must match writeToParcel exactly: query, tags, cacheIds, totalCount, limit,
	 * error. isLoaded is not written, so it starts false, and reinitializeLoader leaves no command
	 * in flight.
	 */
	public SearchHolder(Parcel in) {
		query = in.readString();
		
		Parcelable[] themesObjects = in.readParcelableArray(Theme.class.getClassLoader());
		List<Theme> themes = Arrays.asList(Theme.getThemes(themesObjects));
		tags = new ArrayList<Theme>(themes);
		
		in.readStringList(cacheIds);
		totalCount = in.readInt();
		limit = in.readInt();

		error = (Exception) in.readSerializable();
		
		reinitializeLoader();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(query);
		out.writeParcelableArray(tags.toArray(new Parcelable[tags.size()]), flags);
		out.writeStringList(cacheIds);
		out.writeInt(totalCount);
		out.writeInt(limit);
		out.writeSerializable(error);
	}
	
	public String getQuery() {
		return query;
	}
	
	public List<Theme> getTags() {
		return tags;
	}
	
	public int getTagsCount() {
		List<Theme> tags = getTags();
		return tags != null ? tags.size() : 0;
	}
	
	public void clearHolder() {
		query = null;
		clearResult();
		clearCommand();
	}
	
	public int getTotalCount() {
		return totalCount;
	}
	
	public SearchTagsCommand getCommand() {
		return command;
	}
	
	public boolean hasEmptyResult() {
		// True only after a completed load with no error, no request running, nothing more to
		// fetch and zero tags.
		return isLoaded() && getError() == null && !isSearching() && !hasNextPageAvailable() && tags.size() == 0;
	}
	
	public boolean hasNextPageAvailable() {
		// For example, 25 total with 20 loaded gives true.
		return getTotalCount() > getTags().size();
	}
	
	public Exception getError() {
		return error;
	}
	
	public boolean isSearching() {
		return command != null;
	}
	
	public boolean isLoaded() {
		return isLoaded;
	}
	
	public void reinitializeLoader() {
		super.reinitializeLoader();
		clearCommand();
	}
	
	protected void clearCommand() {
		command = null;
	}
	
	public void cancel() {
		reinitializeLoader();
	}
	
	public void search(String query, SearchHolderCompletion completion) {
		// Clearing the command first keeps loadNext's in-flight guard from dropping the new
		// search, and makes any older response see itself as cancelled.
		reinitializeLoader();
		
		this.query = query;
		loadNext(0, completion);
	}
	
	public void loadNext(SearchHolderCompletion completion) {
		// The offset equals the number of tags loaded: after 10 tags with a limit of 10, the next
		// request starts at offset 10.
		loadNext(tags.size(), completion);
	}
	
	private void loadNext(int offset, final SearchHolderCompletion completion) {
		// While a command is in flight, further calls do nothing and their completion is never
		// invoked.
		if (command == null) {
			command = new SearchTagsCommand(query, offset, limit);
			
			final SearchTagsCommand commandBlock = command;
			getLoader().get(command, new Loader.LoaderCompletion() {
				
				@Override
				public void invoke(byte[] result, Exception error) {
					// Identity comparison: a response counts only if its command is still the
					// current one.
					if (!isCancelled(commandBlock)) {
						processResult(commandBlock, error);
						
						onLoaded();
						
						if (completion != null) {
							completion.invoke(commandBlock.getResult(), error);
						}
					}
				}
				
			});
		}
	}
	
	private void onLoaded() {
		command = null;
		isLoaded = true;
	}
	
	private boolean isCancelled(SearchTagsCommand command) {
		return command != this.command;
	}
	
	private void processResult(SearchTagsCommand command, Exception error) {
		clearOldResultsIfNeeded(command);
		
		this.error = error;
		if (error == null) {
			cacheIds.add(command.getCacheIdentifier(getLoader().getContext()));
			
			totalCount = command.getTotalCount();
			tags.addAll(command.getResult());
		} else {
			totalCount = tags.size();
		}
	}
	
	private void clearOldResultsIfNeeded(SearchTagsCommand command) {
		// A first page, at offset 0, replaces earlier results; later pages append to them.
		if (command.getOffset() == 0) {
			clearResult();
		}
	}
	
	private void clearResult() {
		tags = new ArrayList<Theme>();
		
		cacheIds.clear();
		
		error = null;
		totalCount = 0;
		
		isLoaded = false;
	}
	
	public SearchHolder createRestoreCopy() {
		// The copy is taken first, then this holder's own tag list is emptied.
		SearchHolder copy = (SearchHolder) ParcelUtils.copy(this);
		tags.clear();
		return copy;
	}
	
	public void restoreData(final RestoreCompletion completion) {
		// Uses an offset-0 command with the saved cache identifiers; results are appended to the
		// current tag list without clearing it, and the error goes to the completion.
		command = new SearchTagsCommand(query, 0, limit);
		
		final SearchTagsCommand commandBlock = command;
		getLoader().restoreGetCache(command, cacheIds, new Loader.LoaderCompletion() {
			
			@Override
			public void invoke(byte[] result, Exception error) {
				if (!isCancelled(commandBlock)) {
					tags.addAll(commandBlock.getResult());
						
					onLoaded();
					
					if (completion != null) {
						completion.invoke(error);
					}
				}
			}
			
		});
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/* Parcelable Creator */
	public static final Parcelable.Creator<SearchHolder> CREATOR = new Parcelable.Creator<SearchHolder>() {
		
		public SearchHolder createFromParcel(Parcel in) {
			return new SearchHolder(in);
		}

		public SearchHolder[] newArray(int size) {
			return new SearchHolder[size];
		}
	};
	
	public interface SearchHolderCompletion {
		
		void invoke(List<Theme> themes, Exception error);
		
	}
}
