/*
 * Wraps a player so engine code can read its name, hand it engine items and open crafting or
 * furnace screens for it. giveItem resolves the engine item through PolymerBridge into a
 * registered item, builds a stack, tags it by kind, inserts or drops it, and then calls the item's
 * onInteract hook. Both screen methods pass a factory to method_17355. The furnace factory
 * delegates to createFurnaceHandler, which tries two constructors before falling back to a bare
 * handler.
 */
package com.beltevio.fabric;

import com.beltevio.engineapi.CustomItem;
import com.beltevio.engineapi.MyPlayer;
import com.beltevio.enginecore.SquiddyAxe;
import com.beltevio.enginecore.SquiddyCraftingTable;
import com.beltevio.enginecore.SquiddyPickaxe;
import com.beltevio.enginecore.SquiddySword;
import com.beltevio.fabric.compat.CustomModelDataCompat;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1714;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3858;
import net.minecraft.class_3914;
import net.minecraft.class_747;
import net.minecraft.class_7923;

public class FabricPlayer implements MyPlayer {

    /**
     * The wrapped player. Every method reads from it or acts on it, and it is never replaced.
     */
    private final class_3222 player;

    public FabricPlayer(class_3222 player) {
        this.player = player;
    }

    @Override
    public String getName() {
        return player.method_5477().getString();
    }

    @Override
    public void giveItem(CustomItem item) {
        // A null answer means the engine item has no registered counterpart, so nothing is given
        // and onInteract is not called.
        Object polymerItem = PolymerBridge.getPolymerItem(item);
        if (polymerItem == null) return;

        // Any exception from here on is swallowed, so a failure before the last step also skips
        // onInteract.
        try {
            class_1792 itemObj = null;
            // The bridge may answer with an item object, an id string or a parsed id. Any other
            // type leaves itemObj null and ends the method at the check below.
            if (polymerItem instanceof class_1792 it) {
                itemObj = it;
            } else if (polymerItem instanceof String) {
                itemObj = class_7923.field_41178.method_63535(FabricIdentifiers.parse((String) polymerItem));
            } else if (polymerItem instanceof class_2960) {
                itemObj = class_7923.field_41178.method_63535((class_2960) polymerItem);
            }

            if (itemObj == null) return;
            class_1799 stack = new class_1799(itemObj);
            // Swords, axes and pickaxes get per-player tags, and the crafting table gets no extra
            // data. Every other item gets a model number.
            if (item instanceof SquiddySword) {
                SquiddyVariantNbt.tagSquiddySwordForPlayer(stack, player);
            } else if (item instanceof SquiddyAxe) {
                SquiddyVariantNbt.tagSquiddyAxeForPlayer(stack, player);
            } else if (item instanceof SquiddyPickaxe) {
                SquiddyVariantNbt.tagSquiddyPickaxeForPlayer(stack, player);
            } else if (!(item instanceof SquiddyCraftingTable)) {
                // Java's remainder keeps the hash's sign, so abs maps it into 0..8999 and the
                // result always lies in 1000..9999. Because the remainder is bounded, abs never
                // sees Integer.MIN_VALUE. Example: a hash of 12345 or -12345 gives a remainder of
                // 3345 or -3345, so both yield 4345.
                int customModelData = 1000 + Math.abs(item.getId().hashCode() % 9000);
                // Try the data component API first, then fall back to legacy NBT
                try {
                    // The compat layer writes the component in this runtime's shape, since lookups
                    // by readable class names find nothing on intermediary names.
                    CustomModelDataCompat.set(stack, customModelData);
                } catch (Exception e) {
                    try {
                        // Reflective call on the stack's own class. If the method is absent, the
                        // exception is ignored and the stack keeps no model number.
                        class_2487 nbt = (class_2487) stack.getClass().getMethod("getOrCreateNbt").invoke(stack);
                        nbt.method_10569("CustomModelData", customModelData);
                    } catch (Exception ignored) {}
                }
            }

            // When the insert reports false, the same stack goes to method_7328 instead.
            boolean inserted = player.method_31548().method_7394(stack);
            if (!inserted) {
                player.method_7328(stack, false);
            }

            // Runs only after the stack has been inserted or dropped.
            item.onInteract(this);
        } catch (Exception ignored) {}
    }

    @Override
    public void openCraftingTable() {
        // World and position are read when the screen is opened and are captured by the factory
        // below.
        class_1937 world = player.method_51469();
        class_2338 pos = player.method_24515();
        player.method_17355(new class_747(
                (syncId, inventory, handlerPlayer) ->
                        new class_1714(syncId, inventory, class_3914.method_17392(world, pos)) {
                            // Returns true for any player, replacing the inherited method_7597.
                            @Override
                            public boolean method_7597(class_1657 player) {
                                return true;
                            }
                        },
                class_2561.method_43471("container.crafting")
        ));
    }

    @Override
    public void openFurnace() {
        player.method_17355(new class_747(
                (syncId, inventory, handlerPlayer) -> createFurnaceHandler(syncId, inventory),
                class_2561.method_43471("container.furnace")
        ));
    }

    /**
     * Tries the two-argument constructor first. If that throws, it builds a 3-slot inventory and a
     * 4-entry property object by class name and tries the four-argument constructor.
     */
    private static class_1703 createFurnaceHandler(int syncId, class_1661 inventory) {
        try {
            return class_3858.class.getConstructor(int.class, class_1661.class)
                    .newInstance(syncId, inventory);
        } catch (Exception e) {
            try {
                Object inv = Class.forName("net.minecraft.inventory.SimpleInventory")
                        .getConstructor(int.class)
                        .newInstance(3);
                Object props = Class.forName("net.minecraft.screen.ArrayPropertyDelegate")
                        .getConstructor(int.class)
                        .newInstance(4);
                return class_3858.class
                        .getConstructor(int.class, class_1661.class,
                                Class.forName("net.minecraft.inventory.Inventory"),
                                Class.forName("net.minecraft.screen.PropertyDelegate"))
                        .newInstance(syncId, inventory, inv, props);
            } catch (Exception e2) {
                // Last resort, so the caller always gets a non-null handler. Its method_7597 is
                // false and its method_7601 returns class_1799.field_8037 for any slot.
                return new class_1703(null, syncId) {
                    @Override
                    public boolean method_7597(class_1657 player) {
                        return false;
                    }
                    @Override
                    public class_1799 method_7601(class_1657 player, int slot) {
                        return class_1799.field_8037;
                    }
                };
            }
        }
    }
}
