package com.embarcadero.javaandroid;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Stands in for the DataSnap Java client library's TJSONArray, over Gson. Only the members the
 * app calls. toString() gives the array as JSON text.
 */
public class TJSONArray {

    final JsonArray arr;

    public TJSONArray() {
        this(new JsonArray());
    }

    TJSONArray(JsonArray arr) {
        this.arr = arr;
    }

    public static TJSONArray Parse(String json) {
        return new TJSONArray(JsonParser.parseString(json).getAsJsonArray());
    }

    public long size() {
        return arr.size();
    }

    /** The object at this position; null when it is not an object. */
    public TJSONObject getAsJsonObject(int index) {
        JsonElement e = arr.get(index);
        return e.isJsonObject() ? new TJSONObject(e.getAsJsonObject()) : null;
    }

    /** Appends a value: a String, a number, a Boolean, a TJSONObject or a TJSONArray. */
    public TJSONArray add(Object value) {
        arr.add(TJSONObject.toJson(value));
        return this;
    }

    @Override
    public String toString() {
        return arr.toString();
    }
}
