package app.json;

import app.ui.util.PathUtils;

import java.util.HashMap;
import java.util.Map;

public class JsonObject {

    private Map<String, Object> values;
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

    public JsonArray putArray(String key) {
        JsonArray array = new JsonArray();
        this.put(key, array);
        return array;
    }

    public void clearLastArray() {
        this.lastArray = null;
    }

    public boolean isTrue(String path) {
        return this.getBoolean(path);
    }

    public JsonArray getLastArray() {
        return lastArray;
    }

    public Object getValue(String path) {
        return this.values.get(path);
    }

    public boolean getBoolean(String path) {
        return PathUtils.toBoolean(this.getString(path), false);
    }

    public JsonObject getObject(String path) {
        Object value = this.getValue(path);

        if (value instanceof JsonObject) {
            return (JsonObject)value;
        }

        return null;
    }

    public String getString(String path) {
        Object value = this.getValue(path);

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
