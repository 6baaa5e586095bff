/*
 * Three connection kinds, each carrying the lowercase string that getValue returns.
 */
package by.pellevan.med.network;

public enum ConnectionType {
    Unknown("unknown"),
    Wifi("wifi"),
    Cellular("cellular");

    private final String _value;

    ConnectionType(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }
}
