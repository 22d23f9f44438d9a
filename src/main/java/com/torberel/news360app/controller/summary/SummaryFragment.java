/*
 * Shows headlines as one horizontally scrolling row of summary cards and tracks how long and how
 * far each summary is read. updateDataSet builds the row and resets selection tracking. The
 * selection listener then moves the current card, updates the host's background and tells
 * SummaryPresenter which view holder is selected, while presenter callbacks drive left and right
 * paging, the full-story and web actions, and scroll progress. Read time builds up from a start
 * timestamp and is reported to ArticleStatistics when the card changes, the fragment is hidden or
 * it stops. The headlines, index, read set and focused view are kept across recreation through the
 * saved Bundle.
 */
package com.torberel.news360app.controller.summary;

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
import com.torberel.news360app.controller.fullstory.FullScreenListRowPresenter;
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

public class SummaryFragment extends RowsFragment implements SummaryPresenter.Listener{

    protected static final String HEADLINES_KEY = "HEADLINES_KEY";
    protected static final String CURRENT_HEADLINE_INDEX_KEY = "CURRENT_HEADLINE_INDEX_KEY";
    protected static final String GRID_ROW_INDEX_KEY = "GRID_ROW_INDEX_KEY";
    protected static final String READ_HEADLINES_KEY = "READ_HEADLINES_KEY";
    protected static final String FOCUSED_VIEW_ID = "FOCUSED_VIEW_ID";


    /**
     * Article ids that already had time counted; the first count for an article is typed Summary,
     * and a later fresh count is typed ContinueReading.
     */
    private Set<Long> readSummaries = new HashSet<Long>();


    /**
     * Can be set before the grid exists; the first selection event after updateDataSet moves the
     * grid to it.
     */
    private int currentHeadlineIndex;
    private int gridRowIndex;
    private ArrayList<Headline> headlines;
    private SummaryViewHolder currentViewHolder;

    private SummaryPresenter summaryPresenter;
    /**
     * Null until the first selection after each updateDataSet; scrollToPosition needs it.
     */
    private ListRowPresenter.ViewHolder rowViewHolder;
    /**
     * View id to refocus in onResume; defaults to list_view.
     */
    private int focusedViewId;

    public int getCurrentHeadlineIndex(){
        return currentHeadlineIndex;
    }
    public Headline getCurrentHeadline(){
        return currentViewHolder != null ? (Headline)currentViewHolder.getHeadline() : null;
    }

    public int getGridRowIndex(){
        return gridRowIndex;
    }

    public void setGridRowIndex(int gridRowIndex){
        this.gridRowIndex = gridRowIndex;
    }

    public ArrayList<Headline> getHeadlines(){
        return headlines;
    }

    public Set<Long> getReadSummaries(){
        return readSummaries;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        clearFocusState();
        summaryPresenter = new SummaryPresenter(getActivity());
        summaryPresenter.setListener(this);
        this.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowHolder, Row row) {
                // On the first selection after updateDataSet the grid may not sit at
                // currentHeadlineIndex, so it is moved there. Selections after that, or a first
                // selection already at that index, take the else branch.
                boolean isFirstSelect = rowViewHolder == null ? true : false;
                rowViewHolder = (ListRowPresenter.ViewHolder) rowHolder;
                HorizontalGridView gridView = rowViewHolder.getGridView();

                if(isFirstSelect && gridView.getSelectedPosition() != currentHeadlineIndex){
                    gridView.setSelectedPosition(currentHeadlineIndex);
                } else if(item != null) {

                    Headline currentHeadline = (Headline) item;

                    SummaryFragment.this.currentHeadlineIndex = gridView.getSelectedPosition();
                    StoryListener storyListener = getStoryListener();
                    if (storyListener != null) {
                        storyListener.updateBackground(currentHeadline.getImage());
                    }

                    SummaryViewHolder vh = (SummaryViewHolder) itemViewHolder;
                    // The old holder is unselected before the new one becomes current;
                    // resetResetStatistics then starts timing the new card.
                    summaryPresenter.onViewUnSelected(currentViewHolder);
                    currentViewHolder = vh;
                    summaryPresenter.onViewSelected(currentViewHolder);
                    resetReadStatistics();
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
    public void onStop(){
        super.onStop();
        // Stopping reports the pending read time, the same as hiding does.
        sendSummaryReadTime();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The fragment starts hidden in GlobalSearchActivity, so timing starts here only while it
        // is visible.
        if(isHidden() == false){
            resetSummaryStartReadTime();
            if(currentViewHolder != null) {
                summaryPresenter.restoreFocus(currentViewHolder, focusedViewId);
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Focus is saved and elapsed time is banked before pausing; onResume restarts the timer so
        // the paused interval is not counted.
        focusedViewId = getFocusedViewId();
        addCurrentSummaryReadTime();
    }

    protected int getFocusedViewId(){
        View view = getActivity().getCurrentFocus();
        return view != null ? view.getId() : R.id.list_view;
    }

    public void clearFocusState(){
        focusedViewId = R.id.list_view;
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        // Hiding reports and stops the timer; showing starts a new interval.
        if(hidden) {
            sendSummaryReadTime();
        } else {
            resetSummaryStartReadTime();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        ArrayList<Headline> headlines = getHeadlines();
        // State is saved only after data was set, and isRestoreStateValid rejects bundles missing
        // these keys.
        if(headlines != null){
            saveState(outState);
        }
    }

    protected void saveState(Bundle outState){
        outState.putParcelableArrayList(HEADLINES_KEY, getHeadlines());
        outState.putInt(CURRENT_HEADLINE_INDEX_KEY, getCurrentHeadlineIndex());
        outState.putInt(GRID_ROW_INDEX_KEY, getGridRowIndex());
        // The cast holds because readSummaries is a HashSet, which restoreState casts back.
        outState.putSerializable(READ_HEADLINES_KEY, (Serializable)getReadSummaries());
        outState.putInt(FOCUSED_VIEW_ID, focusedViewId);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);
        if(isRestoreStateValid(savedInstanceState)){
            restoreState(savedInstanceState);
        }
    }

    protected void restoreState(Bundle savedInstanceState){
        gridRowIndex = savedInstanceState.getInt(GRID_ROW_INDEX_KEY);
        ArrayList<Headline> headlines = savedInstanceState.getParcelableArrayList(HEADLINES_KEY);
        int currentHeadlineIndex = savedInstanceState.getInt(CURRENT_HEADLINE_INDEX_KEY);
        // updateDataSet clears readSummaries, so the saved set must be assigned after it.
        updateDataSet(headlines, currentHeadlineIndex);
        readSummaries = (HashSet<Long>)savedInstanceState.getSerializable(READ_HEADLINES_KEY);
        focusedViewId = savedInstanceState.getInt(FOCUSED_VIEW_ID);
    }

    protected boolean isRestoreStateValid(Bundle savedInstanceState){
        boolean result = false;
        // A null bundle, as on first creation, yields false.
        if(savedInstanceState != null){
           if(savedInstanceState.containsKey(HEADLINES_KEY) &&
                   savedInstanceState.containsKey(GRID_ROW_INDEX_KEY) &&
                   savedInstanceState.containsKey(CURRENT_HEADLINE_INDEX_KEY) &&
                   savedInstanceState.containsKey(READ_HEADLINES_KEY)){
               result = true;
           } else {
               result = false;
           }
        }
        return result;
    }

    public void updateDataSet(List<Headline> headlines, int currentHeadlineIndex) {
        this.headlines = new ArrayList<Headline>(headlines);
        this.currentHeadlineIndex = currentHeadlineIndex;
        readSummaries.clear();
        // Clearing the row holder makes the next selection count as the first one, so the grid
        // jumps to the new index.
        rowViewHolder = null;

        // A single ListRow with no header holds every headline as a card rendered by
        // summaryPresenter.
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new FullScreenListRowPresenter());
        ArrayObjectAdapter gridAdapter = new ArrayObjectAdapter(summaryPresenter);
        gridAdapter.addAll(0, headlines);
        rowsAdapter.add(new ListRow(null, gridAdapter));
        setAdapter(rowsAdapter);
    }

    @Override
    public void onOpenFullStoryPressed(Headline headline) {
        StoryListener storyListener = getStoryListener();
        if(storyListener != null) {
            List<Headline> headlines = replacingHeadlines(headline);
            storyListener.showFullStory(headline, headlines);
        }
    }

    /**
     * Returns a copy in which every entry with newHeadline's article id is replaced by it; with
     * ids [7, 9, 7] and a new headline with id 7, positions 0 and 2 are replaced.
     */
    private List<Headline> replacingHeadlines(Headline newHeadline){
        List<Headline> result = new ArrayList<Headline>(headlines);
        for(int i = 0; i < headlines.size(); i++){
            Headline headline = headlines.get(i);
            if(headline.getArticleId() == newHeadline.getArticleId()){
                result.set(i, newHeadline);
            }
        }
        return result;
    }

    @Override
    public void onOpenWebPressed(Headline headline) {
        openWebActivity(headline);
    }

    private void openWebActivity(Headline headline){
        Intent webIntent = new Intent(getActivity(), WebActivity.class);
        webIntent.putExtra("WEB_ACTIVITY_HEADLINE", (Parcelable) headline);
        startActivity(webIntent);
        N360StatisticsDispatcher.getProxy(getActivity()).webViewOpened();
    }

    @Override
    public void onRightPressed() {
        // Paging stops at the last card, as onLeftPressed does at the first; with one headline
        // neither direction moves.
        if(currentHeadlineIndex < headlines.size() - 1){
            scrollToHeadline(currentHeadlineIndex + 1);
        }
    }

    @Override
    public void onLeftPressed() {
        if(currentHeadlineIndex > 0){
            scrollToHeadline(currentHeadlineIndex - 1);
        }
    }

    @Override
    public void onViewScrolledVertically(float scrolledPart) {
        updateReadPercentage(scrolledPart);
    }

    private void updateReadPercentage(float scrolledPart) {
        // The fraction is clamped to [0, 1] and turned into a percentage, and only the highest
        // value is kept: 0.3 then 0.2 leaves 30, and 1.4 gives 100.
        float currentPercentage = Math.min(Math.max(0.0f, scrolledPart), 1.0f) * 100.0f;
        if(readPercentage < currentPercentage) {
            readPercentage = currentPercentage;
        }
    }

    /**
     * User paging scrolls smoothly and also sends an impression and a SWIPE open event.
     * updateSelectedRowPosition jumps without them and does nothing before the row holder exists
     * or for a negative position.
     */
    private void scrollToHeadline(int position){
        scrollToPosition(position, true);
        ApplicationManager.getInstance().sendImpressions(Collections.singletonList(headlines.get(position)));
        N360StatisticsDispatcher.getProxy(getActivity()).openArticle(N360Statistics.ArticleOpenEventPlace.SWIPE,  null);
    }

    public void updateSelectedRowPosition(int position) {
        if(rowViewHolder != null && position >= 0){
            scrollToPosition(position, false);
        }
    }

    private void scrollToPosition(int selectedPosition,  boolean isSmooth){
        // A running timer means the previous card's time is reported before the statistics reset;
        // after a hide or stop the timer is already 0.
        if(currentSummaryStartReadTime != 0) {
            sendSummaryReadTime();
        }
        resetReadStatistics();
        this.currentHeadlineIndex = selectedPosition;
        if(isSmooth){
            rowViewHolder.getGridView().setSelectedPositionSmooth(selectedPosition);
        } else {
            rowViewHolder.getGridView().setSelectedPosition(selectedPosition);
        }
    }

    private long currentSummaryStartReadTime;
    private long readDuration;
    private float readPercentage;
    /**
     * Set in addCurrentSummaryReadTime and sent with the duration in sendSummaryReadTime.
     */
    ArticleStatistics.ArticleStatisticsType readType;

    private void resetReadStatistics(){
        resetSummaryStartReadTime();
        readDuration = 0;
        readPercentage = 0;
    }

    protected void resetSummaryStartReadTime() {
        currentSummaryStartReadTime = System.currentTimeMillis();
    }

    protected void sendSummaryReadTime() {
        addCurrentSummaryReadTime();
        final long minimumReadTimeInMillis = 1000;
        // Only durations over 1000 ms are reported, so 800 ms is dropped; the duration and the
        // timer are cleared in either case.
        if(readDuration > minimumReadTimeInMillis && currentViewHolder != null) {
            Headline currentHeadline = getCurrentHeadline();
            ArticleStatistics.getInstance(getActivity()).addArticleReadingInfo(
                    readType,
                    currentHeadline,
                    readDuration,
                    readPercentage);
        }
        readDuration = 0;
        currentSummaryStartReadTime = 0;
    }

    private void addCurrentSummaryReadTime(){
        // Nothing is counted while the timer is stopped or no card is selected.
        if(currentSummaryStartReadTime == 0 || getCurrentHeadline() == null){
            return;
        }
        long duration = (System.currentTimeMillis() - currentSummaryStartReadTime);
        if(duration > 0) {
            Headline currentHeadline = getCurrentHeadline();
            // The first count sets Summary. More time added while readDuration is above 0
            // accumulates: a pause after 4 s and a stop 3 s after resuming report 7000 ms. Once
            // that has been sent, new time for the same article is typed ContinueReading.
            if(readSummaries.contains(currentHeadline.getArticleId()) == false) {
                readSummaries.add(currentHeadline.getArticleId());
                readType = ArticleStatistics.ArticleStatisticsType.Summary;
                this.readDuration = duration;
            } else if(readDuration > 0){
                this.readDuration += duration;
            } else {
                readType = ArticleStatistics.ArticleStatisticsType.ContinueReading;
                this.readDuration = duration;
            }
            // Restarting the timer stops the same interval from being counted twice.
            resetSummaryStartReadTime();
        }
    }

    private StoryListener getStoryListener() {
        // The host activity must implement StoryListener, or this cast throws ClassCastException.
        return (StoryListener)getActivity();
    }


}
