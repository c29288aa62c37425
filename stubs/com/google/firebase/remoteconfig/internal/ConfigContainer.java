// Stand-in for Firebase remote config's values container (not served here): holds the values as a JSONObject.
package com.google.firebase.remoteconfig.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigContainer {
    public final JSONObject configs;

    private ConfigContainer(JSONObject values) {
        configs = values;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /** The values. */
        public JSONObject configs = new JSONObject();

        /** The container of the values; copies them. */
        public ConfigContainer build() throws JSONException {
            return new ConfigContainer(new JSONObject(configs.toString()));
        }
    }
}
