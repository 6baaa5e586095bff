package by.pellevan.med.privacy;

import by.pellevan.med.UserGdprConsent;
import by.pellevan.med.common.Registry;
import by.pellevan.med.config.Config;
import by.pellevan.med.config.Mode;

import com.google.gson.JsonObject;

/**
 * The user's GDPR state as the network plugins read it when they load.
 */
public final class Privacy {
    private final Registry _reg;
    /**
     * Starts as GDPR applying with Unknown consent, so hasConsent() is false before the first
     * refresh().
     */
    private volatile boolean _gdprApplicable = true;
    private volatile UserGdprConsent _consent = UserGdprConsent.Unknown;

    public Privacy(Registry reg) {
        _reg = reg;
    }

    /**
     * Re-reads the state from the player data Config stored; with none, GDPR applies and consent is
     * Unknown.
     */
    public void refresh() {
        JsonObject user = _reg.config.getCache().getForClass(Config.class).getJsonObject("user");
        boolean applicable = user == null || !user.has("gdprApplicable") || user.get("gdprApplicable").getAsBoolean();
        // A non-null value from Mode overrides the player's flag in either direction.
        Boolean forced = Mode.forceGdprApplicable();
        _gdprApplicable = forced != null ? forced : applicable;
        _consent = user != null && user.has("gdprConsent")
                ? UserGdprConsent.fromValue(user.get("gdprConsent").getAsString())
                : UserGdprConsent.Unknown;
    }

    /**
     * Ads may use personal data where GDPR does not apply or the user granted consent.
     */
    public boolean hasConsent() {
        // Applicable with Denied or Unknown gives false; not applicable gives true whatever the
        // consent.
        return !_gdprApplicable || _consent == UserGdprConsent.Granted;
    }
}
