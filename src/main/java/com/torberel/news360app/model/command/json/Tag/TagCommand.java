package com.torberel.news360app.model.command.json.Tag;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.model.entity.profile.theme.Tag;

/**
 * Loads one tag (topic, source or object) by its id from the v3 API; the subclass parses the
 * response into the tag.
 */
public abstract class TagCommand extends JSONV3Command {

    private final long id;
    private Tag tag;

    public TagCommand(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public Tag getTag() {
        return tag;
    }

    protected void setTag(Tag tag) {
        this.tag = tag;
    }
}
