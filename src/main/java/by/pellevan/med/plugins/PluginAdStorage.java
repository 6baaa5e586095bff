/*
 * Holds at most one loaded ad per line item id, plus one shared slot under the empty-string key.
 * Every public method is synchronized on the storage object, so a check followed by a dequeue must
 * be done under an outside lock to stay atomic.
 */
package by.pellevan.med.plugins;

import by.pellevan.med.LineItem;

import java.util.HashMap;

public final class PluginAdStorage<Ad> {
    private final HashMap<String, Ad> _adObjects = new HashMap<>();

    public synchronized Ad swapAd(LineItem item, Ad ad) {
        return enqueueAd(item.getId(), ad, item);
    }

    public synchronized Ad swapSharedAd(LineItem item, Ad ad) {
        return enqueueAd("", ad, item);
    }

    public synchronized boolean hasAd(LineItem item) {
        return tryGetAd(item.getId()) != null;
    }

    public synchronized boolean hasSharedAd() {
        return tryGetAd("") != null;
    }

    public synchronized Ad tryGetAd(LineItem item) {
        return tryGetAd(item.getId());
    }

    public synchronized Ad tryGetSharedAd() {
        return tryGetAd("");
    }

    public synchronized Ad dequeueAd(LineItem item) {
        return dequeueAd(item.getId());
    }

    public synchronized Ad dequeueSharedAd() {
        return dequeueAd("");
    }

    private Ad tryGetAd(String id) {
        return _adObjects.get(id);
    }

    /**
     * A missing id returns null and leaves the map untouched.
     */
    private Ad dequeueAd(String id) {
        Ad res = _adObjects.get(id);
        if (res == null) {
            return null;
        }

        _adObjects.remove(id);

        return res;
    }

    private Ad enqueueAd(String id, Ad ad, LineItem item) {
        Ad old = _adObjects.get(id);

        _adObjects.put(id, ad);

        // Returns the ad that was replaced, or null when there was none or the same instance was
        // stored again: swapping A over A gives null, B over A gives A.
        return old == ad ? null : old;
    }
}
