/*
 * Drives a Leanback playback controls overlay for a list of Headline videos passed in the
 * launching intent. It builds one controls row with skip, rewind, play/pause and fast-forward
 * buttons, and forwards play/pause and seek requests to the host activity through
 * PlaybackControlListener. A Runnable on the main handler advances the row's displayed time and
 * moves to the next video when the time reaches the total. The index and watched-id set are
 * restored in onCreate after the intent is parsed, and the row times are restored in
 * onViewStateRestored after the rows are rebuilt. Watch time is collected across pause and resume
 * and sent to ArticleStatistics when the video changes or the fragment stops.
 */
package com.torberel.news360app.controller.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ControlButtonPresenterSelector;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.torberel.news360app.ApplicationManager;
import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.articles.ArticleStatistics;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.stories.Cluster;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlaybackOverlayFragment extends androidx.leanback.app.PlaybackFragment implements OnActionClickedListener
{
    private static final String TAG = "PlaybackControlsFrmt";

    private static final int BACKGROUND_TYPE = 2;

    private static final boolean SHOW_DETAIL = true;
    /**
     * Tick length in milliseconds when there is no view or the total time is not positive;
     * UPDATE_PERIOD is the shortest tick allowed otherwise.
     */
    private static final int DEFAULT_UPDATE_PERIOD = 1000;
    private static final int UPDATE_PERIOD = 16;
    /**
     * Seek step of 10000 ms, used with a positive sign for fast-forward and a negative sign for
     * rewind.
     */
    private static final int REWIND_TIME = 10000;

    /**
     * The index and watched-set keys are read in onCreate; the two time keys are read in
     * onViewStateRestored, after the row exists.
     */
    protected static final String WATCHED_MOVIES_KEY = "WATCHED_MOVIES_KEY";
    protected static final String CURRENT_INDEX_KEY = "CURRENT_INDEX_KEY";
    protected static final String TOTAL_TIME_KEY = "TOTAL_TIME_KEY";
    protected static final String CURRENT_TIME_KEY = "CURRENT_TIME_KEY";

    /**
     * Assigned in onAttach; the attaching activity must implement PlaybackControlListener or
     * attaching throws.
     */
    PlaybackControlListener mCallback;

    /**
     * Last focused view, captured on each item selection so onVideoCompleted can move focus back
     * to it.
     */
    View focusedView;

    /******
     * State to track
     ******/
    private int currentMovieIndex;
    /**
     * Almost every method indexes this list with currentMovieIndex, so it must hold at least one
     * element by the time the rows are built.
     */
    private List<Headline> movies;

    private PlaybackControlsRow mPlaybackControlsRow;
    private ArrayObjectAdapter mRowsAdapter;

    private PlaybackControlsRow.PlayPauseAction mPlayPauseAction;
    private PlaybackControlsRow.FastForwardAction mFastForwardAction;
    private PlaybackControlsRow.RewindAction mRewindAction;
    private PlaybackControlsRow.SkipNextAction mSkipNextAction;
    private PlaybackControlsRow.SkipPreviousAction mSkipPreviousAction;

    /**
     * Kept so that stopProgressAutomation can remove the tick that is currently posted.
     */
    private Runnable mRunnable;

    private ArrayObjectAdapter mPrimaryActionsAdapter;

    /****Statistics***/
    private Set<Long> watchedMovies = new HashSet<>();
    /**
     * Wall-clock start of the open watch segment in milliseconds; 0 means no segment is open.
     */
    private long currentMovieStartWatchTime;
    /**
     * Milliseconds watched and not yet sent; compared with 1000 in sendMovieWatchedTime.
     */
    private long watchedDuration;
    ArticleStatistics.ArticleStatisticsType watchedType;

    /**
     * Positions are times taken from the controls row; playPause true asks the host to play, false
     * asks it to pause.
     */
    public interface PlaybackControlListener
    {
        void onFragmentPlayPause(Headline movie, int position, Boolean playPause);
        void onFragmentSeekTo(Headline movie, int position);
    }

    public PlaybackControlsRow getPlaybackControlsRow() {
        return mPlaybackControlsRow;
    }

    protected List<Headline> getMovies() {
        return movies;
    }

    protected void setMovies(List<Headline> movies) {
        this.movies = movies;
    }

    public int getCurrentMovieIndex() {
        return currentMovieIndex;
    }

    protected void setCurrentMovieIndex(int currentMovieIndex) {
        this.currentMovieIndex = currentMovieIndex;
    }

    public Set<Long> getWatchedMovies() {
        return watchedMovies;
    }

    protected void setWatchedMovies(Set<Long> watchedMovies) {
        this.watchedMovies = watchedMovies;
    }

    /**
     * Called when the fragment is being created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The intent must be parsed first, so that a saved index from the bundle can override the
        // index the intent selected.
        parseIntent(getActivity().getIntent());
        restoreMoviesState(savedInstanceState);

        setBackgroundType(BACKGROUND_TYPE);
        // Controls stay visible until playback is requested; handlePlayPauseAction turns fading
        // on.
        setFadingEnabled(false);

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {
                Log.i(TAG, "onItemSelected: " + item + " row " + row);

                focusedView = getActivity().getCurrentFocus();
            }
        });

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                Log.i(TAG, "onItemClicked: " + item + " row " + row);
            }
        });
    }

    protected void parseIntent(Intent intent) {
        // If SELECTED_MOVIE_INDEX is absent, the index defaults to 0.
        List<Headline> movies = intent.getParcelableArrayListExtra("MOVIES");

        setMovies(movies);

        setCurrentMovieIndex(intent.getIntExtra("SELECTED_MOVIE_INDEX", 0));
    }

    protected void restoreMoviesState(Bundle savedInstanceState) {
        if(isValidMoviesState(savedInstanceState)) {
            setCurrentMovieIndex(savedInstanceState.getInt(CURRENT_INDEX_KEY));
            // Restores the set that saveState stored, which replaces the empty default set.
            setWatchedMovies((HashSet<Long>) savedInstanceState.getSerializable(WATCHED_MOVIES_KEY));
        }
    }

    protected boolean isValidMoviesState(Bundle savedInstanceState) {
        // True only for a non-null bundle that holds both keys; on a first launch the bundle is
        // null, so the intent values stand.
        boolean result = false;

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CURRENT_INDEX_KEY) && savedInstanceState.containsKey(WATCHED_MOVIES_KEY)) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    public void restoreLastFocus() {
        if(focusedView != null) {
            focusedView.requestFocus();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        PlaybackControlsRow controlsRow = getPlaybackControlsRow();

        // saveState reads the row's times, so nothing is saved before setupRows has created the
        // row.
        if(controlsRow != null) {
            saveState(outState);
        }
    }

    protected void saveState(Bundle outState) {
        PlaybackControlsRow controlsRow = getPlaybackControlsRow();

        outState.putInt(CURRENT_INDEX_KEY, getCurrentMovieIndex());
        outState.putInt(TOTAL_TIME_KEY, controlsRow.getTotalTime());
        outState.putInt(CURRENT_TIME_KEY, controlsRow.getCurrentTime());

        // The live set is stored; HashSet, the field's initial type, is Serializable.
        outState.putSerializable(WATCHED_MOVIES_KEY, (Serializable)getWatchedMovies());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Rebuilding the rows resets the current time to 0 through updatePlaybackRow, so the saved
        // times must be applied after this call.
        setupRows();

        restoreMovieTime(savedInstanceState);

        scheduleAutoPlay();
    }

    protected void restoreMovieTime(Bundle savedInstanceState) {
        // Only the total key is checked, because saveState always writes both time keys together.
        if (savedInstanceState != null && savedInstanceState.containsKey(TOTAL_TIME_KEY)) {
            int totalTime = savedInstanceState.getInt(TOTAL_TIME_KEY);
            int currentTime = savedInstanceState.getInt(CURRENT_TIME_KEY);

            PlaybackControlsRow controlsRow = getPlaybackControlsRow();
            controlsRow.setTotalTime(totalTime);
            controlsRow.setCurrentTime(currentTime);
        }
    }

    protected void scheduleAutoPlay() {
        final View view = getView();

        if(view != null) {

            view.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself so that auto-play fires only on the
                            // first pre-draw; returning false cancels that one draw pass.
                            view.getViewTreeObserver().removeOnPreDrawListener(this);
                            // Acts like a click on play/pause: while the button still shows PLAY
                            // it asks the host to play and flips the button.
                            togglePlayPause();

                            return false;
                        }
                    });
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try {
            mCallback = (PlaybackControlListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPlayPauseClickedListener");
        }
    }

    protected void setupRows() {
        ClassPresenterSelector ps = new ClassPresenterSelector();

        // The description presenter binds the row's Headline item to the title, subtitle and body
        // views.
        PlaybackControlsRowPresenter playbackControlsRowPresenter = new PlaybackControlsRowPresenter(new DescriptionPresenter(getActivity()));

        playbackControlsRowPresenter.setBackgroundColor(getActivity().getResources().getColor(R.color.playback_bg));
        playbackControlsRowPresenter.setProgressColor(getActivity().getResources().getColor(R.color.playback_progress));
        playbackControlsRowPresenter.setOnActionClickedListener(this);

        // Rows are matched to presenters by class; the adapter holds only the controls row, though
        // ListRow is also registered.
        ps.addClassPresenter(PlaybackControlsRow.class, playbackControlsRowPresenter);
        ps.addClassPresenter(ListRow.class, new ListRowPresenter());
        mRowsAdapter = new ArrayObjectAdapter(ps);

        // mRowsAdapter must exist before this call, because addPlaybackControlsRow adds the row to
        // it.
        addPlaybackControlsRow();

        setAdapter(mRowsAdapter);
    }

    @Override
    public void onActionClicked(Action action) {
        Headline currentMovie = getCurrentMovie();

        // Actions are matched by id. The skip actions are null when there is only one video, so
        // they are checked for null first.
        if (action.getId() == mPlayPauseAction.getId()) {
            handlePlayPauseAction(currentMovie);
        } else if (mSkipNextAction != null && action.getId() == mSkipNextAction.getId()) {
            openNextMovie();
        } else if (mSkipPreviousAction != null && action.getId() == mSkipPreviousAction.getId()) {
            openPreviousMovie();
        } else if (action.getId() == mFastForwardAction.getId()) {
            rewindMovie(currentMovie, REWIND_TIME);
        } else if (action.getId() == mRewindAction.getId()) {
            rewindMovie(currentMovie, -REWIND_TIME);
        }
        // Runs after every action, but only MultiAction instances such as play/pause are advanced;
        // handlePlayPauseAction reads the index before this flip.
        toggleAction(action);
    }

    public Headline getCurrentMovie() {
        return movies.get(currentMovieIndex);
    }

    private void toggleAction(Action action) {
        if (action instanceof PlaybackControlsRow.MultiAction) {
            ((PlaybackControlsRow.MultiAction) action).nextIndex();
            notifyChanged(action);
        }
    }

    /**
     * For fast-forward with current 55000 and total 60000, the new position 65000 passes the
     * total, so the next video opens; for rewind with current 4000, the new position -6000 is
     * clamped to 0. An offset of 0 does nothing.
     */
    private void rewindMovie(Headline currentMovie, int time) {
        if(time > 0) {
            int newPosition = mPlaybackControlsRow.getCurrentTime() + time;
            if (newPosition > mPlaybackControlsRow.getTotalTime()) {
                openNextMovie();
            } else {
                updatePosition(currentMovie, newPosition);
            }
        } else if(time < 0) {
            int newPosition = mPlaybackControlsRow.getCurrentTime() + time;
            if (newPosition < 0) {
                newPosition = 0;
            }
            updatePosition(currentMovie, newPosition);
        }
    }

    private void handlePlayPauseAction(Headline currentMovie) {
        // An index of PLAY, read before the flip, requests playback and lets the controls fade
        // out; otherwise the tick stops, fading is turned off and pause is requested.
        if (mPlayPauseAction.getIndex() == PlaybackControlsRow.PlayPauseAction.PLAY) {
            setFadingEnabled(true);
            mCallback.onFragmentPlayPause(currentMovie, mPlaybackControlsRow.getCurrentTime(), true);
        } else {
            stopProgressAutomation();
            setFadingEnabled(false);
            mCallback.onFragmentPlayPause(currentMovie, mPlaybackControlsRow.getCurrentTime(), false);
        }
    }

    /**
     * Puts the button back to its other state without calling the host, keeps the controls visible
     * and returns focus to the last selected view.
     */
    public void onVideoCompleted() {
        toggleAction(mPlayPauseAction);
        setFadingEnabled(false);
        restoreLastFocus();
        stopProgressAutomation();
    }

    public void onPlayPauseKeyEvent() {
        togglePlayPause();
    }

    private void togglePlayPause() {
        if(mPlayPauseAction != null) {
            onActionClicked(mPlayPauseAction);
        }
    }

    private void updatePosition(Headline currentMovie, int newPosition) {
        // The host seeks first, then the row shows the new time.
        mCallback.onFragmentSeekTo(currentMovie, newPosition);
        mPlaybackControlsRow.setCurrentTime(newPosition);
    }

    private void addPlaybackControlsRow() {
        // updatePlaybackRow casts this item to Headline and copies the current video's fields into
        // it.
        mPlaybackControlsRow = new PlaybackControlsRow(new Cluster());

        mRowsAdapter.add(mPlaybackControlsRow);

        // Starts with a total of 60000 ms (one minute) until setTotalTime supplies the real
        // duration.
        mPlaybackControlsRow.setTotalTime(1000 * 60);
        // On the first build no segment is open, so this only starts a new one; on a rebuild with
        // an open segment, that segment is sent first.
        trackWatchedStatistics();

        updatePlaybackRow(currentMovieIndex);

        ControlButtonPresenterSelector presenterSelector = new ControlButtonPresenterSelector();
        mPrimaryActionsAdapter = new ArrayObjectAdapter(presenterSelector);
        mPlaybackControlsRow.setPrimaryActionsAdapter(mPrimaryActionsAdapter);

        // Skip buttons exist only when there is more than one video.
        boolean movieListAvailable = movies.size() > 1;

        if (movieListAvailable) {
            mSkipPreviousAction = new PlaybackControlsRow.SkipPreviousAction(getActivity());
            mPrimaryActionsAdapter.add(mSkipPreviousAction);
        }
        // The order of the adds sets the on-screen order: previous, rewind, play/pause,
        // fast-forward, next.
        mRewindAction = new PlaybackControlsRow.RewindAction(getActivity());
        mPrimaryActionsAdapter.add(mRewindAction);
        mPlayPauseAction = new PlaybackControlsRow.PlayPauseAction(getActivity());
        mPrimaryActionsAdapter.add(mPlayPauseAction);
        mFastForwardAction = new PlaybackControlsRow.FastForwardAction(getActivity());
        mPrimaryActionsAdapter.add(mFastForwardAction);
        if (movieListAvailable) {
            mSkipNextAction = new PlaybackControlsRow.SkipNextAction(getActivity());
            mPrimaryActionsAdapter.add(mSkipNextAction);
        }
    }

    private void notifyChanged(Action action) {
        ArrayObjectAdapter adapter = mPrimaryActionsAdapter;
        // Only an action that is still in the primary adapter is redrawn.
        if (adapter.indexOf(action) >= 0) {
            adapter.notifyArrayItemRangeChanged(adapter.indexOf(action), 1);
        }
    }

    private void updatePlaybackRow(int index) {
        // Copies the new video into the shared row item, redraws row 0 only while resumed, resets
        // the time and buffered progress to 0, then sends an impression for that video.
        Headline currentMovie = movies.get(index);

        if (mPlaybackControlsRow.getItem() != null) {
            Headline item = (Headline) mPlaybackControlsRow.getItem();

            item.setTitle(currentMovie.getTitle());
            item.setSource(currentMovie.getSource());
            item.setHtmlText(currentMovie.getHtmlText(), true);
        }

        if (isResumed()) {
            mRowsAdapter.notifyArrayItemRangeChanged(0, 1);
        }

        mPlaybackControlsRow.setCurrentTime(0);
        mPlaybackControlsRow.setBufferedProgress(0);

        ApplicationManager.getInstance().sendImpressions(Collections.singletonList(currentMovie));
    }

    private void trackWatchedStatistics() {
        // Sends only when a segment is open, that is, when the start time is non-zero.
        if(currentMovieStartWatchTime != 0) {
            sendMovieWatchedTime();
        }
        resetWatchedStatistics();
    }

    /**
     * Called with the real duration; row 0 is redrawn so the progress bar uses it.
     */
    public void setTotalTime(int totalTime) {
        mPlaybackControlsRow.setTotalTime(totalTime);
        mRowsAdapter.notifyArrayItemRangeChanged(0, 1);
    }

    private int getUpdatePeriod() {
        // Aims at about one pixel of progress bar per tick. With a total of 60000 and a view 1920
        // wide, 60000/1920 gives 31 ms; with a total of 10000, the result 5 is raised to 16.
        return getView() == null || mPlaybackControlsRow.getTotalTime() <= 0 ? DEFAULT_UPDATE_PERIOD
                : Math.max(UPDATE_PERIOD, mPlaybackControlsRow.getTotalTime() / getView().getWidth());
    }

    public void startProgressAutomation() {
        // Any previous tick is removed first, so only one chain is ever posted.
        stopProgressAutomation();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                int updatePeriod = getUpdatePeriod();
                // Each tick adds its own period to the row time and reposts itself with the period
                // it just computed, so the speed follows setTotalTime changes.
                int currentTime = mPlaybackControlsRow.getCurrentTime() + updatePeriod;
                int totalTime = mPlaybackControlsRow.getTotalTime();

                mPlaybackControlsRow.setCurrentTime(currentTime);
                if (totalTime > 0 && totalTime <= currentTime) {
                    openNextMovie();
                }
                ThreadManager.getMainHandler().postDelayed(this, updatePeriod);
            }
        };
        ThreadManager.getMainHandler().postDelayed(mRunnable, getUpdatePeriod());
    }

    /**
     * After switching videos, if the button still shows PLAY, togglePlayPause runs the play path,
     * which requests playback and flips the button to PAUSE.
     */
    public void onKeyLeftPressed() {
        if (movies.size() > 1) {
            openPreviousMovie();

            if (mPlayPauseAction.getIndex() == PlaybackControlsRow.PlayPauseAction.PLAY) {
                togglePlayPause();
            }
        }
    }

    public void onKeyRightPressed() {
        if (movies.size() > 1) {
            openNextMovie();

            if (mPlayPauseAction.getIndex() == PlaybackControlsRow.PlayPauseAction.PLAY) {
                togglePlayPause();
            }
        }
    }

    /**
     * Wraps around to 0 past the last index; openNextMovie only calls this below the last index,
     * so it never wraps from there.
     */
    private void incrementCurrentPosition() {
        currentMovieIndex++;
        if (currentMovieIndex >= movies.size()) {
            currentMovieIndex = 0;
        }
    }

    /**
     * Wraps around to the last index below 0; openPreviousMovie only calls this above 0, so it
     * never wraps from there.
     */
    private void decrementCurrentPosition() {
        currentMovieIndex--;
        if (currentMovieIndex < 0) {
            currentMovieIndex = movies.size() - 1;
        }
    }

    private void openNextMovie() {
        // Does nothing on the last video, since there is no wrap-around.
        if (currentMovieIndex < movies.size() - 1) {
            // Stats must be sent before the index changes and before updatePlaybackRow resets the
            // time, because the send reads the current video and the row's time.
            trackWatchedStatistics();
            incrementCurrentPosition();
            // Keeps the play state: a button showing PLAY means paused, so the host gets false;
            // otherwise it gets true, both from position 0.
            if (mPlayPauseAction.getIndex() == PlaybackControlsRow.PlayPauseAction.PLAY) {
                mCallback.onFragmentPlayPause(getCurrentMovie(), 0, false);
            } else {
                mCallback.onFragmentPlayPause(getCurrentMovie(), 0, true);
            }
            updatePlaybackRow(currentMovieIndex);

            N360StatisticsDispatcher.getProxy(getActivity()).videoOpened();
        }
    }

    private void openPreviousMovie() {
        // Mirrors openNextMovie; does nothing on the first video.
        if (currentMovieIndex > 0) {
            trackWatchedStatistics();
            decrementCurrentPosition();
            if (mPlayPauseAction.getIndex() == PlaybackControlsRow.PlayPauseAction.PLAY) {
                mCallback.onFragmentPlayPause(getCurrentMovie(), 0, false);
            } else {
                mCallback.onFragmentPlayPause(getCurrentMovie(), 0, true);
            }

            updatePlaybackRow(currentMovieIndex);

            N360StatisticsDispatcher.getProxy(getActivity()).videoOpened();
        }
    }

    public void stopProgressAutomation() {
        if (mRunnable != null) {
            // Only removes the posted tick; mRunnable stays set.
            ThreadManager.getMainHandler().removeCallbacks(mRunnable);
        }
    }

    public void onError() {
        stopMovie();
    }

    @Override
    public void onStop() {
        // Stops the tick and flushes the watch time while the fragment's state is still in place.
        stopMovie();
        sendMovieWatchedTime();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment does not open a watch segment.
        if(!isHidden()) {
            resetMovieStartWatchTime();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Adds the time since the segment started and restarts the clock from now.
        addCurrentMovieWatchTime();
    }

    private void stopMovie() {
        stopProgressAutomation();
    }

    /*****Statistics*****/

    private void resetWatchedStatistics() {
        resetMovieStartWatchTime();
        watchedDuration = 0;
    }

    protected void resetMovieStartWatchTime() {
        // A non-zero value here also marks a segment as open for the checks elsewhere.
        currentMovieStartWatchTime = System.currentTimeMillis();
    }

    protected void sendMovieWatchedTime() {
        addCurrentMovieWatchTime();

        // Segments of 1000 ms or less are dropped. The percentage is current time over total,
        // clamped to 0..1 and scaled, so 30000 of 60000 gives 50; a total of 0 gives 0.
        if(watchedDuration > 1000L) {
            float readPercentage = 0f;
            if (mPlaybackControlsRow.getTotalTime() != 0) {
                readPercentage = ((float) mPlaybackControlsRow.getCurrentTime()) / mPlaybackControlsRow.getTotalTime();
                readPercentage = Math.max(0, Math.min(1, readPercentage));
                readPercentage *= 100;
            }

            ArticleStatistics.getInstance(getActivity()).addArticleReadingInfo(watchedType, getCurrentMovie(), watchedDuration, readPercentage);
        }

        // Both values are cleared, so no segment is open until a reset starts a new one.
        watchedDuration = 0;
        currentMovieStartWatchTime = 0;
    }

    private void addCurrentMovieWatchTime() {
        if (currentMovieStartWatchTime != 0) {
            long duration = System.currentTimeMillis() - currentMovieStartWatchTime;

            // A non-positive duration is ignored and the start time is not moved.
            if (duration > 0) {
                Headline currentMovie = getCurrentMovie();
                // The first segment for an id marks it watched, with type Movie; later segments
                // add up while a duration is pending. An id seen before, with nothing pending
                // after a send, starts a ContinueReading record. For example, 5000 ms then 3000 ms
                // on a new id gives Movie 8000.
                if (!watchedMovies.contains(currentMovie.getArticleId())) {
                    watchedMovies.add(currentMovie.getArticleId());
                    watchedType = ArticleStatistics.ArticleStatisticsType.Movie;
                    watchedDuration = duration;
                } else if (watchedDuration > 0) {
                    watchedDuration += duration;
                } else {
                    watchedType = ArticleStatistics.ArticleStatisticsType.ContinueReading;
                    watchedDuration = duration;
                }

                resetMovieStartWatchTime();
            }
        }
    }

    /*****End Statistics*****/

    /**
     * Binds a headline's title, source name and preview text to the playback description views.
     */
    static class DescriptionPresenter extends AbstractDetailsDescriptionPresenter {

        /**
         * Used only to read the window height for the layout changes below.
         */
        private Context context;

        public DescriptionPresenter(Context context) {
            this.context = context;
        }

        @Override
        protected void onBindDescription(ViewHolder viewHolder, Object item) {
            Headline movie = (Headline) item;

            viewHolder.getTitle().setText(movie.getTitle());
            viewHolder.getSubtitle().setText(movie.getSource().getName());
            viewHolder.getBody().setText(movie.getPreviewText());

            // Stretches the description container to the window height and aligns it to the
            // bottom.
            LinearLayout linearLayout = (LinearLayout) viewHolder.view;
            linearLayout.getLayoutParams().height = UIUtils.getWindowHeight(context);
            linearLayout.setGravity(Gravity.BOTTOM);
            linearLayout.requestLayout();

            ((android.widget.LinearLayout.LayoutParams) viewHolder.getTitle().getLayoutParams()).height = UIUtils.getWindowHeight(context);
            ((android.widget.LinearLayout.LayoutParams) viewHolder.getTitle().getLayoutParams()).weight = 1;
            // The title also gets the window height and weight 1 with bottom gravity, so its text
            // sits at the bottom of that space, just above the subtitle and body.
            viewHolder.getTitle().setGravity(Gravity.BOTTOM);
            viewHolder.getTitle().requestLayout();
        }
    }
}
