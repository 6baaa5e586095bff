/*
 * Walks an ordered list of line items one at a time: it asks the handler to fetch the current
 * item, and moves on when the bus reports an error or no-fill for that item. _currentIndex is the
 * item in flight, and _startAtIndex marks where the current walk began. The walk strategy decides
 * whether reaching the end of the list, or coming back round to the start, suspends the walk;
 * suspending resets to the top and emits a waterfall-failed event. The resume methods place both
 * indices before a new fetch, either on their own or from the position of an older instance being
 * replaced. The constructor registers the instance on the bus, and dismiss must be called to stop
 * it receiving events.
 */
package by.pellevan.med.mediation;

import by.pellevan.med.LineItem;
import by.pellevan.med.LogLevel;
import by.pellevan.med.common.InitManager;
import by.pellevan.med.common.Registry;
import by.pellevan.med.config.Mode;
import by.pellevan.med.log.ConsoleLog;

class WaterfallInstance extends WaterfallBus.Listener
{
    /**
     * Advances to the next item. Past the end, a Bottom strategy suspends, and any other strategy
     * wraps to index 0. It then suspends under FullCircle if the walk is back at its starting
     * index. Otherwise it fetches the new current item.
     */
    private void moveNext() {
        _currentIndex++;
        if (_currentIndex >= _waterfall.size()) {
            if (_waterfall.getWalkStrategy().getSuspendType() == WalkStrategy.SuspendType.Bottom) {
                suspend();
                return;
            }
            _currentIndex = 0;
        }
        // Example: three items, a walk started at 1, FullCircle. The index goes 1 to 2, then 3
        // wraps to 0, then 0 to 1, which equals _startAtIndex, so the walk suspends without
        // fetching item 1 again.
        if (_currentIndex == _startAtIndex && _waterfall.getWalkStrategy().getSuspendType() == WalkStrategy.SuspendType.FullCircle) {
            suspend();
            return;
        }
        doFetch();
    }

    /**
     * Marks the failure first, because a replacing instance reads isFailed in
     * resume(WaterfallInstance). It also resets to the top so that the next fetch starts at item
     * 0, and only then emits the failure.
     */
    private void suspend()
    {
        _isFailed = true;
        resumeFromTopItem();
        _bus.emitWaterfallFailed(_waterfall.getId(), -200, String.format("Waterfall %s is over and no ads found", _waterfall.getId()));
    }

    /**
     * Chooses by the line item's plugin state. Every branch except
     * Initing/Initialized-without-skip calls moveNext straight away, so a run of unusable items is
     * skipped through nested calls within one fetch.
     */
    private void doFetch() {
        final LineItem item = _waterfall.getLineItem(_currentIndex);
        InitManager.PluginState state = _registry.initManager.getPluginState(item.getNetwork());
        switch (state) {
            case Idle:
                // An idle plugin either triggers a new config query or is logged as uninitialized.
                // In both cases this item is skipped in the current walk.
                if (_registry.initManager.shouldQueryNewConfig(item.getNetwork())) {
                    _registry.initManager.queryNewConfig(item.getNetwork());
                } else {
                    _registry.serverLog.logError(item, -100, String.format("Plugin %s for lineitem %s is not initialized", item.getNetwork().toString(), item.getId()));
                }
                moveNext();
                break;

            case Initing:
            case Initialized:
                // Items that the Mode check rejects are passed over as if they had no fill.
                if (Mode.shouldSkipLineItem(item)) {
                    moveNext();
                    break;
                }
                handleFetch(item);
                break;

            case Error:
                ConsoleLog.log(LogLevel.Error, String.format("Can't fetch lineitem %s. Plugin %s is in erroneous state", item.getId(), item.getNetwork().toString()));
                moveNext();
                break;

            default:
                throw new IllegalStateException(String.format("Unknown state %s of plugin %s", state.toString(), item.getNetwork().toString()));
        }
    }

    private void handleFetch(LineItem item) {
        _handler.fetch(item);
    }

    /**
     * Returns null when the index is out of range, so callers can compare against it without
     * bounds checks.
     */
    private LineItem getCurrentItem() {
        if (_currentIndex < 0 || _currentIndex >= _waterfall.size())
            return null;
        return _waterfall.getLineItem(_currentIndex);
    }

    /**
     * Matches by id against the current item, so reports about any other item on the shared bus do
     * not advance this walk.
     */
    @Override public void onItemError(LineItem item, int code, String message) {
        if (isCurrentItem(item))
            moveNext();
    }

    @Override public void onItemNoFill(LineItem item) {
        if (isCurrentItem(item))
            moveNext();
    }

    private boolean isCurrentItem(LineItem item) {
        LineItem current = getCurrentItem();
        return (current != null) && (item.getId().equals(current.getId()));
    }

    /**
     * Positions a new instance that replaces the given older one. Under FromLatestItem it
     * continues at the older instance's current item, unless that walk had failed, in which case
     * it starts at the top.
     */
    void resume(WaterfallInstance waterfall) {
        _isFailed = false;
        WalkStrategy strategy = _waterfall.getWalkStrategy();
        switch (strategy.getResumeType()) {
            case FromLatestItem:
                if (waterfall.isFailed())
                    resumeFromTopItem();
                else
                    resumeFromLatestItem(waterfall);
                break;

            case FromTopItem:
                resumeFromTopItem();
                break;

            // Falls back to the top when no item carries the configured id.
            case FromSpecificItem:
                resumeFromItem(strategy.getFromItemId());
                break;

            default:
                _registry.serverLog.logError(-8, String.format("Unknown ResumeType %s", strategy.getResumeType().toString()));
                resumeFromTopItem();
        }
    }

    /**
     * Re-positions this same instance without a replacement. Under FromSpecificItem it restarts at
     * the top only when the first item is the configured one; otherwise it keeps its current
     * place.
     */
    void resume() {
        _isFailed = false;
        WalkStrategy strategy = _waterfall.getWalkStrategy();
        switch (strategy.getResumeType()) {
            case FromLatestItem:
                resumeFromCurrentItem();
                break;

            case FromTopItem:
                resumeFromTopItem();
                break;

            case FromSpecificItem:
                if (_waterfall.getLineItem(0).getId().equals(strategy.getFromItemId()))
                    resumeFromTopItem();
                else
                    resumeFromCurrentItem();
                break;

            default:
                _registry.serverLog.logError(-8, String.format("Unknown ResumeType %s", strategy.getResumeType().toString()));
                resumeFromTopItem();
        }
    }

    /**
     * Keeps the current item, wrapping an out-of-range index to 0, and makes it the start of a new
     * full circle.
     */
    private void resumeFromCurrentItem() {
        if (_currentIndex >= _waterfall.size())
            _currentIndex = 0;
        _startAtIndex = _currentIndex;
    }

    private void resumeFromItem(final String id) {
        for (int idx = 0; idx < _waterfall.size(); idx++) {
            LineItem item = _waterfall.getLineItem(idx);
            if (item.getId().equals(id)) {
                _currentIndex  = idx;
                _startAtIndex = idx;
                return;
            }
        }
        // reached when no line item in this waterfall has the given id
        resumeFromTopItem();
    }

    /**
     * Finds the older instance's current item in this list by id, so the position carries over
     * even if the order changed. It falls back to the top when the older walk has no current item
     * or this list lacks that id.
     */
    private void resumeFromLatestItem(WaterfallInstance waterfall) {
        LineItem item = waterfall.getCurrentItem();
        if (item == null) {
            resumeFromTopItem();
        } else {
            resumeFromItem(item.getId());
        }
    }

    private void resumeFromTopItem() {
        _currentIndex = 0;
        _startAtIndex = 0;
    }

    private boolean isFailed() { return _isFailed; }

    /**
     * Ignored while the handler is busy. Otherwise it records where this walk starts, which the
     * FullCircle check in moveNext relies on.
     */
    void fetch() {
        if (_handler.isBusy()) {
            ConsoleLog.log(LogLevel.Warning, "Waterfall is in progress");
            return;
        }
        _startAtIndex = _currentIndex;
        doFetch();
    }

    void dismiss() {
        _bus.removeListener(this);
    }

    /**
     * Index of the item being fetched. Stays within 0 to size-1 after moveNext and the resume
     * methods.
     */
    private int _currentIndex = 0;
    private int _startAtIndex = 0;

    /**
     * Set by suspend and cleared by either resume method.
     */
    private boolean _isFailed = false;

    private final WaterfallData _waterfall;
    private final Registry _registry;
    private final WaterfallHandler _handler;
    private final WaterfallBus _bus;

    /**
     * Rejects null or empty data, so index 0 and the wrap in moveNext always name a real item. It
     * registers on the bus with 2 as the first argument.
     */
    WaterfallInstance(WaterfallData waterfall, WaterfallHandler handler, WaterfallBus bus, Registry registry) {
        if (waterfall == null)
            throw new IllegalArgumentException("Waterfall is null");
        if (waterfall.isEmpty())
            throw new IllegalArgumentException("Waterfall is empty");
        _waterfall = waterfall;
        _handler = handler;
        _bus = bus;
        _registry = registry;

        bus.addListener(2, this);
    }
}
