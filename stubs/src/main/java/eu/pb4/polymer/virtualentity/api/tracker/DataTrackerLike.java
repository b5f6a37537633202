// Stand-in for Polymer's element data tracker (not the real class): values by key; nothing is sent, so dirty marks are not kept.
package eu.pb4.polymer.virtualentity.api.tracker;

import java.util.HashMap;
import java.util.Map;

public final class DataTrackerLike {
    private final Map<Object, Object> values = new HashMap<>();

    public void set(Object key, Object value, boolean forceDirty) {
        values.put(key, value);
    }

    public Object get(Object key) {
        return values.get(key);
    }
}
