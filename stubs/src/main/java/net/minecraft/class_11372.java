// Stand-in for Minecraft's storage write view (not the real class): named values a block entity saves, kept in a map.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_11372 {
    final Map<String, Object> values = new LinkedHashMap<>();

    public void method_71465(String key, int value) {
        values.put(key, value);
    }

    public void method_71472(String key, boolean value) {
        values.put(key, value);
    }

    /** What was written, for reading back through a read view. */
    public Map<String, Object> values() {
        return values;
    }
}
