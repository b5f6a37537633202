/*
 * Maps between game items, armor tiers and armor slots by comparing registry id strings against
 * each SquiddyArmorTier's vanillaItemId for every SquiddyArmorSlot, and parses engine ids of the
 * form squidserversitems:squiddy_ followed by tier and slot suffixes. Every method returns null
 * for null input or when nothing matches.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.SquiddyArmorSlot;
import com.beltevio.enginecore.SquiddyArmorTier;

import net.minecraft.class_1792;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

public final class FabricSquiddyArmorMaterials {

    private FabricSquiddyArmorMaterials() {}

    @Nullable
    public static SquiddyArmorTier tierFromItem(class_1792 item) {
        if (item == null) {
            return null;
        }

        // The id text from the item registry is compared by exact string equality, so it must
        // match the vanillaItemId format character for character.
        final String id = String.valueOf(class_7923.field_41178.method_10221(item));

        // Loops run in enum declaration order and the first tier with any matching slot wins.
        for (SquiddyArmorTier tier : SquiddyArmorTier.values()) {
            for (SquiddyArmorSlot slot : SquiddyArmorSlot.values()) {
                if (tier.vanillaItemId(slot).equals(id)) {
                    return tier;
                }
            }
        }

        return null;
    }

    @Nullable
    public static SquiddyArmorSlot slotFromItem(class_1792 item) {
        if (item == null) {
            return null;
        }

        final String id = String.valueOf(class_7923.field_41178.method_10221(item));

        for (SquiddyArmorSlot slot : SquiddyArmorSlot.values()) {
            for (SquiddyArmorTier tier : SquiddyArmorTier.values()) {
                if (tier.vanillaItemId(slot).equals(id)) {
                    return slot;
                }
            }
        }

        return null;
    }

    @Nullable
    public static SquiddyArmorSlot armorSlotFromEngineId(String engineId) {
        if (engineId == null || !engineId.startsWith("squidserversitems:squiddy_")) {
            return null;
        }

        // With a tier suffix T and slot suffix S, "squidserversitems:squiddy_T_S" leaves "T_S"
        // here, and the loops below return slot S.
        String rest = engineId.substring("squidserversitems:squiddy_".length());

        for (SquiddyArmorTier tier : SquiddyArmorTier.values()) {
            final String prefix = tier.pathSuffix() + "_";

            // A tier whose prefix matches but whose remainder names no slot does not end the
            // search; later tiers are still tried.
            if (rest.startsWith(prefix)) {
                String slotPart = rest.substring(prefix.length());

                for (SquiddyArmorSlot slot : SquiddyArmorSlot.values()) {
                    if (slot.pathSuffix().equals(slotPart)) {
                        return slot;
                    }
                }
            }
        }

        return null;
    }

    @Nullable
    public static class_1792 vanillaArmorItem(SquiddyArmorTier tier, SquiddyArmorSlot slot) {
        if (tier == null || slot == null) {
            return null;
        }

        return class_7923.field_41178.method_63535(FabricIdentifiers.parse(tier.vanillaItemId(slot)));
    }
}
