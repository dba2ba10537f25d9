/*
 * Converts Parse objects to and from plain JSON. The read methods build a new object of the given
 * class through ParseObject.create and copy every key into it. write collects the objectId and the
 * simple columns into a JSONObject. Bank and Games use these methods to pass rows around as
 * strings.
 */
package com.weltatra.app.model;

import com.parse.ParseObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The plain JSON form in which models travel between screens: the objectId and every string,
 * number and boolean column. Input that is missing or does not parse reads as null.
 */
final class ModelJson {

    private ModelJson() {

    }

    /**
     * Parse errors and any IllegalArgumentException raised while the values are copied both become
     * null, so callers must check the result.
     */
    static <T extends ParseObject> T read(Class<T> type, String json) {
        try {
            return json == null ? null : read(type, new JSONObject(json));
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * One bad element makes the whole list null rather than being skipped, because getJSONObject
     * throws for an element that is not an object. Example: "[{},1]" gives null, while "[]" gives
     * an empty list.
     */
    static <T extends ParseObject> List<T> readList(Class<T> type, String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            List<T> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(read(type, array.getJSONObject(i)));
            }
            return list;
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * objectId is set through setObjectId instead of being put as a column, so the object keeps
     * its identity. Nested objects and arrays are put as the JSONObject or JSONArray values they
     * parse to.
     */
    private static <T extends ParseObject> T read(Class<T> type, JSONObject json) throws JSONException {
        T object = ParseObject.create(type);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if ("objectId".equals(key)) {
                object.setObjectId(json.getString(key));
            } else {
                object.put(key, json.get(key));
            }
        }
        return object;
    }

    /**
     * Files, pointers, dates, lists and nested objects are dropped, so read(write(x)) keeps only
     * the simple columns. An object with no objectId simply lacks that key.
     */
    static JSONObject write(ParseObject object) {
        Map<String, Object> values = new HashMap<>();
        if (object.getObjectId() != null) {
            values.put("objectId", object.getObjectId());
        }
        for (String key : object.keySet()) {
            Object value = object.get(key);
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                values.put(key, value);
            }
        }
        return new JSONObject(values);
    }
}
