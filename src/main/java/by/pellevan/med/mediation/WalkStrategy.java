/*
 * Immutable rules for walking a waterfall, read from its walkStrategy JSON. Default applies when a
 * waterfall has none.
 */
package by.pellevan.med.mediation;

import com.google.gson.JsonObject;

/**
 * Where a walk stops when nothing filled, and where the next fetch of a waterfall starts.
 */
public final class WalkStrategy {
    public enum SuspendType { Bottom, FullCircle }

    public enum ResumeType { FromLatestItem, FromTopItem, FromSpecificItem }

    static final WalkStrategy Default = new WalkStrategy(SuspendType.Bottom, ResumeType.FromTopItem, null);

    private final SuspendType _suspendType;
    private final ResumeType _resumeType;
    /**
     * The sid of the item to resume from. It is null when the JSON had no fromItemSid.
     */
    private final String _fromItemId;

    WalkStrategy(SuspendType suspendType, ResumeType resumeType, String fromItemId) {
        _suspendType = suspendType;
        _resumeType = resumeType;
        _fromItemId = fromItemId;
    }

    /**
     * Throws when suspend or resume is missing or names no constant. For example, "bottom" gives
     * Bottom and "fromSpecificItem" gives FromSpecificItem, but "full" throws. fromItemSid is
     * optional.
     */
    static WalkStrategy fromJsonUnsafe(JsonObject json) {
        return new WalkStrategy(
                WaterfallData.enumFromJson(SuspendType.class, json.get("suspend").getAsString()),
                WaterfallData.enumFromJson(ResumeType.class, json.get("resume").getAsString()),
                json.has("fromItemSid") ? json.get("fromItemSid").getAsString() : null);
    }

    public SuspendType getSuspendType() { return _suspendType; }
    public ResumeType getResumeType() { return _resumeType; }
    public String getFromItemId() { return _fromItemId; }
}
