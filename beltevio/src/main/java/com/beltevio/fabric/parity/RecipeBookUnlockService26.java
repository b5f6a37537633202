/*
 * Unlocks the recipes listed by EngineRecipes (the discoverable shapeless specs for the FABRIC
 * profile and the discoverable smithing-transform specs) into a player's recipe book, and reports
 * whether any of them is still unknown. Server methods are found through reflection by name and
 * parameter shape, so nothing is linked against a fixed signature. unlockAllFor builds identifiers
 * and recipe registry keys, then tries player award methods, then recipe objects passed to
 * awardRecipes, then recipe-book methods, then a silent awardRecipesByKey overload, and stops at
 * the first path that reports a positive count. Reflective failures are swallowed and turn into 0,
 * null or an empty list, while two AtomicBoolean flags allow at most one warning each for the life
 * of the class.
 */
package com.beltevio.fabric.parity;

import com.beltevio.enginecore.recipe.EngineRecipes;
import com.beltevio.enginecore.recipe.ShapelessRecipeSpec;
import com.beltevio.enginecore.recipe.SmithingTransformRecipeSpec;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Minimal, reflection-based helper to programmatically unlock Squid
 * recipes into a player's recipe book for Minecraft 26.x.
 *
 * This is best-effort and will NO-OP if the underlying API is missing.
 */
public final class RecipeBookUnlockService26 {
    /**
     * Used only for the one-time warnings when awardRecipesByKey or awardRecipes(Collection)
     * throws.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("squidserversitems");

    /**
     * Flipped once by compareAndSet on the first failing awardRecipesByKey call and never reset,
     * so later failures log nothing.
     */
    private static final AtomicBoolean LOGGED_AWARD_BY_KEY_FAIL_ONCE = new AtomicBoolean(false);
    /**
     * Same one-shot rule as the flag above, for failures of awardRecipes(Collection) with recipe
     * objects.
     */
    private static final AtomicBoolean LOGGED_AWARD_RECIPES_FAIL_ONCE = new AtomicBoolean(false);

    /**
     * Static helpers only; the class is never instantiated.
     */
    private RecipeBookUnlockService26() {}

    /**
     * True when the player's recipe book is missing at least one discoverable recipe.
     *
     * This is best-effort: if the recipe list can't be resolved, returns false; if the recipe book
     * can't be introspected, returns true.
     */
    public static boolean hasUndiscoveredSquidRecipes(Object player) {
        // A null player reports nothing to discover instead of asking callers to unlock.
        if (player == null) {
            return false;
        }

        List<Identifier> ids = listDiscoverableSquidRecipeIds();
        // An empty list, which also happens when EngineRecipes throws during listing, counts as
        // nothing to discover.
        if (ids.isEmpty()) {
            return false;
        }

        // Only report nothing to discover when the recipe book is known to contain every discoverable;
        // if that can't be determined, report undiscovered recipes.
        if (hasAllDiscoverableKnown26(player, ids)) {
            return false;
        }

        return true;
    }

    /**
     * Builds ids in the "squidserversitems" namespace, shapeless specs first and smithing
     * transforms after, keeping order and any duplicates. If an EngineRecipes call throws, the ids
     * added before the throw are still returned, so the list can be partial, for example every
     * shapeless id and no smithing ids.
     */
    private static List<Identifier> listDiscoverableSquidRecipeIds() {
        List<Identifier> ids = new ArrayList<>();

        try {
            for (ShapelessRecipeSpec s : EngineRecipes.discoverableShapeless(EngineRecipes.UnlockProfile.FABRIC)) {
                ids.add(Identifier.fromNamespaceAndPath("squidserversitems", s.recipePath()));
            }
            for (SmithingTransformRecipeSpec s : EngineRecipes.discoverableSmithingTransforms()) {
                ids.add(Identifier.fromNamespaceAndPath("squidserversitems", s.recipePath()));
            }
        } catch (Throwable ignored) {
            // best-effort
        }

        return ids;
    }

    /**
     * Shorthand that requests the notifying paths, so toast and client sync are attempted.
     */
    public static int unlockAllFor(Object server, Object player) {
        return unlockAllFor(server, player, true);
    }

    /**
     * Unlocks all Squid recipe ids into the given player's recipe book.
     * Returns the number of unlocked recipes (best-effort; 0 if unknown).
     */
    public static int unlockAllFor(Object server, Object player, boolean notifyRecipeUnlockToast) {
        // Both arguments are required even though the server is only read by the recipe-object
        // fallback.
        if (server == null || player == null) {
            return 0;
        }

        List<Identifier> ids = listDiscoverableSquidRecipeIds();
        if (ids.isEmpty()) {
            return 0;
        }

        // Some server-side APIs expect RecipeKeys; others accept Identifier.
        // Prefer keys for the "notify" award paths.
        List<ResourceKey<?>> keys = toRecipeKeys(ids);

        // ret stays 0 until a path reports a positive count, and each later path runs only while
        // ret is 0, so the first success decides the result.
        int ret = 0;

        // Preferred path for toast + chat: award recipes directly on the player.
        if (notifyRecipeUnlockToast) {
            // Prefer methods like player.awardRecipesByKey(keys/ids)
            int playerCount = tryUnlockViaPlayer(player, !keys.isEmpty() ? keys : ids);
            // Keys are passed when conversion worked; toRecipeKeys returns an empty list on any
            // failure, and then the raw identifiers are used instead.
            if (playerCount > 0) {
                trySyncRecipeBookToClient(player);
                ret = playerCount;
            }

            // Fallback: resolve actual Recipe objects and pass them to player.awardRecipes(Collection)
            if (ret == 0) {
                try {
                    // Recipe objects come from the server's recipe manager, looked up by the same
                    // namespace as the listed ids.
                    List<Object> recipes = resolveEngineRecipes(server, "squidserversitems");
                    if (!recipes.isEmpty()) {
                        int awardCount = tryAwardRecipes(player, recipes);
                        if (awardCount > 0) {
                            trySyncRecipeBookToClient(player);
                            ret = awardCount;
                        }
                    }
                } catch (Throwable ignored) {
                    // best-effort
                }
            }
        }

        // Fallback path: recipe book APIs.
        if (ret == 0) {
            // Runs for both notify modes; the client sync below only happens when a toast was
            // requested.
            int bookCount = tryUnlockViaRecipeBook(player, ids, keys);
            if (bookCount > 0) {
                if (notifyRecipeUnlockToast) {
                    trySyncRecipeBookToClient(player);
                }
                ret = bookCount;
            }
        }

        // Last resort when no toast was requested: the awardRecipesByKey overload with notify=false.
        if (ret == 0 && !notifyRecipeUnlockToast) {
            // Reached only when no toast was requested and every earlier path returned 0; the
            // explicit false asks the server not to notify.
            int silentCount = tryAwardRecipesByKeyWithNotifyFlag(player, !keys.isEmpty() ? keys : ids, false);
            if (silentCount > 0) {
                ret = silentCount;
            }
        }

        // The count comes from the method that worked or from the size of the list passed to it,
        // so it need not match how many recipes were newly unlocked.
        return ret;
    }

    /**
     * For each id, calls the first public method of the recipe book that takes one Identifier and
     * returns boolean. A false result, a book with no such method, a missing book or any exception
     * gives false; a null or empty id list gives true. getMethods returns methods in no particular
     * order, so when several such methods exist the one consulted is not fixed.
     */
    private static boolean hasAllDiscoverableKnown26(Object player, List<Identifier> ids) {
        if (player == null || ids == null || ids.isEmpty()) {
            return true;
        }

        Object book = tryInvokeNoArg(player, "getRecipeBook");
        if (book == null) {
            return false;
        }

        try {
            for (Identifier id : ids) {
                boolean anyChecked = false;
                // getMethods includes inherited public methods, so a matching method declared on a
                // superclass is also found.
                for (Method m : book.getClass().getMethods()) {
                    if (m.getParameterCount() == 1
                            && m.getParameterTypes()[0] == Identifier.class
                            && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                        Object r = m.invoke(book, id);
                        anyChecked = true;
                        if (r instanceof Boolean b && !b) {
                            return false;
                        }
                        // Only the first matching method is consulted for each id; its true result
                        // moves on to the next id.
                        break;
                    }
                }
                if (!anyChecked) {
                    return false;
                }
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Looks for a public void awardRecipesByKey taking an iterable and a boolean, and invokes it
     * with arg and the flag. The first call that does not throw decides the count: the list size
     * for a List argument, otherwise 1. A throwing candidate moves on to the next one, and no
     * match gives 0.
     */
    private static int tryAwardRecipesByKeyWithNotifyFlag(Object player, Object arg, boolean notify) {
        if (player == null || arg == null) {
            return 0;
        }

        try {
            for (Method m : player.getClass().getMethods()) {
                if (!"awardRecipesByKey".equals(m.getName())) {
                    continue;
                }
                if (m.getParameterCount() != 2) {
                    continue;
                }

                Class<?> p0 = m.getParameterTypes()[0];
                Class<?> p1 = m.getParameterTypes()[1];
                if (!(p1 == boolean.class || p1 == Boolean.class)) {
                    continue;
                }

                // All three checks reduce to p0 being Iterable or a subtype; a parameter declared
                // as a narrower type rejects a mismatched arg at invoke time, and the inner catch
                // moves on.
                if (!(List.class.isAssignableFrom(p0) || Collection.class.isAssignableFrom(p0) || Iterable.class.isAssignableFrom(p0))) {
                    continue;
                }
                if (m.getReturnType() != void.class) {
                    continue;
                }

                try {
                    m.invoke(player, arg, notify);
                    if (arg instanceof List<?> list) {
                        return list.size();
                    }
                    return 1;
                } catch (Throwable ignored) {
                    // try next
                }
            }
            return 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Wraps each identifier in a key of the recipe registry. A failure on any id discards the
     * whole list and returns an empty one, which callers treat as no keys.
     */
    private static List<ResourceKey<?>> toRecipeKeys(List<Identifier> ids) {
        if (ids == null || ids.isEmpty()) {
            return List.of();
        }

        try {
            List<ResourceKey<?>> out = new ArrayList<>(ids.size());
            for (Identifier id : ids) {
                out.add(ResourceKey.create(Registries.RECIPE, id));
            }
            return out;
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    /**
     * Rebuilds the wanted ids in the given namespace and looks each one up in the server's recipe
     * manager. If at least one is found, only the found recipes are returned. Otherwise it scans
     * zero-argument methods that return a Map or Iterable and returns the first non-empty batch,
     * filtered by namespace only, so it may hold recipes outside the discoverable list.
     */
    private static List<Object> resolveEngineRecipes(Object server, String namespace) {
        // Best-effort: look up known ids first, then fall back to a full scan.
        List<Identifier> want = new ArrayList<>();
        try {
            EngineRecipes.discoverableShapeless(EngineRecipes.UnlockProfile.FABRIC)
                .forEach(s -> want.add(Identifier.fromNamespaceAndPath(namespace, s.recipePath())));
            EngineRecipes.discoverableSmithingTransforms()
                .forEach(s -> want.add(Identifier.fromNamespaceAndPath(namespace, s.recipePath())));
        } catch (Throwable ignored) {
            // best-effort
        }

        // Without a reachable recipe manager there is nothing to resolve, so the result is empty.
        Object recipeManager = tryInvokeNoArg(server, "getRecipeManager");
        if (recipeManager == null) {
            return List.of();
        }

        // Try direct lookup by Identifier.
        List<Object> found = new ArrayList<>();
        for (Identifier id : want) {
            Object r = tryGetRecipeById(recipeManager, id);
            if (r != null) {
                found.add(r);
            }
        }

        // Partial hits stop here: if 3 of 5 wanted ids resolve, those 3 are returned and the scan
        // never runs.
        if (!found.isEmpty()) {
            return found;
        }

        // Fallback: scan collection and filter by recipe id namespace.
        List<Object> out = new ArrayList<>();
        try {
            for (Method m : recipeManager.getClass().getMethods()) {
                if (m.getParameterCount() != 0) {
                    continue;
                }
                Class<?> rt = m.getReturnType();
                // The Collection check is already covered by Iterable; Map needs its own check
                // because a Map is not Iterable.
                if (!(Map.class.isAssignableFrom(rt) || Iterable.class.isAssignableFrom(rt) || Collection.class.isAssignableFrom(rt))) {
                    continue;
                }
                Object v;
                try {
                    v = m.invoke(recipeManager);
                } catch (Throwable ignoredMethod) {
                    continue;
                }

                collectFromContainer(v, namespace, out);
                // The first method whose contents yield any match wins, and later methods are not
                // invoked.
                if (!out.isEmpty()) {
                    return out;
                }
            }
        } catch (Throwable ignored) {
            // best-effort
        }

        return out;
    }

    /**
     * Tries the named single-Identifier lookups in a fixed order, then every public method taking
     * exactly one Identifier. An Optional result is unwrapped, and an empty Optional returns null
     * at once without trying further names or the scan.
     */
    private static Object tryGetRecipeById(Object recipeManager, Identifier id) {
        if (recipeManager == null || id == null) {
            return null;
        }
        for (String name : new String[]{"get", "byKey", "getRecipe", "getRecipeFor"}) {
            try {
                // getMethod needs an exact Identifier parameter, so overloads taking other types
                // are skipped by the NoSuchMethodException caught below.
                Method m = recipeManager.getClass().getMethod(name, Identifier.class);
                Object v = m.invoke(recipeManager, id);
                if (v instanceof Optional<?> opt) {
                    return opt.orElse(null);
                }
                if (v != null) {
                    return v;
                }
            } catch (Throwable ignored) {
                // next
            }
        }

        try {
            // In this scan an exception from any invoked method leaves the loop through the outer
            // catch, and the result is null.
            for (Method m : recipeManager.getClass().getMethods()) {
                Class<?>[] pt = m.getParameterTypes();
                if (pt.length != 1 || pt[0] != Identifier.class) {
                    continue;
                }
                Object v = m.invoke(recipeManager, id);
                if (v instanceof Optional<?> opt) {
                    return opt.orElse(null);
                }
                if (v != null) {
                    return v;
                }
            }
        } catch (Throwable ignored) {
            // ignore
        }

        return null;
    }

    /**
     * For a Map, keeps the non-null values whose key is an Identifier in the namespace. For an
     * Iterable, keeps the elements whose extracted id is in the namespace. Anything else adds
     * nothing. If iteration throws midway, the elements already added stay in out.
     */
    private static void collectFromContainer(Object container, String namespace, List<Object> out) {
        if (container == null) {
            return;
        }

        try {
            if (container instanceof Map<?, ?> map) {
                for (var e : map.entrySet()) {
                    Object k = e.getKey();
                    if (k instanceof Identifier id && namespace.equals(id.getNamespace())) {
                        Object v = e.getValue();
                        if (v != null) {
                            out.add(v);
                        }
                    }
                }
                return;
            }

            if (container instanceof Iterable<?> it) {
                for (Object o : it) {
                    Identifier id = tryExtractId(o);
                    if (id != null && namespace.equals(id.getNamespace())) {
                        out.add(o);
                    }
                }
            }
        } catch (Throwable ignored) {
            // best-effort
        }
    }

    private static List<Identifier> resolveRecipeIdsFromObjects(List<Object> objs, String namespace) {
        List<Identifier> ids = new ArrayList<>();
        for (Object o : objs) {
            Identifier id = tryExtractId(o);
            if (id != null && namespace.equals(id.getNamespace())) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Runs in two phases. For a non-empty List it first invokes the first public void
     * awardRecipesByKey with one iterable parameter; a throw logs once and returns 0, and success
     * returns the list size. Only when no such method exists does the second phase try
     * awardRecipes, unlockRecipes and discoverRecipes in that order with any one-parameter
     * overload that accepts arg.
     */
    private static int tryUnlockViaPlayer(Object player, Object arg) {
        // Prefer awardRecipesByKey(List<RecipeKey>) when arg is a List of keys.
        if (arg instanceof List<?> listArg && !listArg.isEmpty()) {
            try {
                // If arg is keys (List<RecipeKey>), prefer awardRecipesByKey(List)
                for (Method m : player.getClass().getMethods()) {
                    if (!m.getName().equals("awardRecipesByKey")) {
                        continue;
                    }
                    if (m.getParameterCount() != 1) {
                        continue;
                    }
                    Class<?> pt = m.getParameterTypes()[0];
                    if (!(List.class.isAssignableFrom(pt) || Collection.class.isAssignableFrom(pt) || Iterable.class.isAssignableFrom(pt))) {
                        continue;
                    }
                    if (m.getReturnType() != void.class) {
                        continue;
                    }

                    try {
                        m.invoke(player, arg);
                    } catch (Throwable t) {
                        if (LOGGED_AWARD_BY_KEY_FAIL_ONCE.compareAndSet(false, true)) {
                            // Stays "<empty>" only when the first element is null, since the list
                            // is known to be non-empty here.
                            String elemCls = "<empty>";
                            if (arg instanceof List<?> l && !l.isEmpty() && l.get(0) != null) {
                                elemCls = l.get(0).getClass().getName();
                            }
                            LOGGER.warn("[recipes] 26.x awardRecipesByKey failed (argElemClass={}): {}", elemCls, String.valueOf(t));

                            // If invocation reflected via InvocationTargetException, unwrap and log the cause too.
                            try {
                                // Method.invoke wraps exceptions thrown by the target method in
                                // InvocationTargetException, so the cause carries the server's own
                                // error.
                                Throwable cause = (t instanceof InvocationTargetException ite) ? ite.getCause() : null;
                                if (cause != null) {
                                    LOGGER.warn("[recipes] 26.x awardRecipesByKey cause: {}: {}", cause.getClass().getName(), String.valueOf(cause.getMessage()));
                                }
                            } catch (Throwable ignored) {
                                // ignore
                            }
                        }
                        // A failed call ends the whole attempt, and the fallback names below are
                        // not tried; unlockAllFor then moves on to awarding recipe objects.
                        return 0;
                    }
                    // The count is the size of the list passed in, not a figure reported by the
                    // server.
                    return listArg.size();
                }
            } catch (Throwable ignored) {
                // fall through
            }
        }

        String[] names = {
            "awardRecipes",
            "unlockRecipes",
            "discoverRecipes"
        };

        for (String name : names) {
            try {
                for (Method m : player.getClass().getMethods()) {
                    if (!m.getName().equals(name)) {
                        continue;
                    }
                    if (m.getParameterCount() != 1) {
                        continue;
                    }

                    Class<?> pt = m.getParameterTypes()[0];
                    // Accepts a parameter that arg is an instance of, or one declared as a
                    // supertype of List, Collection or Iterable, for example a Collection
                    // parameter for a List argument.
                    if (!(pt.isInstance(arg) || (arg instanceof List && pt.isAssignableFrom(List.class)) || (arg instanceof Collection && pt.isAssignableFrom(Collection.class)) || (arg instanceof Iterable && pt.isAssignableFrom(Iterable.class)))) {
                        continue;
                    }

                    Object r = m.invoke(player, arg);
                    // An Integer result is returned as is, even 0, and unlockAllFor treats 0 as
                    // failure and goes on to its next path.
                    if (r instanceof Integer i) {
                        return i;
                    }
                    if (arg instanceof Collection<?> c) {
                        return c.size();
                    }
                    // A non-collection argument that was accepted counts as a single unlock.
                    return 1;
                }
            } catch (Throwable ignored) {
                // best-effort: try next
            }
        }
        return 0;
    }

    /**
     * Uses only a public awardRecipes taking one Collection or Iterable and returning int, invoked
     * with the resolved recipe objects. The first such method decides the result: its returned
     * count, or 0 with a one-time warning if it throws.
     */
    private static int tryAwardRecipes(Object player, List<Object> recipes) {
        if (player == null || recipes == null || recipes.isEmpty()) {
            return 0;
        }

        try {
            for (Method m : player.getClass().getMethods()) {
                if (!m.getName().equals("awardRecipes")) {
                    continue;
                }
                if (m.getParameterCount() != 1) {
                    continue;
                }

                Class<?> pt = m.getParameterTypes()[0];
                if (!(Collection.class.isAssignableFrom(pt) || Iterable.class.isAssignableFrom(pt))) {
                    continue;
                }
                // Integer.TYPE is the same class object as int.class, so only a primitive int
                // return passes.
                if (!(m.getReturnType() == int.class || m.getReturnType() == Integer.TYPE)) {
                    continue;
                }

                Object r;
                try {
                    r = m.invoke(player, recipes);
                } catch (Throwable t) {
                    if (LOGGED_AWARD_RECIPES_FAIL_ONCE.compareAndSet(false, true)) {
                        // recipes is non-empty here because of the guard at the top of the method.
                        String elemCls = recipes.get(0) != null ? recipes.get(0).getClass().getName() : "<null>";
                        LOGGER.warn("[recipes] 26.x awardRecipes(Collection) failed (elemClass={}): {}", elemCls, String.valueOf(t));

                        try {
                            Throwable cause = (t instanceof InvocationTargetException ite) ? ite.getCause() : null;
                            if (cause != null) {
                                LOGGER.warn("[recipes] 26.x awardRecipes cause: {}: {}", cause.getClass().getName(), String.valueOf(cause.getMessage()));
                            }
                        } catch (Throwable ignored) {
                            // ignore
                        }
                    }
                    return 0;
                }

                if (r instanceof Integer i) {
                    return i;
                }
                return recipes.size();
            }
        } catch (Throwable ignored) {
            // best-effort
        }

        return 0;
    }

    private static int tryUnlockViaRecipeBook(Object player, List<Identifier> ids) {
        return tryUnlockViaRecipeBook(player, ids, List.of());
    }

    /**
     * First pass: two-parameter methods taking an iterable and something the player fits,
     * returning int, called with keys and then with ids, and the first positive result is
     * returned. Second pass: one-parameter iterable methods returning void or int. A positive int
     * is returned, a void call counts as success, and a zero result moves on to the next method.
     */
    private static int tryUnlockViaRecipeBook(Object player, List<Identifier> ids, List<ResourceKey<?>> keys) {
        if (player == null) {
            return 0;
        }

        boolean hasIds = ids != null && !ids.isEmpty();
        boolean hasKeys = keys != null && !keys.isEmpty();
        if (!hasIds && !hasKeys) {
            return 0;
        }

        Object recipeBook = tryInvokeNoArg(player, "getRecipeBook");
        if (recipeBook == null) {
            return 0;
        }

        // Recipe book APIs may use a ServerPlayer as a "broadcast target".
        // Assume the provided ServerPlayer object is the correct target.
        Object serverPlayer = player;

        // Try a few shapes: (Collection, ServerPlayer) with keys then ids, then (Collection).
        try {
            // (Collection, ServerPlayer)
            for (Method m : recipeBook.getClass().getMethods()) {
                Class<?>[] pt = m.getParameterTypes();
                if (pt.length != 2) {
                    continue;
                }
                if (!(Collection.class.isAssignableFrom(pt[0]) || Iterable.class.isAssignableFrom(pt[0]))) {
                    continue;
                }
                // For a non-null player both checks give the same answer.
                if (!(pt[1].isInstance(serverPlayer) || pt[1].isAssignableFrom(serverPlayer.getClass()))) {
                    continue;
                }
                if (!(m.getReturnType() == int.class || m.getReturnType() == Integer.TYPE)) {
                    continue;
                }

                Object r = null;
                if (hasKeys) {
                    try {
                        r = m.invoke(recipeBook, keys, serverPlayer);
                    } catch (Throwable ignored) {
                        // try ids next
                    }
                }
                // r is null only when there were no keys or the key call threw, because an int
                // method that returns always yields a non-null Integer.
                if (r == null && hasIds) {
                    try {
                        r = m.invoke(recipeBook, ids, serverPlayer);
                    } catch (Throwable ignored) {
                        // try the next method
                    }
                }

                // A zero or negative count is treated as no progress, and the next method is
                // tried.
                if (r instanceof Integer i && i > 0) {
                    return i;
                }
            }

            // (Collection)
            for (Method m : recipeBook.getClass().getMethods()) {
                Class<?>[] pt = m.getParameterTypes();
                if (pt.length != 1) {
                    continue;
                }
                if (!(Collection.class.isAssignableFrom(pt[0]) || Iterable.class.isAssignableFrom(pt[0]))) {
                    continue;
                }
                if (!(m.getReturnType() == void.class || m.getReturnType() == int.class || m.getReturnType() == Integer.TYPE)) {
                    continue;
                }

                Object r = null;
                // A void method returns null even when the key call worked, so the identifier call
                // runs only when keys were absent or the key call threw.
                boolean calledWithKeys = false;
                if (hasKeys) {
                    try {
                        r = m.invoke(recipeBook, keys);
                        calledWithKeys = true;
                    } catch (Throwable ignored) {
                        // try ids next
                    }
                }
                if (!calledWithKeys && hasIds) {
                    // Unlike the key call, a throw here is not caught per method and ends the
                    // whole search with 0 through the outer catch.
                    r = m.invoke(recipeBook, ids);
                }

                if (r instanceof Integer i) {
                    if (i > 0) {
                        return i;
                    }
                }

                if (m.getReturnType() == void.class) {
                    // A void call counts as unlocking every identifier, so 12 ids give 12
                    // whichever list was passed and however many were new.
                    return ids.size();
                }
            }
        } catch (Throwable ignored) {
            // best-effort
        }

        return 0;
    }

    /**
     * Tries the preferred names in order, invoking the first one-parameter method with that name
     * that accepts the player, and stops. A throw moves on to the next name. If none match, any
     * void one-parameter method whose name contains send or sync and accepts the player is invoked
     * once. The outcome is not reported to the caller.
     */
    private static void trySyncRecipeBookToClient(Object player) {
        // Optional: push updated recipe-book state to the client so unlocks show immediately.
        if (player == null) {
            return;
        }

        Object recipeBook = tryInvokeNoArg(player, "getRecipeBook");
        if (recipeBook == null) {
            return;
        }

        // Preferred: recipeBook.sendInitialRecipeBookPacket(player) / sendInitialRecipeBook(player)
        String[] preferred = new String[]{
                "sendInitialRecipeBook",
                "sendInitialRecipeBookPacket",
                "sendInitialRecipes",
                "sendRecipes",
                "sendToPlayer"
        };

        for (String name : preferred) {
            try {
                for (Method m : recipeBook.getClass().getMethods()) {
                    if (!m.getName().equals(name)) {
                        continue;
                    }
                    Class<?>[] pt = m.getParameterTypes();
                    if (pt.length != 1) {
                        continue;
                    }
                    // The player is passed as the single argument, so only methods whose parameter
                    // type the player's class satisfies are called.
                    if (pt[0].isInstance(player) || pt[0].isAssignableFrom(player.getClass())) {
                        m.invoke(recipeBook, player);
                        return;
                    }
                }
            } catch (Throwable ignored) {
                // try next
            }
        }

        // Fallback: any void send/sync method taking the player.
        try {
            for (Method m : recipeBook.getClass().getMethods()) {
                if (m.getParameterCount() != 1) {
                    continue;
                }
                if (m.getReturnType() != void.class) {
                    continue;
                }
                String n = m.getName();
                // Matches substrings anywhere in the name, so names such as "resendAll" or
                // "syncState" also qualify.
                if (n.contains("send") || n.contains("Send") || n.contains("sync") || n.contains("Sync")) {
                    Class<?> pt = m.getParameterTypes()[0];
                    if (pt.isInstance(player) || pt.isAssignableFrom(player.getClass())) {
                        m.invoke(recipeBook, player);
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {
            // ignore
        }
    }

    /**
     * Looks up a public zero-argument method, inherited ones included, and returns its result. A
     * null object, a missing method or a throwing call all give null, so a method that returns
     * null cannot be told apart from a failure.
     */
    private static Object tryInvokeNoArg(Object obj, String name) {
        try {
            Method m = obj.getClass().getMethod(name);
            if (m.getParameterCount() != 0) {
                return null;
            }
            return m.invoke(obj);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns the object itself when it is an Identifier, otherwise the result of id() or getId().
     * The method must be declared to return exactly Identifier, so methods declared with another
     * return type are ignored, and null is returned when nothing matches.
     */
    private static Identifier tryExtractId(Object obj) {
        if (obj == null) {
            return null;
        }

        // common: Identifier itself
        if (obj instanceof Identifier id) {
            return id;
        }

        // record-style: id()
        try {
            Method m = obj.getClass().getMethod("id");
            if (m.getParameterCount() == 0 && m.getReturnType() == Identifier.class) {
                Object v = m.invoke(obj);
                if (v instanceof Identifier id) {
                    return id;
                }
            }
        } catch (Throwable ignored) {
            // next
        }

        // recipe-like: getId()
        try {
            Method m = obj.getClass().getMethod("getId");
            if (m.getParameterCount() == 0 && m.getReturnType() == Identifier.class) {
                Object v = m.invoke(obj);
                if (v instanceof Identifier id) {
                    return id;
                }
            }
        } catch (Throwable ignored) {
            // not found
        }

        return null;
    }
}
