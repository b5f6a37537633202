// Stand-in for Minecraft's NBT compound (not the real class): a map from keys to plain values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Compound keeping plain Java values in insertion order instead of NBT elements.
 */
public final class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Set<String> method_10541() {
        return values.keySet();
    }

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public void method_10551(String key) {
        values.remove(key);
    }

    public boolean method_33133() {
        return values.isEmpty();
    }

    public void method_10556(String key, boolean value) {
        values.put(key, value);
    }

    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    public Optional<String> method_10558(String key) {
        return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public Optional<Boolean> method_10577(String key) {
        return values.get(key) instanceof Boolean b ? Optional.of(b) : Optional.empty();
    }

    /** A copy; nested compounds are copied too. */
    public class_2487 method_10553() {
        class_2487 c = new class_2487();
        values.forEach((k, v) -> c.values.put(k, v instanceof class_2487 n ? n.method_10553() : v));
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /**
     * Prints Java map form, {key=value}, unlike Minecraft's compound, which prints SNBT such as
     * {key:value}.
     */
    @Override
    public String toString() {
        return values.toString();
    }
}
