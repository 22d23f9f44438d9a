/*
 * Loads soccer leagues through a SoccerLeaguesHolder when the view is created and refreshes once
 * loading ends, whether it succeeded or failed. Refreshes act only while the profile list is
 * visible, choosing between the loader, the theme list and an error from the holder state and the
 * shared profile. Paging is switched off.
 */
package com.torberel.news360app.controller.soccer.profile;

import com.torberel.news360app.controller.CollectionPresenter;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.holder.soccer.SoccerLeaguesHolder;
import com.torberel.news360app.network.loader.Loader;

public class SoccerProfilePresenter<T extends SoccerProfileContract.View> extends CollectionPresenter<T> implements SoccerProfileContract.Presenter{

    private SoccerLeaguesHolder holder = new SoccerLeaguesHolder();

    public SoccerProfilePresenter(T view){
        super(view);
    }

    @Override
    public void start() {}

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        load();
    }


    @Override
    public void destroy(){
        super.destroy();

        if(holder != null){
            holder.destroy();
            // After destroy the holder is null, which updateViewsVisibilityState treats like a
            // load still in progress.
            holder = null;
        }
    }

    @Override
    public void load() {
        holder.loadLeagues(new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception exception) {
                // Data and exception are ignored here; the result is read later from the holder.
                SoccerProfilePresenter.this.refreshIfNeeded();
            }
        });
    }

    @Override
    public void refreshIfNeeded() {
        if(collectionView.isSoccerProfileVisible()){
            updateViewsVisibilityState();
        }
    }

    @Override
    public void updateViewsVisibilityState(){
        Profile profile = getProfile();

        // Null or loading holder shows the loader; a present profile shows its themes; a missing
        // profile prepares the error view, then shows an error.
        if(holder == null || holder.isLoading()){
            showLoader();
        } else if(profile != null) {
            setThemes(profile);
            showCollection();
        }else {
            collectionView.willShowSoccerProfileError();
            showError(new Exception("Profile is empty"));
        }
    }

    private void setThemes(Profile profile){
        SoccerProfileAdapter adapter = collectionView.getSoccerProfileAdapter();
        // No adapter is returned in search mode, so the themes are not set then.
        if(adapter != null){
            adapter.setThemes(holder.getResult(), profile.getThemes());
        }
    }

    public ProfileHolder getProfileHolder(){
        return GApp.getProfileHolder(GApp.instance.getApplicationContext());
    }

    public Profile getProfile(){
        return getProfileHolder().getProfile();
    }

    @Override
    protected boolean canLoadNextPage() {
        return false;
    }

    @Override
    protected void loadNextPage() {}


}
