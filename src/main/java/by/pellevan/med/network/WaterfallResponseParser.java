/*
 * Turns a server reply into a WaterfallResponse by walking its "results" array and building one
 * WaterfallData per entry through a WaterfallLoader. Each entry's "rtbAuctionId" decides whether
 * RTB line items are allowed in that waterfall, and the id travels with the parsed waterfall and
 * its raw config. An entry that parses to null or throws is logged to the ServerLog and left out,
 * and the loop goes on with the next one.
 */
package by.pellevan.med.network;

import by.pellevan.med.LineItem;
import by.pellevan.med.async.Mapping;
import by.pellevan.med.async.Result;
import by.pellevan.med.log.ServerLog;
import by.pellevan.med.mediation.WaterfallData;
import by.pellevan.med.mediation.WaterfallLoader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class WaterfallResponseParser extends Mapping<JsonObject, WaterfallResponse> {
    private final ServerLog _serverLog;

    public WaterfallResponseParser(ServerLog serverLog) {
        _serverLog = serverLog;
    }

    @Override
    public Result<WaterfallResponse> map(JsonObject response) {
        List<WaterfallResponse.ParsedWaterfall> waterfalls = new ArrayList<>();

        for (JsonElement it : response.getAsJsonArray("results")) {
            try {
                JsonObject config = it.getAsJsonObject();

                JsonElement auctionIdJson = config.get("rtbAuctionId");
                // A missing key and a JSON null both give null here, so getAsString is only
                // reached for a value that is present.
                String rtbAuctionId = auctionIdJson == null || auctionIdJson.isJsonNull() ? null : auctionIdJson.getAsString();

                // An empty id counts as absent, so "" and a missing key behave alike: RTB items
                // are disallowed and the parsed waterfall carries a null id.
                if (rtbAuctionId != null && rtbAuctionId.isEmpty()) {
                    rtbAuctionId = null;
                }

                WaterfallData waterfall = WaterfallData.fromJsonUnsafe(config, new WaterfallLoader(_serverLog) {
                    @Override
                    public boolean consumeLineItem(LineItem item) {
                        // Logs with code -7 but still hands the item to the base loader, which
                        // decides whether it is kept.
                        if (!allowRtbLineItems() && item.isRtbLineItem()) {
                            _serverLog.logError(
                                    -7,
                                    String.format("Rtb line item %s in waterfall without auctionId", item.toString())
                            );
                        }
                        return super.consumeLineItem(item);
                    }
                }.allowRtbLineItems(rtbAuctionId != null));

                if (waterfall == null) {
                    _serverLog.logError(
                            -7,
                            "Can't parse waterfall\n" + config.toString()
                    );
                } else {
                    waterfalls.add(new WaterfallResponse.ParsedWaterfall(waterfall, rtbAuctionId, config));
                }
            } catch (Exception ex) {
                _serverLog.logException(ex, "WaterfallResponseParser");
            }
        }

        return result(new WaterfallResponse(waterfalls));
    }
}
