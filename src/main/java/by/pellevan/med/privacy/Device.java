/*
 * Holds a Type enum for phone or tablet, each with the lowercase string that getValue returns.
 */
package by.pellevan.med.privacy;

public final class Device {
    public enum Type {
        Phone("phone"),
        Tablet("tablet");

        private final String _value;

        Type(String value) {
            _value = value;
        }

        public String getValue() {
            return _value;
        }
    }
}
