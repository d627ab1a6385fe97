/*
 * Holds named values in a hash map and remembers the most recent array stored, so JsonParser can
 * append values to that array until the array closes. Typed getters return null or false when a
 * key is missing or holds a different type. String reads go through PathUtils.normalize.
 */
package app.json;

import app.ui.util.PathUtils;

import java.util.HashMap;
import java.util.Map;

public class JsonObject {

    private Map<String, Object> values;
    /**
     * Non-null only while the latest put stored an array and clearLastArray has not been called
     * since.
     */
    private JsonArray lastArray;

    {
        this.values = new HashMap<>();
    }

    public void put(String key, Object value) {
        values.put(key, value);

        if (value instanceof JsonArray) {
            this.lastArray = (JsonArray)value;
        }
        else {
            this.lastArray = null;
        }
    }

    /**
     * Stores a new empty array under the key and makes it the last array, so the parser's later
     * values land in it.
     */
    public JsonArray putArray(String key) {
        JsonArray array = new JsonArray();
        this.put(key, array);
        return array;
    }

    public void clearLastArray() {
        this.lastArray = null;
    }

    public boolean isTrue(String key) {
        return this.getBoolean(key);
    }

    public JsonArray getLastArray() {
        return lastArray;
    }

    public Object getValue(String key) {
        return this.values.get(key);
    }

    public boolean getBoolean(String key) {
        return PathUtils.toBoolean(this.getString(key), false);
    }

    public JsonObject getObject(String key) {
        Object value = this.getValue(key);

        if (value instanceof JsonObject) {
            return (JsonObject)value;
        }

        return null;
    }

    public String getString(String key) {
        Object value = this.getValue(key);

        if (value instanceof String) {
            return PathUtils.normalize((String)value);
        }

        return null;
    }

    public boolean hasLastArray() {
        return this.lastArray != null;
    }
}

/* EOF */
