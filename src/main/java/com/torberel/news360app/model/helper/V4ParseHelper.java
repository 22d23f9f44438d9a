/*
 * Themes are created by their type, then bindTheme fills the shared fields and, for sources, the
 * source flags, and links any soccer entity in both directions. Soccer leagues and teams may carry
 * a "tag" theme, which is parsed through theme() and linked back, and a team nests its league, so
 * one JSON object can yield a small graph of connected entities. Lists of themes and images skip
 * entries they cannot read instead of failing, while required fields inside the kept entries still
 * mark the helper failed. Image reads also add https to scheme-relative urls and sort face
 * rectangles by area.
 */
package com.torberel.news360app.model.helper;

import android.graphics.Color;

import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.profile.theme.Category;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.profile.theme.Topic;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerSport;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.tools.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the entities of the v4 API (and, through V5ParseHelper, of v5): themes, editions, images
 * and the soccer entities themes carry.
 */
public class V4ParseHelper extends ParseHelper {

    /**
     * The themes of an array; entries that are not themes of a known type are skipped. The list
     * is a mutable ArrayList, empty when the array is missing.
     */
    public List<Theme> themes(JSONObject json, String key, boolean required) {
        List<Theme> result = new ArrayList<>();
        // The required flag applies only to the array itself; unreadable entries are dropped
        // without marking an error.
        JSONArray array = array(json, key, required);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for entries that are not objects, which theme() passes
                // back as null and the loop skips.
                Theme theme = theme(array.optJSONObject(i));
                if (theme != null) {
                    result.add(theme);
                }
            }
        }
        return result;
    }

    /**
     * A theme by its "type"; null for a missing object or an unknown type.
     */
    public Theme theme(JSONObject json) {
        if (json == null) {
            return null;
        }

        Theme result;
        // Read as optional, so an unknown or missing type drops the entry quietly instead of
        // failing the helper.
        String type = string(json, "type", false);
        if ("topic".equals(type)) {
            result = new Topic();
        } else if ("source".equals(type)) {
            result = new Source();
        } else if ("object".equals(type)) {
            result = new com.torberel.news360app.model.entity.profile.theme.Object();
        } else if ("category".equals(type)) {
            result = new Category();
        } else if ("geo".equals(type)) {
            result = new GeoCategory();
        } else if ("home".equals(type)) {
            result = new Home();
        } else {
            return null;
        }

        bindTheme(result, json);
        return result;
    }

    /**
     * Protected so V5ParseHelper can bind a Source whose type is absent; id and name are required,
     * everything else is optional.
     */
    protected void bindTheme(Theme theme, JSONObject json) {
        theme.setId(longValue(json, "id", true));
        theme.setName(string(json, "name", true));
        theme.setCaption(string(json, "caption", false));
        theme.setImages(images(json, "images", false));
        theme.setTrackingCode(string(json, "tracking_code", false));

        // Only sources carry these flags; missing ones read as false.
        if (theme instanceof Source) {
            Source source = (Source) theme;
            source.setFeatured(bool(json, "featured", false));
            source.setFullTextAllowed(bool(json, "full_text_allowed", false));
            source.setShowFullText(bool(json, "show_full_text", false));
        }

        // When a league or team also linked its own "tag" theme in connect(), this later call
        // replaces the entity's connected theme with the enclosing one, while the tag theme still
        // points at the entity.
        SoccerEntity soccerEntity = soccerEntity(dictionary(json, "soccer", false));
        if (soccerEntity != null) {
            theme.setSoccerEntity(soccerEntity);
            soccerEntity.setConnectedTheme(theme);
        }
    }

    public Edition edition(JSONObject json, String key, boolean required) {
        // A missing edition object gives null, and marks the helper failed only when required is
        // true.
        JSONObject editionJson = dictionary(json, key, required);
        if (editionJson == null) {
            return null;
        }

        Edition result = new Edition();
        result.setId(longValue(editionJson, "id", true));
        result.setName(string(editionJson, "name", true));
        result.setImages(images(editionJson, "images", false));
        return result;
    }

    /**
     * The images of an array; entries without a url are skipped. Empty when the array is missing.
     */
    public List<Image> images(JSONObject json, String key, boolean required) {
        List<Image> result = new ArrayList<>();
        JSONArray array = array(json, key, required);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Image image = image(array.optJSONObject(i));
                if (image != null) {
                    result.add(image);
                }
            }
        }
        return result;
    }

    /**
     * An image object; null when it is missing or has no url.
     */
    public Image image(JSONObject json) {
        // The url is read directly instead of through the helper, so an image without one is
        // dropped without marking an error.
        String url = json != null ? json.optString("url", null) : null;
        if (url == null || url.isEmpty()) {
            return null;
        }

        Image result = new Image();
        result.setUrl(fixImageSchemeIfNeeded(url));
        result.setWidth(integer(json, "width", false));
        result.setHeight(integer(json, "height", false));
        // Any type other than "logo", including none, is a photo.
        result.setType("logo".equals(string(json, "type", false)) ? Image.Type.LOGO : Image.Type.PHOTO);
        result.setBackground(color(string(json, "background", false)));
        result.setFaces(parseSortedFaces(json));
        return result;
    }

    /**
     * "#RRGGBB" or "#AARRGGBB"; 0 (no colour) when missing or malformed.
     */
    private int color(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // Color.parseColor also accepts the colour names it knows, such as "red"; anything it
            // rejects throws IllegalArgumentException and becomes 0.
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * The "faces" of an image, each {left, top, right, bottom} as fractions of the image, largest
     * first (the first face anchors the crop).
     */
    public List<RectF> parseSortedFaces(JSONObject json) {
        List<RectF> result = new ArrayList<>();
        JSONArray array = json != null ? json.optJSONArray("faces") : null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject face = array.optJSONObject(i);
                if (face != null) {
                    result.add(new RectF((float) face.optDouble("left"), (float) face.optDouble("top"),
                            (float) face.optDouble("right"), (float) face.optDouble("bottom")));
                }
            }
        }
        sortFaces(result);
        return result;
    }

    /**
     * Descending by area, e.g. a 0.5 by 0.4 face (0.2) comes before a 0.2 by 0.2 face (0.04).
     * Collections.sort is stable, so faces of equal area keep their JSON order. Package-private so
     * V3ParseHelper shares the same ordering.
     */
    static void sortFaces(List<? extends android.graphics.RectF> faces) {
        Collections.sort(faces, new Comparator<android.graphics.RectF>() {
            @Override
            public int compare(android.graphics.RectF first, android.graphics.RectF second) {
                return Float.compare(second.width() * second.height(), first.width() * first.height());
            }
        });
    }

    /**
     * Scheme-relative urls ("//host/path") get https.
     */
    public static String fixImageSchemeIfNeeded(String url) {
        if (url != null && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }

    /**
     * The soccer entity of a theme by its "type" (sport, league, team); null otherwise.
     */
    public SoccerEntity soccerEntity(JSONObject json) {
        if (json == null) {
            return null;
        }

        // The type is required here, so a soccer object without one marks the helper failed and
        // gives null.
        String type = string(json, "type", true);
        if ("sport".equals(type)) {
            // A sport carries no id, name, image or tag; only its type is taken from the JSON.
            return new SoccerSport();
        } else if ("league".equals(type)) {
            return soccerLeague(json);
        } else if ("team".equals(type)) {
            return soccerTeam(json);
        }
        return null;
    }

    public SoccerLeague soccerLeague(JSONObject json) {
        if (json == null) {
            return null;
        }

        SoccerLeague result = new SoccerLeague();
        result.setId(string(json, "id", true));
        result.setName(string(json, "name", true));
        result.setImage(image(dictionary(json, "image", false)));
        connect(result, json);
        return result;
    }

    public SoccerTeam soccerTeam(JSONObject json) {
        if (json == null) {
            return null;
        }

        SoccerTeam result = new SoccerTeam();
        result.setId(string(json, "id", true));
        result.setName(string(json, "name", true));
        result.setImage(image(dictionary(json, "image", false)));
        // A nested league is optional and is parsed with its own tag link.
        result.setLeague(soccerLeague(dictionary(json, "league", false)));
        connect(result, json);
        return result;
    }

    public SoccerMatch soccerMatch(JSONObject json) {
        if (json == null) {
            return null;
        }

        SoccerMatch result = new SoccerMatch();
        result.setEventId(string(json, "event_id", true));
        result.setStartDate(isoDate(json, "start_date", true));
        result.setEndDate(isoDate(json, "end_date", false));
        // A missing team is flagged by dictionary, and soccerTeam then returns null, so the match
        // is still built but the helper reports the error.
        result.setHomeTeam(soccerTeam(dictionary(json, "home_team", true)));
        result.setAwayTeam(soccerTeam(dictionary(json, "away_team", true)));
        result.setLeague(soccerLeague(dictionary(json, "league", false)));
        result.setHomeScore(integer(json, "home_score", false));
        result.setAwayScore(integer(json, "away_score", false));
        result.setTrackingCode(string(json, "tracking_code", false));
        return result;
    }

    /**
     * A league or team may name its feed theme as "tag"; both then point at each other.
     */
    private void connect(SoccerEntity entity, JSONObject json) {
        // Tag themes go through theme(), so an unknown type gives no link. The tag theme's soccer
        // entity is set to this entity, replacing any it got from its own "soccer" object inside
        // bindTheme.
        Theme theme = theme(dictionary(json, "tag", false));
        if (theme != null) {
            theme.setSoccerEntity(entity);
            entity.setConnectedTheme(theme);
        }
    }
}
