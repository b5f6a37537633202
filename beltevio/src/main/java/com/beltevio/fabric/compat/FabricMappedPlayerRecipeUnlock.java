/*
 * Unlocks recipes for a server player by finding a player method reflectively, because its runtime
 * name and parameter type vary. tryInvokeUnlockRecipesVoid runs six strategies in a fixed order
 * and stops at the first that reports success: resolver-named list and array calls, the literal
 * name unlockRecipes, an Identifier-array method, keyword-named void collection methods on the
 * player classes, and finally any void collection method. Collection-style calls first pass recipe
 * entries from RecipeBookUnlockService and then fall back to the raw id list. Reflective failures
 * are swallowed, so false means no strategy got a call through.
 */
package com.beltevio.fabric.compat;

import com.beltevio.fabric.parity.RecipeBookUnlockService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.MappingResolver;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Reflective recipe unlock on a player, preferring the method name resolved with {@link MappingResolver#mapMethodName}.
 * Fallbacks: literal {@code unlockRecipes} name + runtime parameter type, then shape-based scans.
 */
public final class FabricMappedPlayerRecipeUnlock {

    /**
     * Readable owner class names handed to the mapping resolver; the first one that yields an
     * acceptable name is used.
     */
    private static final String[] NAMED_OWNERS = new String[]{
            "net.minecraft.entity.player.PlayerEntity",
            "net.minecraft.server.network.ServerPlayerEntity"
    };

    /**
     * Descriptors of a void unlockRecipes taking an Identifier array or a List;
     * tryDeclaredUnlockByMappedName uses them to decide which call shape to accept.
     */
    private static final String DESC_VOID_ID_ARRAY = "([Lnet/minecraft/util/Identifier;)V";
    private static final String DESC_VOID_LIST = "(Ljava/util/List;)V";

    private FabricMappedPlayerRecipeUnlock() {
    }

    /**
     * Tries several reflective strategies to unlock the given recipes; returns {@code true} once one succeeds.
     */
    public static boolean tryInvokeUnlockRecipesVoid(class_3222 player, class_2960[] ids) {
        // Null or empty input returns false without touching the player, so no strategy is ever
        // asked to unlock nothing.
        if (player == null || ids == null || ids.length == 0) {
            return false;
        }
        // The same ids as a fixed-size list view, for the collection-shaped strategies.
        List<class_2960> idList = Arrays.asList(ids);
        // The order matters: exact resolver names come before looser name and shape matches, which
        // could reach an unrelated method that takes a collection.
        if (tryDeclaredUnlockByMappedName(player, DESC_VOID_LIST, idList, null)) {
            return true;
        }
        if (tryDeclaredUnlockByMappedName(player, DESC_VOID_ID_ARRAY, null, ids)) {
            return true;
        }
        if (tryDeclaredUnlockLiteralNameList(player, idList)) {
            return true;
        }
        if (tryDeclaredUnlockIdentifierArray(player, ids)) {
            return true;
        }
        // Last resorts: a void collection-shaped unlock, award or discover call on the Mojang player layers.
        if (tryDeclaredVoidRecipeUnlockOnPlayerEntityLayer(player, idList)) {
            return true;
        }
        // Finally: any declared method with a single collection-shaped arg + void return.
        if (tryDeclaredUnlockListVoidUnnamed(player, idList)) {
            return true;
        }
        return false;
    }

    /**
     * Yarn/Mojang-mapped method name: e.g. {@code named unlockRecipes} + descriptor {@code ([...Identifier...)V}.
     */
    private static boolean tryDeclaredUnlockByMappedName(
            class_3222 player,
            String namedDescriptor,
            java.util.List<class_2960> idList,
            class_2960[] idArray
    ) {
        // Without a resolved name for this descriptor, this strategy cannot apply.
        final String mappedName;
        try {
            String m = resolveUnlockRecipesMappedName(namedDescriptor);
            if (m == null || m.isBlank()) {
                return false;
            }
            mappedName = m;
        } catch (Throwable ignored) {
            return false;
        }

        // Searches the declared methods of the player's class and then each superclass, so
        // non-public methods on ancestors are reachable too.
        for (Class<?> c = player.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!mappedName.equals(m.getName())) {
                    continue;
                }
                if (m.getParameterCount() != 1 || m.getReturnType() != void.class) {
                    continue;
                }
                Class<?> firstParam = m.getParameterTypes()[0];
                try {
                    m.setAccessible(true);
                    // Array mode accepts only an Identifier-array parameter.
                    if (namedDescriptor.equals(DESC_VOID_ID_ARRAY)) {
                        if (!firstParam.isArray() || firstParam.getComponentType() != class_2960.class) {
                            continue;
                        }
                        // The array is wrapped in Object[] so it arrives as the single argument;
                        // success means only that the call returned without throwing.
                        m.invoke(player, new Object[]{idArray});
                        return true;
                    }
                    // List mode tries recipe entries first; if that call throws or no entries
                    // resolved, a List-typed parameter receives the raw id list instead.
                    if (namedDescriptor.equals(DESC_VOID_LIST) && voidUnlockFirstParamType(firstParam)) {
                        List<Object> entries = RecipeBookUnlockService.resolveRecipeEntriesForUnlock(player, idList);
                        if (!entries.isEmpty()) {
                            try {
                                m.invoke(player, entries);
                                return true;
                            } catch (Throwable ignored) {
                                // try next call mode
                            }
                        }
                        // A Collection or Iterable parameter that is not a List gets no id-list
                        // attempt, and the loop moves on.
                        if (List.class.isAssignableFrom(firstParam)) {
                            m.invoke(player, idList);
                            return true;
                        }
                    }
                } catch (Throwable ignored) {
                    // try next candidate
                }
            }
        }
        return false;
    }

    /**
     * Asks Fabric's mapping resolver for the runtime name of unlockRecipes in the named namespace,
     * trying PlayerEntity and then ServerPlayerEntity with the given descriptor.
     */
    private static String resolveUnlockRecipesMappedName(String namedDescriptor) {
        try {
            MappingResolver resolver = FabricLoader.getInstance().getMappingResolver();
            for (String owner : NAMED_OWNERS) {
                String mn;
                try {
                    mn = resolver.mapMethodName("named", owner, "unlockRecipes", namedDescriptor);
                } catch (Throwable ignored) {
                    mn = null;
                }
                if (mn == null || mn.isBlank()) {
                    continue;
                }
                // A name that comes back as unlockRecipes is accepted only in a development
                // environment; elsewhere the next owner is tried, so a name unchanged for both
                // owners gives null.
                if (!"unlockRecipes".equals(mn) || FabricLoader.getInstance().isDevelopmentEnvironment()) {
                    return mn;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /** True only on Mojang player / server player classes, by name. */
    private static boolean isMojangPlayerRecipeDeclaringClass(Class<?> c) {
        // Matching is by substring on the class name, so any class whose name contains one of
        // these fragments counts, and no supertype check is made.
        if (c == null) {
            return false;
        }
        String n = c.getName();
        return "net.minecraft.entity.player.PlayerEntity".equals(n)
                || n.contains("entity.player.PlayerEntity")
                || n.contains("class_1657")
                || "net.minecraft.server.network.ServerPlayerEntity".equals(n)
                || n.contains("server.network.ServerPlayerEntity")
                || n.contains("class_3222");
    }

    /**
     * Broad scan: declared <em>{@code void}</em> methods with a single {@link List}/{@link java.util.Collection}-shaped first param
     * on Mojang Player / ServerPlayer only, named for unlock, award or discover (exclude {@code $} and Polymer in the name).
     */
    private static boolean tryDeclaredVoidRecipeUnlockOnPlayerEntityLayer(class_3222 player, java.util.List<class_2960> idList) {
        // Entries are resolved once and reused for every candidate on every class.
        List<Object> entries = RecipeBookUnlockService.resolveRecipeEntriesForUnlock(player, idList);
        for (Class<?> c = player.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            // Classes in the chain whose names do not match the player classes are skipped, so
            // methods declared only there are never considered here.
            if (!isMojangPlayerRecipeDeclaringClass(c)) {
                continue;
            }
            ArrayList<Method> cands = new ArrayList<>();
            for (Method m : c.getDeclaredMethods()) {
                if (m.getParameterCount() != 1 || m.getReturnType() != void.class) {
                    continue;
                }
                Class<?> firstParam = m.getParameterTypes()[0];
                if (!voidUnlockFirstParamType(firstParam)) {
                    continue;
                }
                String mn = m.getName();
                if (mn.contains("$") || mn.toLowerCase(Locale.ROOT).contains("polymer")) {
                    continue;
                }
                // Any other void collection method on the player is no recipe unlock, so it is not called
                // with recipe data.
                String ln = mn.toLowerCase(Locale.ROOT);
                if (!(ln.contains("unlock") || ln.contains("award") || ln.contains("discover"))) {
                    continue;
                }
                cands.add(m);
            }
            if (cands.isEmpty()) {
                continue;
            }
            // Prefer unlock-ish names first
            cands.sort(Comparator.comparingInt(m -> {
                String n = m.getName().toLowerCase(Locale.ROOT);
                if (n.contains("unlock")) {
                    return 0;
                }
                if (n.contains("award") || n.contains("discover")) {
                    return 1;
                }
                return 2;
            }));
            for (Method m : cands) {
                Class<?> firstParam = m.getParameterTypes()[0];
                try {
                    m.setAccessible(true);
                    // Each candidate is tried with the entries, then the id list; a Collection or
                    // Iterable parameter that is not a List gets the id list through its own inner
                    // try, and any exception moves on to the next candidate.
                    if (!entries.isEmpty()) {
                        try {
                            m.invoke(player, entries);
                            return true;
                        } catch (Throwable ignored) {
                        }
                    }
                    if (List.class.isAssignableFrom(firstParam)) {
                        m.invoke(player, idList);
                        return true;
                    }
                    // Collection / Iterable declared type
                    try {
                        m.invoke(player, idList);
                        return true;
                    } catch (Throwable ignored) {
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Accepts Collection or Iterable parameter types such as List, Set or Iterable itself, and
     * rejects null, Object and any Map type.
     */
    private static boolean voidUnlockFirstParamType(Class<?> firstParam) {
        if (firstParam == null || firstParam == Object.class || Map.class.isAssignableFrom(firstParam)) {
            return false;
        }
        return Collection.class.isAssignableFrom(firstParam) || Iterable.class.isAssignableFrom(firstParam);
    }

    /** Fast path: declared method literally named {@code unlockRecipes} (any owner). */
    private static boolean tryDeclaredUnlockLiteralNameList(class_3222 player, java.util.List<class_2960> idList) {
        // Matches the exact name unlockRecipes on any class in the chain without consulting the
        // mapping resolver; the parameter must be Collection or Iterable.
        List<Object> entries = RecipeBookUnlockService.resolveRecipeEntriesForUnlock(player, idList);
        for (Class<?> c = player.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!"unlockRecipes".equals(m.getName()) || m.getParameterCount() != 1 || m.getReturnType() != void.class) {
                    continue;
                }
                Class<?> firstParam = m.getParameterTypes()[0];
                if (!voidUnlockFirstParamType(firstParam)) {
                    continue;
                }
                try {
                    m.setAccessible(true);
                    if (!entries.isEmpty()) {
                        try {
                            m.invoke(player, entries);
                            return true;
                        } catch (Throwable ignored) {
                        }
                    }
                    // A non-List collection parameter gets only the entries attempt.
                    if (List.class.isAssignableFrom(firstParam)) {
                        m.invoke(player, idList);
                        return true;
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return false;
    }

    /** Any declared {@code void f(Collection)}-shaped method — prefers the mapped {@code unlockRecipes} name. */
    private static boolean tryDeclaredUnlockListVoidUnnamed(class_3222 player, java.util.List<class_2960> idList) {
        // When a preferred name resolves, every class is searched only for that name, and the
        // lone-candidate and keyword steps below never run for any class.
        String preferName = resolveUnlockRecipesMappedName(DESC_VOID_LIST);
        List<Object> entries = RecipeBookUnlockService.resolveRecipeEntriesForUnlock(player, idList);
        for (Class<?> c = player.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            ArrayList<Method> candidates = new ArrayList<>();
            for (Method m : c.getDeclaredMethods()) {
                if (m.getParameterCount() != 1 || m.getReturnType() != void.class) {
                    continue;
                }
                Class<?> firstParam = m.getParameterTypes()[0];
                if (!voidUnlockFirstParamType(firstParam)) {
                    continue;
                }
                candidates.add(m);
            }
            if (candidates.isEmpty()) {
                continue;
            }
            if (preferName != null && !preferName.isBlank()) {
                Method found = null;
                for (Method m : candidates) {
                    if (preferName.equals(m.getName())) {
                        found = m;
                        break;
                    }
                }
                if (found == null) {
                    continue;
                }
                try {
                    found.setAccessible(true);
                    if (!entries.isEmpty()) {
                        try {
                            found.invoke(player, entries);
                            return true;
                        } catch (Throwable ignored) {
                        }
                    }
                    // The id list is passed whatever the parameter type; a mismatch throws and the
                    // search moves up to the superclass.
                    found.invoke(player, idList);
                    return true;
                } catch (Throwable ignored) {
                    continue;
                }
            }
            // Prefer a lone candidate on Mojang Player layers.
            if (isMojangPlayerRecipeDeclaringClass(c) && candidates.size() == 1) {
                Method lone = candidates.get(0);
                Class<?> firstParam = lone.getParameterTypes()[0];
                try {
                    lone.setAccessible(true);
                    if (!entries.isEmpty()) {
                        try {
                            lone.invoke(player, entries);
                            return true;
                        } catch (Throwable ignored) {
                        }
                    }
                    if (List.class.isAssignableFrom(firstParam)) {
                        lone.invoke(player, idList);
                        return true;
                    }
                    try {
                        lone.invoke(player, idList);
                        return true;
                    } catch (Throwable ignored) {
                    }
                } catch (Throwable ignored) {
                }
            }
            // The last step for each class tries candidates named with unlock, award or discover,
            // in getDeclaredMethods order, each with entries first and then the id list.
            for (Method m : candidates) {
                String n = m.getName().toLowerCase(java.util.Locale.ROOT);
                if (!(n.contains("unlock") || n.contains("award") || n.contains("discover"))) {
                    continue;
                }
                try {
                    m.setAccessible(true);
                    if (!entries.isEmpty()) {
                        try {
                            m.invoke(player, entries);
                            return true;
                        } catch (Throwable ignored) {
                        }
                    }
                    if (List.class.isAssignableFrom(m.getParameterTypes()[0])) {
                        m.invoke(player, idList);
                        return true;
                    }
                    try {
                        m.invoke(player, idList);
                        return true;
                    } catch (Throwable ignored) {
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return false;
    }

    /** {@code unlockRecipes(Identifier[])} with void/count result — prefers mapped {@code unlockRecipes}, else unary Id[] API. */
    private static boolean tryDeclaredUnlockIdentifierArray(class_3222 player, class_2960[] ids) {
        // Chooses one method per class by preference: the resolver name, then the literal
        // unlockRecipes, then a lone candidate; if none is chosen, every candidate is tried.
        String preferName = resolveUnlockRecipesMappedName(DESC_VOID_ID_ARRAY);
        for (Class<?> c = player.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            ArrayList<Method> candidates = new ArrayList<>();
            for (Method m : c.getDeclaredMethods()) {
                if (m.getParameterCount() != 1) {
                    continue;
                }
                Class<?> firstParam = m.getParameterTypes()[0];
                if (!firstParam.isArray() || firstParam.getComponentType() != class_2960.class) {
                    continue;
                }
                // Both void and int returns qualify; an int counts as success only when it is
                // positive, so a return of 0 moves the search on.
                Class<?> ret = m.getReturnType();
                if (ret != void.class && ret != int.class && ret != Integer.TYPE) {
                    continue;
                }
                candidates.add(m);
            }
            if (candidates.isEmpty()) {
                continue;
            }
            Method chosen = null;
            if (preferName != null && !preferName.isBlank()) {
                for (Method m : candidates) {
                    if (preferName.equals(m.getName())) {
                        chosen = m;
                        break;
                    }
                }
            }
            if (chosen == null) {
                for (Method m : candidates) {
                    if ("unlockRecipes".equals(m.getName())) {
                        chosen = m;
                        break;
                    }
                }
            }
            if (chosen == null && candidates.size() == 1) {
                chosen = candidates.get(0);
            }
            if (chosen != null) {
                try {
                    chosen.setAccessible(true);
                    // The cast to Object makes the array the single argument instead of letting
                    // varargs spread its elements as separate arguments.
                    Object r = chosen.invoke(player, (Object) ids);
                    if (chosen.getReturnType() == void.class) {
                        return true;
                    }
                    if (r instanceof Integer i && i > 0) {
                        return true;
                    }
                } catch (Throwable ignored) {
                }
                // Once a method is chosen, its failure skips the class's other candidates and
                // moves up the chain.
                continue;
            }
            // Reached only when no name matched and the class has several candidates.
            for (Method m : candidates) {
                try {
                    m.setAccessible(true);
                    Object r = m.invoke(player, (Object) ids);
                    if (m.getReturnType() == void.class) {
                        return true;
                    }
                    if (r instanceof Integer i && i > 0) {
                        return true;
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return false;
    }
}
