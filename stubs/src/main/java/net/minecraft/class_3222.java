// Stand-in for Minecraft's server player (not the real class): server, network handler, interaction manager, recipe book.
package net.minecraft;

import java.util.Collection;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public class_3244 field_13987;
    /** Not final, so a run or test can put in a manager that the accessor mixin's interface is applied to. */
    public class_3225 field_13974;
    private final class_3441 recipeBook = new class_3441();
    private int screenHandlerSyncId;

    public class_3222(MinecraftServer server, class_3218 world, UUID uuid, String name) {
        super(world, uuid, name);
        this.field_13995 = server;
        this.field_13974 = new class_3225(this);
    }

    public MinecraftServer method_5682() {
        return field_13995;
    }

    /** The player's world (a server world), typed as the mod reads it. */
    public class_1937 method_51469() {
        return world;
    }

    public class_3441 method_14253() {
        return recipeBook;
    }

    /** Unlocks the recipes in the player's recipe book; returns how many were new. */
    public int method_7254(Collection<class_8786<?>> recipes) {
        return recipeBook.method_14903(recipes, this);
    }

    /** Opens the factory's screen, which then sends its contents to the player. */
    @Override
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) {
            return OptionalInt.empty();
        }
        screenHandlerSyncId = screenHandlerSyncId % 100 + 1;
        class_1703 handler = factory.method_17357(screenHandlerSyncId, method_31548(), this);
        if (handler == null) {
            return OptionalInt.empty();
        }
        // Unlike Minecraft, this stub neither closes a screen already open nor sends an
        // open-screen packet before switching.
        field_7512 = handler;
        handler.viewer = this;
        handler.method_7623();
        return OptionalInt.of(screenHandlerSyncId);
    }
}
