// Stand-in for Google Analytics HitBuilders (not served here): builds the hit parameter maps a Tracker sends.
package com.google.android.gms.analytics;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> mParams = new HashMap<>();

        public EventBuilder() {
            mParams.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            mParams.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mParams.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> mParams = new HashMap<>();

        public ScreenViewBuilder() {
            mParams.put("&t", "screenview");
        }

        /**
         * Takes utm_source, utm_medium, utm_campaign, utm_term and utm_content from the url's query
         * (a bare "utm_source=..&.." query string is read as the query itself).
         */
        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            if (url == null) {
                return this;
            }
            String query = url;
            int hash = query.indexOf('#');
            if (hash >= 0) {
                query = query.substring(0, hash);
            }
            int question = query.indexOf('?');
            if (question >= 0) {
                query = query.substring(question + 1);
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = decode(pair.substring(0, eq));
                String value = decode(pair.substring(eq + 1));
                String hitKey = campaignKey(key);
                if (hitKey != null) {
                    mParams.put(hitKey, value);
                }
            }
            return this;
        }

        private static String campaignKey(String utmName) {
            switch (utmName) {
                case "utm_source":
                    return "&cs";
                case "utm_medium":
                    return "&cm";
                case "utm_campaign":
                    return "&cn";
                case "utm_term":
                    return "&ck";
                case "utm_content":
                    return "&cc";
                default:
                    return null;
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
            } catch (Exception e) {
                return s;
            }
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }
}
