/*
 * Keeps at most one WaterfallInstance for a fixed waterfall id and swaps it when fresh data
 * arrives. fetch asks the config to run a callback with a fresh waterfall. The callback checks the
 * data for null, empty or a wrong ad type, then creates the first instance, keeps and resumes the
 * old one on error, or builds a new one that resumes from the old one's position. stopFetching
 * resets the handler and drops the instance, so the next fetch starts over.
 */
package by.pellevan.med.mediation;

import by.pellevan.med.LogLevel;
import by.pellevan.med.common.Registry;
import by.pellevan.med.log.ConsoleLog;

public final class WaterfallPlacement {
    public String getWaterfallId() {
        return _waterfallId;
    }

    public void fetch() {
        _reg.config.runWithFreshWaterfall(_waterfallId, new Runnable() {
            @Override
            public void run() {
                // Checked when the callback runs, since the handler may have become busy after
                // fetch was called.
                if (_handler.isBusy()) {
                    ConsoleLog.log(LogLevel.Info, "Already fetching ads");
                    return;
                }
                String errMessage = null;
                int errCode = 0;
                boolean hasError = false;

                WaterfallData data = _reg.config.getWaterfallDataForId(_waterfallId);
                if (data == null) {
                    errCode = -201;
                    errMessage = String.format("Can't fetch waterfall %s. Waterfall is null", _waterfallId);
                    hasError = true;
                } else if (data.isEmpty()) {
                    errCode = -202;
                    errMessage = String.format("Can't fetch waterfall %s. Waterfall is empty", _waterfallId);
                    hasError = true;
                } else if (data.getAdType() != _handler.getAdType()) {
                    errCode = -203;
                    errMessage = String.format("Can't fetch waterfall %s. AdType %s is required by Handler, but waterfall has AdType %s", _waterfallId, _handler.getAdType().toString(), data.getAdType().toString());
                    hasError = true;
                }

                // With no instance yet, an invalid waterfall is reported on the bus with code
                // -201, -202 or -203, and nothing is created. With an existing instance, the same
                // error is only logged and the old walk continues.
                if (_waterfall == null) {
                    if (hasError) {
                        _bus.emitWaterfallFailed(_waterfallId, errCode, errMessage);
                        return;
                    }
                    _waterfall = new WaterfallInstance(data, _handler, _bus, _reg);
                } else if (hasError){
                    _reg.serverLog.logError(errCode, errMessage);
                    _waterfall.resume();
                } else {
                    // The new instance reads the old one's position before the old one is
                    // dismissed. Dismissing removes the old listener, so only the new instance
                    // reacts to item events.
                    WaterfallInstance newWaterfall = new WaterfallInstance(data, _handler, _bus, _reg);
                    newWaterfall.resume(_waterfall);
                    _waterfall.dismiss();
                    _waterfall = newWaterfall;
                }

                _waterfall.fetch();
            }
        });
    }

    public void stopFetching() {
        _handler.reset();
        if (_waterfall != null) {
            _waterfall.dismiss();
            _waterfall = null;
        }
    }

    /**
     * Null before the first valid fetch and after stopFetching.
     */
    private WaterfallInstance _waterfall;

    private final String _waterfallId;
    private final WaterfallHandler _handler;
    private final Registry _reg;
    private final WaterfallBus _bus;

    public WaterfallPlacement(String waterfallId, WaterfallHandler handler, WaterfallBus bus, Registry reg) {
        _waterfallId = waterfallId;
        _handler = handler;
        _reg = reg;
        _bus = bus;
    }
}
