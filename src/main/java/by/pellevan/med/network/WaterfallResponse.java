/*
 * Holds the waterfalls parsed from a response. Each ParsedWaterfall pairs WaterfallData with an
 * auction id and its raw JSON. The raw JSON is wrapped in a WaterfallJson tagged with the
 * waterfall's own id, so it can be passed on by id without the parsed data.
 */
package by.pellevan.med.network;

import by.pellevan.med.mediation.WaterfallData;

import com.google.gson.JsonObject;

import java.util.List;

public class WaterfallResponse {
    public static class WaterfallJson {

        public WaterfallJson(String id, JsonObject json) {
            _waterfallId = id;
            _original = json;
        }

        public String getWaterfallId() {
            return _waterfallId;
        }

        public JsonObject getJson() {
            return _original;
        }

        private final String _waterfallId;
        private final JsonObject _original;
    }

    public static class ParsedWaterfall {
        /**
         * waterfall must be non-null, because its id is read here to tag the JSON.
         */
        public ParsedWaterfall(WaterfallData waterfall, String auctionId, JsonObject json) {
            _waterfall = waterfall;
            _auctionId = auctionId;
            _json = new WaterfallJson(waterfall.getId(), json);
        }

        public WaterfallData getWaterfall() {
            return _waterfall;
        }

        public WaterfallJson getJson() {
            return _json;
        }

        public String getAuctionId() { return _auctionId; }

        private final WaterfallData _waterfall;
        private final WaterfallJson _json;
        private final String _auctionId;
    }

    /**
     * The list is stored as given, not copied.
     */
    public WaterfallResponse(List<ParsedWaterfall> waterfalls) {
        _waterfalls = waterfalls;
    }

    public List<ParsedWaterfall> getWaterfalls() {
        return _waterfalls;
    }

    private final List<ParsedWaterfall> _waterfalls;
}
