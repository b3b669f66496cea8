// Stand-in for Google Analytics HitBuilders (not served here): builds the hit parameter maps a Tracker sends.
package com.google.android.gms.analytics;

import android.net.Uri;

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
        private static final String[][] CAMPAIGN_PARAMS = {{"utm_source", "&cs"}, {"utm_medium", "&cm"},
                {"utm_campaign", "&cn"}, {"utm_term", "&ck"}, {"utm_content", "&cc"}};

        private final Map<String, String> mParams = new HashMap<>();

        public ScreenViewBuilder() {
            mParams.put("&t", "screenview");
        }

        /** Takes the utm_ parameters of the url's query (a bare "utm_source=..&.." is read as the query). */
        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            if (url == null) {
                return this;
            }
            Uri uri = Uri.parse(url.contains("?") ? url : "?" + url);
            // Only the five utm_ keys are read in this stub, while Google Analytics also takes ad
            // click ids such as gclid from the url.
            for (String[] param : CAMPAIGN_PARAMS) {
                String value = uri.getQueryParameter(param[0]);
                if (value != null) {
                    mParams.put(param[1], value);
                }
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }
}
