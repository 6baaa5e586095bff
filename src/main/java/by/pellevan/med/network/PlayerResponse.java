/*
 * Immutable record of the server's view of the player: GDPR applicability, consent with its
 * timestamp, and country. It is built through Builder, where applicability is required, consent
 * defaults to Unknown with timestamp 0, and country defaults to null. build copies the builder's
 * current values, so later builder calls do not change an object already built.
 */
package by.pellevan.med.network;

import by.pellevan.med.UserGdprConsent;

public class PlayerResponse {
    public static class Builder {
        public Builder(boolean isGdprApplicable) {
            _isGdprApplicable = isGdprApplicable;
        }

        /**
         * Consent and its timestamp are set together, so they cannot be set separately.
         */
        public Builder withGdprConsent(UserGdprConsent consent, long timestamp) {
            _gdprConsent = consent;
            _gdprConsentTimestamp = timestamp;
            return this;
        }

        public Builder withCountry(String country) {
            _country = country;
            return this;
        }

        public PlayerResponse build() {
            return new PlayerResponse(this);
        }

        final private boolean _isGdprApplicable;
        private UserGdprConsent _gdprConsent = UserGdprConsent.Unknown;
        private long _gdprConsentTimestamp = 0;
        private String _country = null;

    }

    /**
     * Private, so instances come only from Builder.build.
     */
    private PlayerResponse(Builder it) {
        _isGdprApplicable = it._isGdprApplicable;
        _gdprConsent = it._gdprConsent;
        _gdprConsentTimestamp = it._gdprConsentTimestamp;
        _country = it._country;
    }

    public boolean isGdprApplicable() {
        return _isGdprApplicable;
    }
    public UserGdprConsent getGdprConsent() {
        return _gdprConsent;
    }
    public long getGdprConsentTs() { return _gdprConsentTimestamp; }
    public String getCountry() { return _country; }

    private final boolean _isGdprApplicable;
    private final UserGdprConsent _gdprConsent;
    private final long _gdprConsentTimestamp;
    private final String _country;
}
