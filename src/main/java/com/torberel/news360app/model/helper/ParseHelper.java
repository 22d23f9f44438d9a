/*
 * Each typed read first goes through value(), which treats an absent key, a JSON null, a null
 * object or a null key alike as missing, then checks the type and routes every failure into
 * missing(). The error flag is only ever set, never cleared, so one helper collects the outcome of
 * every read made through it, and a separate verdict needs a fresh instance.
 */
package com.torberel.news360app.model.helper;

import com.torberel.news360app.tools.DeveloperLog;

import java.util.Date;

import org.apache.xerces.jaxp.datatype.DatatypeFactoryImpl;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Typed reads from server JSON shared by the V3, V4 and V5 helpers. A read of a missing, null or
 * mistyped value gives null (or 0/false) and, when the value is required, marks the helper as
 * failed; hasError() tells a command whether to reject the whole response.
 */
public abstract class ParseHelper {

    private static final String TAG = "ParseHelper";

    /**
     * Sticky: set by the first required read that fails and never reset.
     */
    private boolean error;

    public boolean hasError() {
        return error;
    }

    /**
     * Optional reads that fail are silent; only required ones set the flag and log the key.
     */
    protected void missing(String key, boolean required) {
        if (required) {
            error = true;
            DeveloperLog.d(TAG, "missing or invalid required value: " + key);
        }
    }

    private Object value(JSONObject json, String key, boolean required) {
        Object value = json != null && key != null ? json.opt(key) : null;
        if (value == null || value == JSONObject.NULL) {
            missing(key, required);
            return null;
        }
        return value;
    }

    public JSONArray array(JSONObject json, String key, boolean required) {
        Object value = value(json, key, required);
        if (value != null && !(value instanceof JSONArray)) {
            missing(key, required);
            return null;
        }
        return (JSONArray) value;
    }

    public JSONObject dictionary(JSONObject json, String key, boolean required) {
        Object value = value(json, key, required);
        if (value != null && !(value instanceof JSONObject)) {
            missing(key, required);
            return null;
        }
        return (JSONObject) value;
    }

    /**
     * Any non-null value is accepted and turned into text, so a number 5 reads as "5" and a nested
     * object as its JSON text; a string read never fails because of the value's type.
     */
    public String string(JSONObject json, String key, boolean required) {
        Object value = value(json, key, required);
        return value != null ? value.toString() : null;
    }

    /**
     * Accepts JSON numbers and numeric strings, so "12.5" reads as 12.5; a string that does not
     * parse, or any other type, counts as missing.
     */
    private Number number(JSONObject json, String key, boolean required) {
        Object value = value(json, key, required);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                // falls through to the error below
            }
        }
        if (value != null) {
            missing(key, required);
        }
        return null;
    }

    /**
     * intValue truncates toward zero, so 12.9 or "12.9" gives 12; a missing value gives 0, the
     * same as a real 0.
     */
    public int integer(JSONObject json, String key, boolean required) {
        Number value = number(json, key, required);
        return value != null ? value.intValue() : 0;
    }

    public long longValue(JSONObject json, String key, boolean required) {
        Number value = number(json, key, required);
        return value != null ? value.longValue() : 0L;
    }

    public double doubleValue(JSONObject json, String key, boolean required) {
        Number value = number(json, key, required);
        return value != null ? value.doubleValue() : 0d;
    }

    public boolean bool(JSONObject json, String key, boolean required) {
        Object value = value(json, key, required);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
            // read as false without marking the helper failed.
            return Boolean.parseBoolean((String) value);
        }
        if (value != null) {
            missing(key, required);
        }
        return false;
    }

    /**
     * An ISO-8601 date-time, e.g. "2024-05-01T18:30:00Z" or with an offset and fractions.
     */
    public Date isoDate(JSONObject json, String key, boolean required) {
        String value = string(json, key, required);
        if (value == null) {
            return null;
        }
        try {
            // Any exception from parsing or conversion is reported like a missing value, and null
            // is returned.
            return new DatatypeFactoryImpl().newXMLGregorianCalendar(value).toGregorianCalendar().getTime();
        } catch (Exception e) {
            missing(key, required);
            return null;
        }
    }
}
