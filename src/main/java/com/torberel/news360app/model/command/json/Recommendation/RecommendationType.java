/*
 * Picks the intro or explore segment of recommendation URLs.
 */
package com.torberel.news360app.model.command.json.Recommendation;

public enum RecommendationType {
    INTRO, EXPLORE
}
