package com.embarcadero.javaandroid;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Stands in for the DataSnap Java client library's TJSONObject, over Gson. Only the members the
 * app calls. toString() gives the object as JSON text.
 */
public class TJSONObject {

    final JsonObject obj;

    public TJSONObject() {
        this(new JsonObject());
    }

    TJSONObject(JsonObject obj) {
        this.obj = obj;
    }

    public static TJSONObject Parse(String json) {
        return new TJSONObject(JsonParser.parseString(json).getAsJsonObject());
    }

    /** Adds (or replaces) a pair; the value may be a String, a number, a Boolean, a TJSONObject or a TJSONArray. */
    public TJSONObject addPairs(String name, Object value) {
        obj.add(name, toJson(value));
        return this;
    }

    public boolean has(String name) {
        return obj.has(name);
    }

    /** The value as text; null when the pair is missing or null. */
    public String getString(String name) {
        JsonElement e = obj.get(name);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The value as a number; null when the pair is missing or null. */
    public Integer getInt(String name) {
        JsonElement e = obj.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    /** The value as a number; null when the pair is missing or null. */
    public Double getDouble(String name) {
        JsonElement e = obj.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsDouble();
    }

    /** The array under this name; null when the pair is missing or is not an array. */
    public TJSONArray getJSONArray(String name) {
        JsonElement e = obj.get(name);
        return e != null && e.isJsonArray() ? new TJSONArray(e.getAsJsonArray()) : null;
    }

    @Override
    public String toString() {
        return obj.toString();
    }

    static JsonElement toJson(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof TJSONObject) return ((TJSONObject) value).obj;
        if (value instanceof TJSONArray) return ((TJSONArray) value).arr;
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        return new JsonPrimitive(value.toString());
    }
}
