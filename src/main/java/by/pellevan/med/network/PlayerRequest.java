/*
 * Gathers device, app and consent values and serialises them into a flat JSON object. toJson
 * writes idfa only when it is non-empty, appVersion only when it is non-null, and the screen
 * fields only when a Screen is given. Every other field is always written, so the consent,
 * connection type and device type must be non-null, because their getValue is called.
 */
package by.pellevan.med.network;

import by.pellevan.med.UserGdprConsent;
import by.pellevan.med.privacy.Device;

import com.google.gson.JsonObject;

public class PlayerRequest {

    /**
     * The avc parameter is stored as the Android version code and written as "avc".
     */
    public PlayerRequest(
            String idfa,
            String idfv,
            UserGdprConsent gdprConsent,
            long gdprConsentTimestamp,
            String appVersion,
            int avc,
            String osVersion,
            String deviceModel,
            String sessionId,
            String locale,
            Screen screen,
            ConnectionType connectionType,
            Device.Type deviceType
    ) {
        _idfa = idfa;
        _idfv = idfv;
        _consent = gdprConsent;
        _consentTs = gdprConsentTimestamp;
        _osVersion = osVersion;
        _deviceModel = deviceModel;
        _sessionId = sessionId;
        _locale = locale;
        _screen = screen;
        _connectionType = connectionType;
        _deviceType = deviceType;
        _appVersion = appVersion;
        _androidVersionCode = avc;
    }

    public JsonObject toJson() {
        JsonObject result = new JsonObject();
        // An empty idfa is treated as absent and the key is left out.
        if (_idfa != null && !_idfa.isEmpty()) {
            result.addProperty("idfa", _idfa);
        }
        // Written even when null, which Gson stores as a JSON null.
        result.addProperty("idfv", _idfv);
        result.addProperty("gdprConsent", _consent.getValue());
        result.addProperty("gdprConsentTs", _consentTs);
        // sdkVersion is a fixed number in code, not a constructor argument.
        result.addProperty("sdkVersion", 2021072100);
        result.addProperty("deviceOs", _osVersion);
        result.addProperty("deviceName", _deviceModel);
        result.addProperty("sessionId", _sessionId);
        result.addProperty("locale", _locale);
        result.addProperty("connection", _connectionType.getValue());
        result.addProperty("deviceType", _deviceType.getValue());
        if (_appVersion != null) {
            result.addProperty("appVersion", _appVersion);
        }
        //add AndroidOnly Parameters
        result.addProperty("avc", _androidVersionCode);
        // Width and height are whole pixels; the two dpi values are floats.
        if (_screen != null) {
            result.addProperty("screenWidth", _screen.screenWidthPixels);
            result.addProperty("screenHeight", _screen.screenHeightPixels);
            result.addProperty("xDpi", _screen.xDpi);
            result.addProperty("yDpi", _screen.yDpi);
        }
        return result;
    }

    private final String _idfa;
    private final String _idfv;
    private final UserGdprConsent _consent;
    private final long _consentTs;
    private final String _osVersion;
    private final String _deviceModel;
    private final String _sessionId;
    private final String _locale;
    private final Screen _screen;
    private final ConnectionType _connectionType;
    private final Device.Type _deviceType;
    private final String _appVersion;
    private final int _androidVersionCode;

    /**
     * Immutable screen metrics with public final fields.
     */
    public static class Screen {
        public Screen(int screenWidthPixels, int screenHeightPixels, float xDpi, float yDpi) {
            this.screenWidthPixels = screenWidthPixels;
            this.screenHeightPixels = screenHeightPixels;
            this.xDpi = xDpi;
            this.yDpi = yDpi;
        }

        public final int screenWidthPixels;
        public final int screenHeightPixels;
        public final float xDpi;
        public final float yDpi;
    }
}
