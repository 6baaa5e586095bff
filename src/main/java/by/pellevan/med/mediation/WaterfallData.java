package by.pellevan.med.mediation;

import by.pellevan.med.AdType;
import by.pellevan.med.LineItem;
import by.pellevan.med.PluginNetwork;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One waterfall: its line items in the order they are tried, and how they are walked.
 */
public final class WaterfallData {
    /**
     * Null JSON or any parse error gives null; the error is logged unless the loader is silent.
     */
    public static WaterfallData fromJson(JsonObject json, WaterfallLoader loader) {
        if (json == null) {
            return null;
        }
        try {
            return fromJsonUnsafe(json, loader);
        } catch (Exception e) {
            if (!loader._silentNullOnParseErrors) {
                loader._serverLog.logException(e, "WaterfallData.fromJson");
            }
            return null;
        }
    }

    /**
     * Throws on bad JSON; keeps each line item the loader consumes. With no walkStrategy the walk
     * stops at the bottom and resumes from the top.
     */
    public static WaterfallData fromJsonUnsafe(JsonObject json, WaterfallLoader loader) {
        AdType adType = enumFromJson(AdType.class, json.get("adType").getAsString());
        ArrayList<LineItem> lineItems = new ArrayList<>();
        // A missing "lineItems" array throws, and fromJson turns that into null.
        for (JsonElement element : json.getAsJsonArray("lineItems")) {
            JsonObject it = element.getAsJsonObject();
            LineItem item = new LineItem(
                    it.get("sid").getAsString(),
                    PluginNetwork.fromValue(it.get("network").getAsString()),
                    adType,
                    it.get("placement").getAsString(),
                    it.has("rtb") && it.get("rtb").getAsBoolean());
            // An item the loader refuses is dropped; the rest keep their order.
            if (loader.consumeLineItem(item)) {
                lineItems.add(item);
            }
        }
        WalkStrategy strategy = json.has("walkStrategy")
                ? WalkStrategy.fromJsonUnsafe(json.getAsJsonObject("walkStrategy"))
                : WalkStrategy.Default;
        return new WaterfallData(json.get("sid").getAsString(), adType, lineItems, strategy);
    }

    /**
     * Wire values are the constant names starting in lower case, e.g. "fullCircle" is FullCircle.
     */
    static <E extends Enum<E>> E enumFromJson(Class<E> cls, String value) {
        // An empty value throws StringIndexOutOfBoundsException; an unknown name throws
        // IllegalArgumentException.
        return Enum.valueOf(cls, Character.toUpperCase(value.charAt(0)) + value.substring(1));
    }

    private final String _id;
    private final AdType _adType;
    private final List<LineItem> _lineItems;
    private final WalkStrategy _walkStrategy;

    public WaterfallData(String id, AdType adType, List<LineItem> lineItems, WalkStrategy walkStrategy) {
        _id = id;
        _adType = adType;
        // The list is kept as given.
        _lineItems = lineItems;
        _walkStrategy = walkStrategy;
    }

    public String getId() { return _id; }
    public AdType getAdType() { return _adType; }
    public int size() { return _lineItems.size(); }
    public boolean isEmpty() { return _lineItems.isEmpty(); }
    /**
     * Throws for an index outside 0 to size() - 1.
     */
    public LineItem getLineItem(int index) { return _lineItems.get(index); }
    public WalkStrategy getWalkStrategy() { return _walkStrategy; }
}
