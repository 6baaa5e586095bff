package by.pellevan.med;

/**
 * One entry of a waterfall: an ad of the waterfall's type from one network's placement.
 */
public final class LineItem {
    private final String _id;
    private final PluginNetwork _network;
    private final AdType _adType;
    private final String _placement;
    private final boolean _rtb;

    /**
     * rtb is false when the JSON item has no "rtb" field.
     */
    public LineItem(String id, PluginNetwork network, AdType adType, String placement, boolean rtb) {
        _id = id;
        _network = network;
        _adType = adType;
        _placement = placement;
        _rtb = rtb;
    }

    public String getId() { return _id; }
    public PluginNetwork getNetwork() { return _network; }
    public AdType getAdType() { return _adType; }
    /**
     * The network's own id of the ad unit the plugin loads from.
     */
    public String getPlacement() { return _placement; }
    public boolean isRtbLineItem() { return _rtb; }

    @Override
    public String toString() {
        // Placement and rtb are left out, since this text goes into log and error messages.
        return String.format("LineItem %s of %s", _id, _network.toString());
    }
}
