// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics for Android; the served AAR is empty).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders for the hit maps a Tracker sends, keyed by Measurement Protocol parameter names.
 */
public class HitBuilders {

    /**
     * Collects the parameters of one hit of the given type.
     */
    protected static class HitBuilder {

        private final Map<String, String> mParams = new HashMap<>();

        HitBuilder(String hitType) {
            mParams.put("&t", hitType);
        }

        /**
         * Callers outside this package can't set arbitrary parameters in this stub, because set is
         * package-private and returns nothing; the library's HitBuilder.set is public and returns
         * the builder for chaining.
         */
        void set(String key, String value) {
            mParams.put(key, value);
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }

    public static class EventBuilder extends HitBuilder {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            set("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            set("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            set("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            set("&ev", Long.toString(value));
            return this;
        }
    }

    public static class ExceptionBuilder extends HitBuilder {

        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            set("&exd", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            set("&exf", fatal ? "1" : "0");
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {

        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}
