// Stand-in for Minecraft's item stack (not the real class): an item, a count and a component map.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    // The damage is kept in the component map, as the host does, so stack equality sees it.
    private static final class_9331<Integer> DAMAGE = new class_9331<>("minecraft:damage");

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() {
        return item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public int method_7914() {
        // Reads only the item's maximum, while the game reads the stack's max stack size
        // component, so a stack that overrides that component differs here.
        return method_7909().method_7882();
    }

    public int method_7919() {
        Integer d = method_58694(DAMAGE);
        return d != null ? d : 0;
    }

    public void method_7974(int damage) {
        // Applies only the floor of 0, while the game also clamps the damage to the stack's max
        // damage.
        method_57379(DAMAGE, Math.max(0, damage));
    }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, count);
        c.components.putAll(components);
        return c;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T method_57824(class_9331<? extends T> type) {
        return method_58694(type);
    }

    public boolean method_57826(class_9331<?> type) {
        return components.containsKey(type);
    }

    /** Sets (or, with null, removes) a component and returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** Same item, count and components. */
    public static boolean method_7973(class_1799 a, class_1799 b) {
        if (a == b) return true;
        if (a.method_7960() || b.method_7960()) return a.method_7960() && b.method_7960();
        return a.item == b.item && a.count == b.count && Objects.equals(a.components, b.components);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909() + (components.isEmpty() ? "" : " " + components);
    }
}
