package com.torberel.news360app.model.holder;

import com.torberel.news360app.model.command.json.Recommendation.PersonalizedRecommendationCommand;
import com.torberel.news360app.model.entity.attributes.RecommendationThemeAttributes;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Personalized theme recommendations for the intro and the explore screen, loaded page by page:
 * each page is asked for with the themes already shown, so the server answers with new ones.
 */
public class PersonalizedRecommendationHolder extends Holder {

    /**
     * Themes asked for per page.
     */
    private static final int PAGE_SIZE = 24;

    /**
     * Screen the recommendations are for; sent as the query type.
     */
    public enum Type {
        INTRO, EXPLORE, AP
    }

    /**
     * Social network a theme was recommended from.
     */
    public enum Network {
        None, Facebook, Google, Twitter, Evernote
    }

    public interface OnRecommendationLoadCallback {
        void onRecommendationLoaded(Exception error);
    }

    private final Type type;
    private final List<Theme> result = new ArrayList<Theme>();
    private final Map<Theme, RecommendationThemeAttributes> attributes = new HashMap<Theme, RecommendationThemeAttributes>();
    private boolean nextPageAvailable;

    public PersonalizedRecommendationHolder(Type type) {
        this.type = type;
        reinitializeLoader();
    }

    /**
     * Loads the next page of recommendations for the given selected themes and appends it to the
     * result. A call while a page is loading is ignored.
     */
    public void loadRecommendations(List<Theme> selected, final OnRecommendationLoadCallback callback) {
        if (isLoading() || getLoader() == null) {
            return;
        }
        final PersonalizedRecommendationCommand command = new PersonalizedRecommendationCommand(type, null,
                new ArrayList<Theme>(result), selected, null, PAGE_SIZE);
        getLoader().post(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                if (error == null) {
                    List<Theme> themes = command.getResult();
                    int added = 0;
                    for (Theme theme : themes) {
                        if (!result.contains(theme)) {
                            result.add(theme);
                            added++;
                        }
                        RecommendationThemeAttributes themeAttributes = command.getAttributes().get(theme);
                        if (themeAttributes != null) {
                            attributes.put(theme, themeAttributes);
                        }
                    }
                    // A short page, or one with nothing new, is the last one.
                    nextPageAvailable = themes.size() >= PAGE_SIZE && added > 0;
                }
                if (callback != null) {
                    callback.onRecommendationLoaded(error);
                }
            }
        });
    }

    public boolean isLoading() {
        return getLoader() != null && getLoader().getRequestCount() > 0;
    }

    public boolean isNextPageAvailable() {
        return nextPageAvailable;
    }

    public List<Theme> getResult() {
        return result;
    }

    /**
     * The network the theme was recommended from, or null for a theme this holder did not load.
     */
    public Network getThemeNetwork(Theme theme) {
        RecommendationThemeAttributes themeAttributes = attributes.get(theme);
        return themeAttributes != null ? themeAttributes.getNetwork() : null;
    }
}
