package by.pellevan.med.mediation;

import by.pellevan.med.LineItem;
import by.pellevan.med.log.ServerLog;

/**
 * How WaterfallData reads a waterfall: which line items it keeps and whether parse errors are
 * logged.
 */
public class WaterfallLoader {
    final ServerLog _serverLog;
    /**
     * Off by default, so a waterfall that fails to parse is reported in the server log.
     */
    boolean _silentNullOnParseErrors = false;
    private boolean _allowRtbLineItems = true;

    public WaterfallLoader(ServerLog serverLog) {
        _serverLog = serverLog;
    }

    public WaterfallLoader silentNullOnParseErrors(boolean silent) {
        _silentNullOnParseErrors = silent;
        return this;
    }

    public WaterfallLoader allowRtbLineItems(boolean allow) {
        _allowRtbLineItems = allow;
        return this;
    }

    public boolean allowRtbLineItems() {
        return _allowRtbLineItems;
    }

    /**
     * True when the line item is kept in the waterfall.
     */
    public boolean consumeLineItem(LineItem item) {
        // With RTB allowed every item is kept; otherwise only items whose isRtbLineItem() is
        // false.
        return _allowRtbLineItems || !item.isRtbLineItem();
    }
}
