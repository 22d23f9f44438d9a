/*
 * Full-screen, horizontally paged reader for a list of headlines that also tracks how long and how
 * far each article is read. updateDataSet builds a single leanback row of FullStoryPresenter
 * items; the selection listener, the left/right key handlers and scrollToPosition keep
 * currentHeadlineIndex, the grid and the read statistics in step. A timer is held in
 * currentArticleStartReadTime, where 0 means stopped. Lifecycle and hidden-state callbacks feed
 * time into readDuration through addCurrentArticleReadTime and report it through
 * sendArticleReadTime. The headlines, index and read-article set survive through the
 * instance-state bundle.
 */
package com.torberel.news360app.controller.fullstory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.view.View;

import com.torberel.news360app.ApplicationManager;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.fullstory.web.WebActivity;
import com.torberel.news360app.controller.main.StoryListener;
import com.torberel.news360app.model.deprecated.model.articles.ArticleStatistics;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FullStoryFragment extends RowsFragment {


	/**
	 * Bundle keys; restoreState runs only when all three are present.
	 */
	protected final static String CURRENT_HEADLINE_INDEX_KEY = "CURRENT_HEADLINE_INDEX_KEY";
	protected final static String HEADLINES_KEY = "HEADLINES_KEY";
	protected final static String READ_HEADLINES_KEY = "READ_HEADLINES_KEY";

	protected static final int WEB_ACTIVITY_RESULT = 5;

	private ArrayList<Headline> headlines;
	private int currentHeadlineIndex;
	/**
	 * Ids of articles opened since the last updateDataSet; they decide whether a read counts as
	 * first-time or continued.
	 */
	private Set<Long> readArticles = new HashSet<Long>();

	/**
	 * Wall-clock milliseconds when the current reading stretch began; 0 means the timer is stopped
	 * and no time is added.
	 */
	private long currentArticleStartReadTime;
	/**
	 * Milliseconds of reading collected for the current article and not yet reported.
	 */
	private long readDuration;
	/**
	 * Furthest point read in the current article, from 0 to 100; it only grows until reset.
	 */
	private float readPercentage;
	ArticleStatistics.ArticleStatisticsType readType;

	/**
	 * Set by the first selection callback after updateDataSet; it stays null until then, and the
	 * key handlers and scrolling use its grid.
	 */
	private ListRowPresenter.ViewHolder rowViewHolder;
	private FullStoryViewHolder storyViewHolder;

	public ArrayList<Headline> getHeadlines() {
		return headlines;
	}

	public int getCurrentHeadlineIndex() {
		return currentHeadlineIndex;
	}

	public Headline getCurrentHeadline() {

		int headlineIndex = getCurrentHeadlineIndex();
		ArrayList<Headline> headlines = getHeadlines();

		// Returns null when no data has been set or the index is past the end of the list.
		if (headlines != null && headlines.size() > headlineIndex) {
			return headlines.get(headlineIndex);
		}

		return null;
	}

	public Set<Long> getReadArticles() {
		return readArticles;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
			@Override
			public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
									   RowPresenter.ViewHolder rowHolder, Row row) {

				// A null holder marks the first selection since updateDataSet.
				boolean firstSelectCall = FullStoryFragment.this.rowViewHolder == null;
				FullStoryFragment.this.rowViewHolder = (ListRowPresenter.ViewHolder) rowHolder;
				HorizontalGridView gridView = FullStoryFragment.this.rowViewHolder.getGridView();

				// fix wrong selected index
				if (firstSelectCall && gridView.getSelectedPosition() != FullStoryFragment.this.currentHeadlineIndex) {
					// Returns without touching the background or the statistics, so the wrongly
					// selected item is not treated as opened.
					gridView.setSelectedPosition(FullStoryFragment.this.currentHeadlineIndex);
					return;
				}

				if (item != null) {
					Headline currentHeadline = (Headline) item;
					StoryListener storyListener = FullStoryFragment.this.getStoryListener();

					if (storyListener != null) {
						storyListener.updateBackground(currentHeadline.getImage());
					}

					FullStoryFragment.this.storyViewHolder = (FullStoryViewHolder) itemViewHolder;
					// A newly shown article starts its statistics from zero with the timer
					// running.
					FullStoryFragment.this.resetReadStatistics();
				}
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setBackgroundResource(R.color.fullstory_overlay);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Reports any pending read time when the fragment is no longer visible.
		sendArticleReadTime();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A hidden fragment does not start timing; onHiddenChanged restarts it when it is shown.
		if(!isHidden()) {
			resetArticleStartReadTime();
			if (rowViewHolder != null) {
				rowViewHolder.getGridView().requestFocus();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Banks the elapsed time on pause so the gap until resume is not counted; the timer is
		// restarted in onResume.
		addCurrentArticleReadTime();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (hidden) {
			sendArticleReadTime();
		} else {
			resetArticleStartReadTime();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		ArrayList<Headline> headlines = getHeadlines();
		// Nothing is saved before updateDataSet has run, so a restore then fails the key check and
		// leaves the fragment empty.
		if (headlines != null) {
			saveState(outState);
		}
	}

	protected void saveState(Bundle outState) {

		outState.putParcelableArrayList(HEADLINES_KEY, getHeadlines());
		outState.putInt(FullStoryFragment.CURRENT_HEADLINE_INDEX_KEY, getCurrentHeadlineIndex());
		outState.putSerializable(READ_HEADLINES_KEY, (Serializable) getReadArticles());
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		if (isRestoreStateValid(savedInstanceState)) {
			restoreState(savedInstanceState);
		}

	}

	protected void restoreState(Bundle savedInstanceState) {
		ArrayList<Headline> headlines = savedInstanceState.getParcelableArrayList(HEADLINES_KEY);
		int currentHeadlineIndex = savedInstanceState.getInt(CURRENT_HEADLINE_INDEX_KEY);

		// Rebuilding through updateDataSet clears readArticles, so the saved set is assigned only
		// afterwards.
		updateDataSet(headlines, currentHeadlineIndex);

		readArticles = (HashSet<Long>) savedInstanceState.getSerializable(READ_HEADLINES_KEY);
	}

	protected boolean isRestoreStateValid(Bundle savedInstanceState) {
		return savedInstanceState != null
				&& savedInstanceState.containsKey(HEADLINES_KEY)
				&& savedInstanceState.containsKey(CURRENT_HEADLINE_INDEX_KEY)
				&& savedInstanceState.containsKey(READ_HEADLINES_KEY);
	}

	public void updateDataSet(List<Headline> headlines, int currentHeadlineIndex) {
		// Copies the list, so later changes to the caller's list do not affect indexing here.
		this.headlines = new ArrayList<Headline>(headlines);
		this.currentHeadlineIndex = currentHeadlineIndex;
		readArticles.clear();

		// Clearing the holder makes the next selection callback re-apply currentHeadlineIndex to
		// the new grid.
		rowViewHolder = null;

		ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new FullScreenListRowPresenter());
		FullStoryPresenter presenter = new FullStoryPresenter();

		presenter.setScrollListener(new FullStoryPresenter.OnScrollListener() {
			@Override
			public void onViewScrolledVertically(FullStoryViewHolder holder, int scrollY) {
				updateReadPercentage(holder, scrollY);
			}
		});

		presenter.setOnWebPressedListener(new FullStoryPresenter.OnWebPressedListener() {
			@Override
			public void onWebPressed(Headline headline) {
				openWebActivity(headline);
			}
		});

		ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenter);
		adapter.addAll(0, headlines);

		// One row with no header holds every headline; FullScreenListRowPresenter makes each item
		// fill the screen.
		rowsAdapter.add(new ListRow(null, adapter));
		setAdapter(rowsAdapter);
	}

	private void openWebActivity(Headline headline) {
		Intent webIntent = new Intent(getActivity(), WebActivity.class);
		webIntent.putExtra("WEB_ACTIVITY_HEADLINE", (Parcelable) headline);
		startActivity(webIntent);

		N360StatisticsDispatcher.getProxy(getActivity()).webViewOpened();
	}

	private void updateReadPercentage(FullStoryViewHolder holder, int scrollY) {
		// Percentage is the bottom of the visible area over the article's text bottom, clamped to
		// 0–100. For example, a height of 1000, scrollY 500 and a text bottom of 3000 give 1500 /
		// 3000, which is 50.
		float articleHeight = holder.getArticleTextBottom();

		// A text bottom of 0 would divide by zero, so such updates are ignored.
		if (articleHeight != 0) {
			float bottom = holder.getHeight() + scrollY;
			float currentReadPercent = bottom / articleHeight;
			currentReadPercent = Math.min(Math.max(0.0f, currentReadPercent), 1.0f) * 100.0f;

			if (readPercentage < currentReadPercent) {
				readPercentage = currentReadPercent;
			}
		}
	}

	public void onKeyLeftPressed() {
		// Left at the first item does nothing.
		int selectedItemPosition = rowViewHolder.getGridView().getSelectedPosition();

		if (selectedItemPosition > 0) {
			scrollToHeadline(selectedItemPosition - 1);
		}
	}

	public void onKeyRightPressed() {
		int selectedItemPosition = rowViewHolder.getGridView().getSelectedPosition();

		// Right at the last item does nothing.
		if (selectedItemPosition < headlines.size() - 1) {
			scrollToHeadline(selectedItemPosition + 1);
		}
	}

	private void scrollToHeadline(int position) {
		scrollToPosition(position, true);
		ApplicationManager.getInstance().sendImpressions(Collections.singletonList(headlines.get(position)));
		N360StatisticsDispatcher.getProxy(getActivity()).openArticle(N360Statistics.ArticleOpenEventPlace.SWIPE, null);
	}

	private void scrollToPosition(int selectedPosition, boolean isSmooth) {
		// Time is reported for the article being left before the index moves, so it is credited to
		// the right headline.
		if (currentArticleStartReadTime != 0) {
			sendArticleReadTime();
		}

		resetReadStatistics();
		// The index is set before the grid moves, so getCurrentHeadline already returns the new
		// target.
		currentHeadlineIndex = selectedPosition;

		if (isSmooth) {
			rowViewHolder.getGridView().setSelectedPositionSmooth(selectedPosition);
		} else {
			rowViewHolder.getGridView().setSelectedPosition(selectedPosition);
		}
	}

	private void resetReadStatistics() {
		resetArticleStartReadTime();

		readDuration = 0;
		readPercentage = 0.0f;
	}

	protected void resetArticleStartReadTime() {
		currentArticleStartReadTime = System.currentTimeMillis();
	}

	protected void sendArticleReadTime() {

		addCurrentArticleReadTime();

		// Reads of one second or less are dropped; the percentage is refreshed first, using the
		// text top as the scroll offset.
		if (readDuration > 1000 && rowViewHolder != null) {
			Headline headline = getCurrentHeadline();
			updateReadPercentage(storyViewHolder, storyViewHolder.getArticleTextTop());
			ArticleStatistics.getInstance(getActivity()).addArticleReadingInfo(readType, headline, readDuration, readPercentage);
		}

		// Stopping the timer here means no further time is added until resetArticleStartReadTime
		// runs.
		readDuration = 0;
		currentArticleStartReadTime = 0;
	}

	private void addCurrentArticleReadTime() {

		if (currentArticleStartReadTime != 0) {

			long diff = System.currentTimeMillis() - currentArticleStartReadTime;

			if (diff > 0 && getCurrentHeadline() != null) {
				Headline currentHeadline = getCurrentHeadline();

				// The first stretch on an article is typed Reader or Exerpt from isFullText. Later
				// stretches add to the unreported total, and once a total has been reported and
				// zeroed the next stretch is typed ContinueReading.
				if (!readArticles.contains(currentHeadline.getArticleId())) {
					readArticles.add(currentHeadline.getArticleId());
					readType = currentHeadline.isFullText() ? ArticleStatistics.ArticleStatisticsType.Reader
							: ArticleStatistics.ArticleStatisticsType.Exerpt;
					readDuration = diff;
				} else if (readDuration > 0) {
					readDuration += diff;
				} else {
					readType = ArticleStatistics.ArticleStatisticsType.ContinueReading;
					readDuration = diff;
				}

				// Restarts the timer after each addition so the same interval is never counted
				// twice.
				resetArticleStartReadTime();
			}
		}
	}

	private StoryListener getStoryListener() {
		// The hosting activity must implement StoryListener, or this cast throws.
		return (StoryListener) getActivity();
	}
}
