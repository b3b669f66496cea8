/*
 * Process-wide static key/value map that channels use to share listeners, request timestamps and
 * one-time run flags; entries stay until delKey removes them.
 */
package com.games.gp.sdks.ad.channel;

import java.util.HashMap;

public class Redis {
    private static HashMap<String, Object> cache = new HashMap<>();

    public static void delKey(String key){
        cache.remove(key);
    }

    public static Object getKey(String key){
        // Returns null both for an absent key and for a key stored with a null value.
        if(!cache.containsKey(key)) return null;
        return cache.get(key);
    }

    public static void setKey(String key, Object object){
        cache.put(key, object);
    }
}
