/*
 * Supplies a bidding token as a JSON object.
 */
package by.pellevan.med.plugins;

import com.google.gson.JsonObject;

public interface RtbToken {
    JsonObject getJsonToken();

    /**
     * Builds a one-property object once; getJsonToken returns that same instance each time, so
     * changes a caller makes persist.
     */
    class Single implements RtbToken {
        private final JsonObject _token = new JsonObject();

        public Single(String key, String value) {
            _token.addProperty(key, value);
        }

        @Override
        public JsonObject getJsonToken() {
            return _token;
        }
    }
}
