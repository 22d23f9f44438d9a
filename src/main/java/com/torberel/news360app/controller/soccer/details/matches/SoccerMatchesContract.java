/*
 * Pairs a matches list view that exposes its SoccerMatchesAdapter with a presenter that receives
 * the matches holder or a load error.
 */
package com.torberel.news360app.controller.soccer.details.matches;

import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.model.holder.soccer.SoccerMatchesHolder;

public interface SoccerMatchesContract {

    interface View extends CollectionContract.View<Presenter> {

        SoccerMatchesAdapter getAdapter();
    }

    interface Presenter extends CollectionContract.Presenter {

        void setMatchesHolder(SoccerMatchesHolder matchesHolder, Exception error);
    }
}
