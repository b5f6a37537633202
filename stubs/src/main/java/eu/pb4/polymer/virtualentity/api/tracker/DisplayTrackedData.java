// Stand-in for Polymer's display tracked-data keys (not the real class): only the key this mod writes.
package eu.pb4.polymer.virtualentity.api.tracker;

public final class DisplayTrackedData {
    private DisplayTrackedData() {
    }

    public static final class Item {
        public static final String ITEM = "item_display.item";

        private Item() {
        }
    }
}
