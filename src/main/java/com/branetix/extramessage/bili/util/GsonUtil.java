/*
 * Wraps Gson in an enum singleton for JSON conversion to and from strings, objects, lists, sets
 * and maps.
 */
package com.branetix.extramessage.bili.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public enum GsonUtil {

    INSTANCE;

    /**
     * The shared instance serves toString, toObject, toList and getGson. toSet and toHashMap build
     * a new Gson on each call.
     */
    private static final Gson gson = new Gson();

    public String toString(Object object) {
        return gson.toJson(object);
    }

    public <T> T toObject(String string, Class<T> cls) {
        return gson.fromJson(string, cls);
    }

    /**
     * The Type must carry the element type, because a Class alone loses the generic argument to
     * erasure.
     */
    public <T> ArrayList<T> toList(String string, Type type) {
        return gson.fromJson(string, type);
    }

    public <T> Set<T> toSet(String string, Type type) {
        return new Gson().fromJson(string, type);
    }

    public <K, V> HashMap<K, V> toHashMap(String string, Type type) {
        return new Gson().fromJson(string, type);
    }

    public Gson getGson() {
        return gson;
    }

}
