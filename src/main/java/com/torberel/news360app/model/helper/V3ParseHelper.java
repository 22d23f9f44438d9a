/*
 * Tags, editions and face rectangles are read through the shared ParseHelper reads, so a missing
 * "Id" or "Name" marks the helper failed while still returning an entity with a zero id or a null
 * name. Faces reuse the v4 ordering, so both API versions pick the same first face.
 */
package com.torberel.news360app.model.helper;


import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.profile.theme.Object;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Topic;
import com.torberel.news360app.tools.RectF;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the entities of the old v3 API, whose fields are capitalised ("Id", "Name"), and the tag
 * links in article text ("http://topic123/").
 */
public class V3ParseHelper extends ParseHelper {

    private static final String SOURCE_LINK = "http://source";
    private static final String OBJECT_LINK = "http://object";
    private static final String TOPIC_LINK = "http://topic";

    /**
     * Object, Source and Topic are all filled by bindTag, which reads the same two required
     * fields.
     */
    public Object object(JSONObject json) {
        Object result = new Object();
        bindTag(result, json);
        return result;
    }

    public Source source(JSONObject json) {
        Source result = new Source();
        bindTag(result, json);
        return result;
    }

    public Topic topic(JSONObject json) {
        Topic result = new Topic();
        bindTag(result, json);
        return result;
    }

    private void bindTag(Tag tag, JSONObject json) {
        tag.setId(longValue(json, "Id", true));
        tag.setName(string(json, "Name", true));
    }

    public Edition edition(JSONObject json) {
        Edition result = new Edition();
        result.setId(longValue(json, "Id", true));
        result.setName(string(json, "Name", true));
        return result;
    }

    /**
     * The tag a pseudo link names, e.g. "http://source42/" gives Source 42; null for any other
     * link or an id that is not a positive number.
     */
    public Tag tagFromLink(String href) {
        if (href == null) {
            return null;
        }

        Tag tag;
        String prefix;
        // Only the prefix decides the tag type; whatever follows it must be the numeric id.
        if (href.startsWith(SOURCE_LINK)) {
            tag = new Source();
            prefix = SOURCE_LINK;
        } else if (href.startsWith(OBJECT_LINK)) {
            tag = new Object();
            prefix = OBJECT_LINK;
        } else if (href.startsWith(TOPIC_LINK)) {
            tag = new Topic();
            prefix = TOPIC_LINK;
        } else {
            return null;
        }

        String id = href.substring(prefix.length());
        if (id.endsWith("/")) {
            id = id.substring(0, id.length() - 1);
        }
        try {
            tag.setId(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
        return tag.getId() > 0 ? tag : null;
    }

    /**
     * The "Faces" of an image, each {Left, Top, Right, Bottom} as fractions of the image, largest
     * first.
     */
    public List<RectF> parseSortedFaces(JSONObject json) {
        List<RectF> result = new ArrayList<>();
        // A missing or non-array "Faces" gives an empty list; entries that are not objects are
        // skipped.
        JSONArray array = json != null ? json.optJSONArray("Faces") : null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject face = array.optJSONObject(i);
                if (face != null) {
                    result.add(new RectF((float) face.optDouble("Left"), (float) face.optDouble("Top"),
                            (float) face.optDouble("Right"), (float) face.optDouble("Bottom")));
                }
            }
        }
        // Passing these rects to sortFaces requires this RectF type to extend
        // android.graphics.RectF.
        V4ParseHelper.sortFaces(result);
        return result;
    }
}
