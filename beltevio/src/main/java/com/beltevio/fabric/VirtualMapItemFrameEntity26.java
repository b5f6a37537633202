/*
 * Builds a wall-mounted map display from the vanilla item frame. The frame is centred in the given
 * block, turned to the given facing through reflection, and made invisible, invulnerable, silent
 * and fixed, and it holds a filled map whose id is set through MapIdCompat26. Each step sits in
 * its own try block, so one failed step leaves the others in effect. Both dropItem overloads only
 * clear the held stack and never call the superclass, so breaking the frame drops nothing.
 */
package com.beltevio.fabric;

import com.beltevio.fabric.compat.MapIdCompat26;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Fake map on a wall — vanilla frame + filled map stack, invisible, invulnerable and silent.
 */
public class VirtualMapItemFrameEntity26 extends ItemFrame {
    public VirtualMapItemFrameEntity26(EntityType<? extends ItemFrame> type, Level level, BlockPos pos, Direction facing, Object mapId) {
        super(type, level);
        try {
            // Adding 0.5 to each axis centres the entity in the block: a position of (10, 64, -3)
            // becomes (10.5, 64.5, -2.5).
            this.setPos((double) pos.getX() + 0.5, (double) pos.getY() + 0.5, (double) pos.getZ() + 0.5);
        } catch (Throwable ignored) {
        }

        try {
            try {
                // getDeclaredMethod looks only at the named class's own methods, so the lookup is
                // made on ItemFrame, which declares setDirection; when this one is absent the
                // two-argument form is tried, and if both are absent the facing is left unset.
                Method m = ItemFrame.class.getDeclaredMethod("setDirection", Direction.class);
                m.setAccessible(true);
                m.invoke(this, facing);
            } catch (Throwable ignored) {
                Method m = ItemFrame.class.getDeclaredMethod("setDirection", Direction.class, boolean.class);
                m.setAccessible(true);
                m.invoke(this, facing, true);
            }
        } catch (Throwable ignored) {
        }

        try {
            this.setInvisible(true);
        } catch (Throwable ignored) {
        }
        try {
            this.setInvulnerable(true);
        } catch (Throwable ignored) {
        }
        try {
            this.setSilent(true);
        } catch (Throwable ignored) {
        }
        try {
            // Looks through the public methods, ignoring case, for one called setFixed that takes
            // a single parameter, invokes the first one found and stops. If there is no such
            // method, the frame stays unfixed.
            for (Method m : this.getClass().getMethods()) {
                if (!m.getName().equalsIgnoreCase("setFixed")) {
                    continue;
                }
                if (m.getParameterCount() != 1) {
                    continue;
                }
                m.invoke(this, true);
                break;
            }
        } catch (Throwable ignored) {
        }

        try {
            ItemStack st = new ItemStack(Items.FILLED_MAP);
            // mapId is passed through untyped, and MapIdCompat26 writes it onto the stack. A
            // failure here leaves the frame empty.
            MapIdCompat26.set(st, mapId);
            this.setItem(st, false);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Replaces the drop behaviour: only the held map is cleared, so neither the map nor the frame
     * item is spawned.
     */
    protected void dropItem(@Nullable Entity breaker) {
        try {
            this.setItem(ItemStack.EMPTY, false);
        } catch (Throwable ignored) {
        }
    }

    protected void dropItem(@Nullable Entity breaker, boolean dropSelf) {
        try {
            this.setItem(ItemStack.EMPTY, false);
        } catch (Throwable ignored) {
        }
    }

}
