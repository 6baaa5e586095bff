package by.pellevan.med.plugins;

import by.pellevan.med.LineItem;

import java.util.HashMap;

/**
 * Holds at most one ad for each line item id; shared ads all use the empty-string key.
 */
public final class PluginAdStorage<AdType> {
    private final HashMap<String, AdType> _adObjects = new HashMap<>();

    public synchronized AdType swapAd(LineItem item, AdType ad) {
        return enqueueAd(item.getId(), ad, item);
    }

    public synchronized AdType swapSharedAd(LineItem item, AdType ad) {
        return enqueueAd("", ad, item);
    }

    public synchronized boolean hasAd(LineItem item) {
        return tryGetAd(item.getId()) != null;
    }

    public synchronized boolean hasSharedAd() {
        return tryGetAd("") != null;
    }

    public synchronized AdType tryGetAd(LineItem item) {
        return tryGetAd(item.getId());
    }

    public synchronized AdType tryGetSharedAd() {
        return tryGetAd("");
    }

    public synchronized AdType dequeueAd(LineItem item) {
        return dequeueAd(item.getId());
    }

    public synchronized AdType dequeueSharedAd() {
        return dequeueAd("");
    }

    private AdType tryGetAd(String id) {
        return _adObjects.get(id);
    }

    /**
     * Removes and returns the stored ad, or null when there is none.
     */
    private AdType dequeueAd(String id) {
        AdType res = _adObjects.get(id);
        if (res == null) {
            return null;
        }

        _adObjects.remove(id);

        return res;
    }

    /**
     * Returns the replaced ad so the caller can release it; null if none or if the same ad was
     * stored again.
     */
    private AdType enqueueAd(String id, AdType ad, LineItem item) {
        AdType old = _adObjects.get(id);

        _adObjects.put(id, ad);

        return old == ad ? null : old;
    }
}
