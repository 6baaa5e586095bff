/*
 * Describes which waterfall to request and in what situation: the first load, a refresh naming the
 * latest line item, or a retry after failure. toJson always writes "sid", writes "isFailed" only
 * when true, and writes "latestLineItemSid" only when non-null. For example, refresh("w", "li")
 * gives sid "w" and latestLineItemSid "li", with no isFailed key.
 */
package by.pellevan.med.network;

import com.google.gson.JsonObject;

public class WaterfallRequest {
    /**
     * The three factories are the only way to build a request, and none of them sets both a latest
     * item and the failed flag.
     */
    public static WaterfallRequest initial(String waterfallId) { return new WaterfallRequest(waterfallId, null, false); }
    public static WaterfallRequest refresh(String waterfallId, String latestItemId) { return new WaterfallRequest(waterfallId, latestItemId, false); }
    public static WaterfallRequest failed(String waterfallId) { return new WaterfallRequest(waterfallId, null, true); }

    private WaterfallRequest(String waterfallId, String latestItemId, boolean failed) {
        _id = waterfallId;
        _latestLineItemId = latestItemId;
        _isFailed = failed;
    }

    public String getWaterfallId() { return _id; }
    public String getLatestLineItemId() { return _latestLineItemId; }
    public boolean isFailed() { return _isFailed; }

    public JsonObject toJson() {
        JsonObject result = new JsonObject();
        result.addProperty("sid", _id);
        if (_isFailed) {
            result.addProperty("isFailed", true);
        }
        if (_latestLineItemId != null) {
            result.addProperty("latestLineItemSid", _latestLineItemId);
        }
        return result;
    }

    private final String _id;
    private final String _latestLineItemId;
    private final boolean _isFailed;
}
