package com.games.gp.sdks.ad.util;

import org.json.JSONObject;

/**
 * Reads a value without throwing: a missing key or a bad value gives the default, a numeric
 * string reads as a number and a number as a string.
 */
public class JsonUtils {
    public static int GetInt(JSONObject json, String key, int defaultValue) {
        try {
            Object value = json.get(key);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            return (int) Double.parseDouble(value.toString().trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float GetFloat(JSONObject json, String key, float defaultValue) {
        try {
            Object value = json.get(key);
            if (value instanceof Number) {
                return ((Number) value).floatValue();
            }
            return Float.parseFloat(value.toString().trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String GetString(JSONObject json, String key, String defaultValue) {
        try {
            if (json.isNull(key)) {
                return defaultValue;
            }
            return json.get(key).toString();
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
