// Stand-in for Minecraft's equippable component (not the real class): the slot and the equipment asset, built by its builder.
package net.minecraft;

public final class class_10192 {
    private final class_1304 slot;
    private final class_5321<?> asset;

    private class_10192(class_1304 slot, class_5321<?> asset) {
        this.slot = slot;
        this.asset = asset;
    }

    public static class_10193 method_64198(class_1304 slot) {
        return new class_10193(slot);
    }

    @Override
    public String toString() {
        return "Equippable[" + slot + ", " + asset + "]";
    }

    public static final class class_10193 {
        private final class_1304 slot;
        private class_5321<?> asset;

        class_10193(class_1304 slot) {
            this.slot = slot;
        }

        /** The equipment asset the worn armor is drawn with. */
        public class_10193 method_64203(class_5321<?> asset) {
            this.asset = asset;
            return this;
        }

        public class_10192 method_64200() {
            return new class_10192(slot, asset);
        }
    }
}
