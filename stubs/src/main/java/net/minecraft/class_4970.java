// Stand-in for Minecraft's abstract block (not the real class): block settings and the hooks this mod overrides.
package net.minecraft;

public abstract class class_4970 {
    final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    /** Called by the world after the block at pos was replaced by another block. */
    protected void method_66388(class_2680 state, class_3218 world, class_2338 pos, boolean moved) {
    }

    /** Use with an empty hand. */
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** Use with an item in hand. */
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
            class_1657 player, class_1268 hand, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** Block settings: sounds, opacity, the three context predicates and the registry key. */
    public static class class_2251 {
        class_2498 soundGroup = class_2498.STONE;
        boolean opaque = true;
        /**
         * These three tests always pass in this stub, while Minecraft's defaults depend on the
         * state's shape.
         */
        class_4973 solidBlock = (s, w, p) -> true;
        class_4973 suffocates = (s, w, p) -> true;
        class_4973 blockVision = (s, w, p) -> true;
        class_5321<class_2248> registryKey;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        public static class_2251 method_9630(class_4970 block) {
            class_2251 from = block.settings;
            class_2251 s = new class_2251();
            s.soundGroup = from.soundGroup;
            s.opaque = from.opaque;
            s.solidBlock = from.solidBlock;
            s.suffocates = from.suffocates;
            s.blockVision = from.blockVision;
            return s;
        }

        public class_2251 method_9626(class_2498 soundGroup) {
            this.soundGroup = soundGroup;
            return this;
        }

        public class_2251 method_22488() {
            this.opaque = false;
            return this;
        }

        public class_2251 method_26236(class_4973 predicate) {
            this.solidBlock = predicate;
            return this;
        }

        public class_2251 method_26243(class_4973 predicate) {
            this.suffocates = predicate;
            return this;
        }

        public class_2251 method_26245(class_4973 predicate) {
            this.blockVision = predicate;
            return this;
        }

        public class_2251 method_63500(class_5321<class_2248> key) {
            this.registryKey = key;
            return this;
        }
    }

    /** A test on a state at a position. */
    @FunctionalInterface
    public interface class_4973 {
        boolean test(class_2680 state, class_1937 world, class_2338 pos);
    }
}
