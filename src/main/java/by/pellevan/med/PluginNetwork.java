package by.pellevan.med;

public enum PluginNetwork {
    AppLovin("applovin"),
    SayPromo("saypromo");

    private final String _value;

    /**
     * The value is the network's name on the wire and in reports; fromValue matches it exactly,
     * case included.
     */
    PluginNetwork(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }

    /**
     * Throws for a value no network has, so a line item of an unknown network fails its parse.
     */
    public static PluginNetwork fromValue(String value) {
        for (PluginNetwork network : values()) {
            if (network._value.equals(value)) {
                return network;
            }
        }
        throw new IllegalArgumentException(String.format("Unknown network %s", value));
    }
}
