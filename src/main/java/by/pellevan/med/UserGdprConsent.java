/*
 * The user's GDPR consent and its wire value. fromValue matches case-sensitively, so "Granted", ""
 * or null all read as Unknown.
 */
package by.pellevan.med;

public enum UserGdprConsent {
    Unknown("unknown"),
    Granted("granted"),
    Denied("denied");

    private final String _value;

    UserGdprConsent(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }

    /**
     * An unknown value reads as Unknown.
     */
    public static UserGdprConsent fromValue(String value) {
        for (UserGdprConsent consent : values()) {
            if (consent._value.equals(value)) {
                return consent;
            }
        }
        return Unknown;
    }
}
