// Stand-in for Minecraft's storage read view (not the real class): named values a block entity loads, with fallbacks.
package net.minecraft;

import java.util.Map;

public class class_11368 {
    private final Map<String, Object> values;

    public class_11368(Map<String, Object> values) {
        this.values = values;
    }

    public int method_71424(String key, int fallback) {
        return values.get(key) instanceof Integer i ? i : fallback;
    }

    public boolean method_71433(String key, boolean fallback) {
        return values.get(key) instanceof Boolean b ? b : fallback;
    }
}
