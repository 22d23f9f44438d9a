/*
 * Tracks how long each headline stays in the visible set and reports an impression when it leaves
 * that set. update takes the headlines now visible, with view data in matching order. It keeps the
 * start time of headlines already tracked, starts timing new ones, and ends every headline that
 * disappeared. end() closes out all tracked headlines. An impression is sent only when the
 * headline stayed longer than the qualification threshold. A listener must be set before any
 * headline ends, since it supplies the context and place.
 */
package com.torberel.news360app.controller.helper;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImpressionsTracker {

    /**
     * Minimum visible time; a headline must stay strictly longer than 50 ms to count.
     */
    private static long MIN_QUALIFICATION_TIME_MILLIS = 50L;

    public interface Listener {

        Context getContext ();

        N360Statistics.ArticlePlace getStatisticsPlace();
    }

    private class Data {

        Date start;

        N360Statistics.ArticleViewData viewData;

        Data(Date start, N360Statistics.ArticleViewData viewData) {
            this.start = start;
            this.viewData = viewData;
        }
    }

    private Listener listener;
    
    private Map<Long, Data> current = new HashMap<>();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void update(List<Headline> headlines, List<N360Statistics.ArticleViewData> viewData) {

        // Snapshot taken before clearing; whatever is still in it after the loop is a headline no
        // longer visible.
        Map<Long, Data> last = new HashMap<>(current);

        current.clear();

        for (int i = 0; i < headlines.size(); i ++) {

            Headline headline = headlines.get(i);
            // viewData is read by the same index as headlines, so it must be at least as long.
            N360Statistics.ArticleViewData newViewData = viewData.get(i);

            Long key = headline.getId();

            // A headline already tracked keeps its original start time and view data, and the new
            // view data is ignored; a repeated id within one list gets a fresh entry that replaces
            // the first.
            Data e = last.remove(key);
            if (e == null) {
                e = new Data(new Date(), newViewData);
            }

            current.put(key, e);
        }

        for (Map.Entry<Long, Data> entry : last.entrySet()) {
            end(entry.getKey(), entry.getValue());
        }
    }

    public void end () {
        update(new ArrayList<Headline>(), new ArrayList<N360Statistics.ArticleViewData>());
    }

    private void end (Long headlineId, Data data) {
        if (isQualified(data.start)) {
            getStatisticsDispatcher().impression(getPlace(), headlineId, data.start, data.viewData);
        }
    }

    private boolean isQualified (Date date) {
        // Example: a headline that started at time t is reported only if the current time is
        // greater than t + 50.
        return System.currentTimeMillis() >  date.getTime() + MIN_QUALIFICATION_TIME_MILLIS;
    }

    private N360Statistics getStatisticsDispatcher () {
        return N360StatisticsDispatcher.getProxy(listener.getContext());
    }

    private N360Statistics.ArticlePlace getPlace () {
        return listener.getStatisticsPlace();
    }
}
