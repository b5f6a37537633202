/*
 * Finds the recipe ids to grant a server player, adds them to that player's class_3441 book, and
 * reports how many became known. It reaches every game method through reflection and treats any
 * failure as a zero or empty result. The ids come from the engine's discoverable shapeless and
 * smithing-transform specs under one namespace, and only those that the server's method_3772
 * object reports present are kept. unlockAllFor counts what the book already holds, then
 * unlockRecipesSafe walks a fixed chain of unlock strategies and stops at the first that shows
 * progress, measuring it with that same count. Several strategies first look up entry objects for
 * the ids through a four-stage search of that server object, and two volatile static caches keep
 * the book's fields and its boolean id check between calls.
 */
package com.beltevio.fabric.parity;

import com.beltevio.enginecore.recipe.EngineRecipes;
import com.beltevio.enginecore.recipe.ShapelessRecipeSpec;
import com.beltevio.enginecore.recipe.SmithingTransformRecipeSpec;
import com.beltevio.fabric.FabricIdentifiers;
import com.beltevio.fabric.compat.FabricMappedPlayerRecipeUnlock;
import com.beltevio.fabric.compat.FabricRemappedPackets;
import com.beltevio.fabric.compat.RecipeIdReflection;
import com.beltevio.fabric.compat.RecipeManagerCompat;
import com.beltevio.fabric.compat.ServerPlayerCompat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.MappingResolver;
import net.minecraft.class_2596;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3441;
import net.minecraft.class_3956;
import net.minecraft.server.MinecraftServer;

public final class RecipeBookUnlockService {
	/**
	 * Declared fields of the last book class scanned, each already passed to setAccessible.
	 * scanKnownRecipeIdsBestEffort rebuilds the array when it is null or when its first field
	 * belongs to a class other than the current book's class. Because the field is volatile, a
	 * thread reads either the old array or the new one whole; two threads may both rebuild it,
	 * which only repeats work.
	 */
	private static volatile Field[] RECIPEBOOK_FIELDS;
	/**
	 * Cached boolean id check found by findRecipeBookContainsId. Null means none was found or none
	 * has been looked up yet. countKnownInRecipeBook searches again whenever it is null or
	 * declared by a class other than the book's runtime class.
	 */
	private static volatile Method RECIPEBOOK_CONTAINS_ID;

	private RecipeBookUnlockService() {
	}

	/**
	 * Copies the ids into an array and returns the entry objects that the staged search in
	 * resolveRecipeEntryObjectsBestEffort finds for them. A null player, a null list or an empty
	 * list gives an immutable empty list without touching the server. The result may hold fewer
	 * entries than there are ids.
	 */
	public static List<Object> resolveRecipeEntriesForUnlock(final class_3222 player, final List<class_2960> idList) {
		if (player == null || idList == null || idList.isEmpty()) {
			return List.of();
		}

		return resolveRecipeEntryObjectsBestEffort(player, idList.toArray(new class_2960[0]));
	}

	/**
	 * Sort key for int-returning player methods, compared on the lower-cased name so case does not
	 * matter: 0 when the name contains "unlock", 1 for "award" or "discover", 2 otherwise.
	 * Example: unlockRecipes gets 0 and awardRecipes gets 1, so after the stable sort the unlock
	 * method is tried first.
	 */
	private static int playerIntUnlockMethodSortKey(final Method m) {
		final String n = m.getName().toLowerCase(Locale.ROOT);
		if (n.contains("unlock")) {
			return 0;
		}
		if (n.contains("award") || n.contains("discover")) {
			return 1;
		}
		return 2;
	}

	/**
	 * Same ranking for the book's two-argument methods, except that "add" takes the place of
	 * "discover" in the middle rank; a name containing "add" but not "unlock" gets 1.
	 */
	private static int recipeBookIntUnlockMethodSortKey(final Method m) {
		final String n = m.getName().toLowerCase(Locale.ROOT);
		if (n.contains("unlock")) {
			return 0;
		}
		if (n.contains("award") || n.contains("add")) {
			return 1;
		}
		return 2;
	}

	/**
	 * Delegates with notification on, so the client packet and sync steps run after a successful
	 * unlock.
	 */
	public static int unlockAllFor(final class_3222 player) {
		return unlockAllFor(player, true);
	}

	/**
	 * Uses the same id resolution and count as unlockAllFor but changes nothing. It returns true
	 * when fewer ids count as known than were resolved. Example: 12 ids with 10 known gives true,
	 * 12 of 12 gives false, and no resolved ids gives false.
	 */
	public static boolean hasUndiscoveredSquidRecipes(final class_3222 player) {
		if (player == null) {
			return false;
		}

		final class_2960[] ids = resolveAllSquidRecipeIds(player, "squidserversitems");
		if (ids.length == 0) {
			return false;
		}

		return countKnownInRecipeBook(player, ids) < ids.length;
	}

	/**
	 * @param notifyRecipeUnlockToast When {@code false}, the S2C unlock packet paths and the client sync are skipped.
	 */
	public static int unlockAllFor(final class_3222 player, final boolean notifyRecipeUnlockToast) {
		// A null player or an empty id set gives 0 before any reflection on the book.
		if (player == null) {
			return 0;
		}

		final class_2960[] ids = resolveAllSquidRecipeIds(player, "squidserversitems");
		if (ids.length == 0) {
			return 0;
		}

		// When every resolved id already counts as known, that count is returned with no unlock
		// attempt. So the result is ids.length here, but only the newly gained number after a real
		// unlock. Example: 12 of 12 known returns 12; 9 known followed by an unlock that the probe
		// sees returns 3.
		final int alreadyKnown = countKnownInRecipeBook(player, ids);
		if (alreadyKnown >= ids.length) {
			return alreadyKnown;
		}

		// n is the probe delta, or the count the winning strategy reported when the probe shows no
		// rise. A value of 0 means every strategy failed, and then no dirty mark, packet or sync
		// follows.
		final int n = unlockRecipesSafe(player, ids, notifyRecipeUnlockToast);
		if (n > 0) {
			countKnownInRecipeBook(player, ids);
			if (notifyRecipeUnlockToast) {
				// Sends an ADD packet naming every resolved id, including ids that were already
				// known before this call. The packet's own result is ignored.
				forceClientUnlockPacketBestEffort(player, ids);
			}

			// Runs whether or not notification is on, so a silent unlock still calls the book's
			// first zero-arg method named like dirty or changed.
			markRecipeBookDirtyBestEffort(player);

			if (notifyRecipeUnlockToast) {
				// The sync runs after the dirty mark and only when notifying. It calls at most one
				// send-like or sync-like method on the book.
				trySyncRecipeBookToClient(player);
			}

			countKnownInRecipeBook(player, ids);
		}
		return n;
	}

	/**
	 * The count taken before any attempt is the baseline for every later probe, so each strategy's
	 * success is judged by how many more ids the book holds than at the start. allowClientToast
	 * gates only the final packet strategy; every earlier strategy runs whatever its value.
	 */
	private static int unlockRecipesSafe(final class_3222 player, final class_2960[] ids, final boolean allowClientToast) {
		if (ids == null || ids.length == 0) {
			return 0;
		}

		// Each strategy is tried in turn; the first one reporting a positive count wins.
		final int knownBefore = countKnownInRecipeBook(player, ids);
		final StringJoiner trace = new StringJoiner(" ");
		trace.add("probe0=" + knownBefore + "/" + ids.length);
		final boolean mappedVoid = FabricMappedPlayerRecipeUnlock.tryInvokeUnlockRecipesVoid(player, ids);
		trace.add("mappedVoid=" + mappedVoid);
		final int probeAfterVoid = countKnownInRecipeBook(player, ids);
		trace.add("probe1=" + probeAfterVoid);
		logPersistenceProbe(player, knownBefore, probeAfterVoid, "mappedVoidUnlock");
		// Example: a baseline of 3 of 12 and a probe of 12 after the call return 9. If the probe
		// is still 3, the chain moves on to the next strategy.
		if (mappedVoid && probeAfterVoid > knownBefore) {
			return probeAfterVoid - knownBefore;
		}
		// A void call cannot report a count; without a probe delta, fall through to the other strategies.
		if (mappedVoid && probeAfterVoid <= knownBefore) {
			trace.add("(void-no-probe-delta)");
		}
		// From here each strategy follows one pattern. A positive reported count ends the chain,
		// and the probe delta is returned when the book count rose; otherwise the strategy's own
		// count is returned. Example: a reported 12 with the probe moving from 3 to 5 returns 2,
		// while a probe that stays at 3 returns 12.
		final int viaDeclIntCol = unlockViaPlayerDeclaredIntCollectionUnlock(player, ids);
		trace.add("declIntCol=" + viaDeclIntCol);
		if (viaDeclIntCol > 0) {
			final int knownAfter = countKnownInRecipeBook(player, ids);
			trace.add("probe2=" + knownAfter);
			logPersistenceProbe(player, knownBefore, knownAfter, "playerDeclaredIntCollection");
			if (knownAfter > knownBefore) {
				return knownAfter - knownBefore;
			}
			return viaDeclIntCol;
		}
		// Book methods are tried only after both player-side collection paths reported nothing.
		final int viaBook = unlockViaRecipeBook(player, ids);
		trace.add("recipeBook=" + viaBook);
		if (viaBook > 0) {
			final int knownAfter = countKnownInRecipeBook(player, ids);
			trace.add("probe3=" + knownAfter);
			logPersistenceProbe(player, knownBefore, knownAfter, "recipeBook");
			if (knownAfter > knownBefore) {
				return knownAfter - knownBefore;
			}
			return viaBook;
		}
		final int viaEntries = unlockViaPlayerRecipeEntries(player, ids);
		trace.add("playerEntries=" + viaEntries);
		if (viaEntries > 0) {
			final int knownAfter = countKnownInRecipeBook(player, ids);
			trace.add("probe4=" + knownAfter);
			logPersistenceProbe(player, knownBefore, knownAfter, "playerRecipeEntries");
			if (knownAfter > knownBefore) {
				return knownAfter - knownBefore;
			}
			return viaEntries;
		}
		// The name-based player methods count a void call as ids.length, and the probe then
		// decides whether a smaller delta is returned instead.
		final int viaPlayer = unlockViaPlayerMethods(player, ids);
		trace.add("playerMethods=" + viaPlayer);
		if (viaPlayer > 0) {
			final int knownAfter = countKnownInRecipeBook(player, ids);
			trace.add("probe5=" + knownAfter);
			logPersistenceProbe(player, knownBefore, knownAfter, "playerNamedMethods");
			if (knownAfter > knownBefore) {
				return knownAfter - knownBefore;
			}
			return viaPlayer;
		}
		final int viaPlayerSig = unlockViaPlayerSignature(player, ids);
		trace.add("playerSig=" + viaPlayerSig);
		if (viaPlayerSig > 0) {
			final int knownAfter = countKnownInRecipeBook(player, ids);
			trace.add("probe6=" + knownAfter);
			logPersistenceProbe(player, knownBefore, knownAfter, "playerSignature");
			if (knownAfter > knownBefore) {
				return knownAfter - knownBefore;
			}
			return viaPlayerSig;
		}
		// The packet strategy is the only one gated by the flag. In silent mode the trace records
		// the skip, and the chain ends with 0 if nothing earlier worked.
		if (allowClientToast) {
			final int viaPacket = unlockViaUnlockRecipesPacket(player, ids);
			trace.add("packet=" + viaPacket);
			if (viaPacket > 0) {
				final int knownAfter = countKnownInRecipeBook(player, ids);
				trace.add("probe7=" + knownAfter);
				logPersistenceProbe(player, knownBefore, knownAfter, "packet");
				if (knownAfter > knownBefore) {
					return knownAfter - knownBefore;
				}
				return viaPacket;
			}
		} else {
			trace.add("packet=skipped(silent)");
		}

		final int probeEnd = countKnownInRecipeBook(player, ids);
		trace.add("probeEnd=" + probeEnd);
		// Any path that reaches here returns 0, whatever the last probe shows.
		return 0;
	}

	private static void logPersistenceProbe(final class_3222 player, final int before, final int after,
											final String via) {
		if (player == null) {
		}
	}

	/**
	 * Counts how many of the ids the book holds by two independent checks and returns the larger
	 * result. One check calls the cached boolean method per id, the other scans the book's fields.
	 * Example: the method confirms 5 of 12 and the scan finds 7, giving 7. Both checks skip null
	 * ids, and any throw outside the per-id calls gives 0.
	 */
	private static int countKnownInRecipeBook(final class_3222 player, final class_2960[] ids) {
		if (player == null || ids == null || ids.length == 0) {
			return 0;
		}

		try {
			final Object rb = resolveRecipeBookInstance(player);
			if (rb == null) {
				return 0;
			}

			// Look for a single-arg boolean check taking an id (non-polymer).
			Method m = RECIPEBOOK_CONTAINS_ID;
			if (m == null || m.getDeclaringClass() != rb.getClass()) {
				m = findRecipeBookContainsId(rb.getClass());
				RECIPEBOOK_CONTAINS_ID = m;
			}
			int viaMethod = 0;
			if (m != null) {
				for (final class_2960 id : ids) {
					if (id == null) {
						continue;
					}

					try {
						final Object r = m.invoke(rb, id);
						// A false result, a non-Boolean result or a throw for one id leaves that
						// id uncounted and moves on to the next id.
						if (r instanceof Boolean b && b) {
							viaMethod++;
						}
					} catch (final Throwable ignored) {
					}
				}
			}

			// Also scan the book's fields for stored ids.
			final Set<class_2960> known = scanKnownRecipeIdsBestEffort(rb);
			// known is a set, so an id stored in several fields still counts once here.
			int viaScan = 0;
			if (!known.isEmpty()) {
				for (final class_2960 id : ids) {
					if (id != null && known.contains(id)) {
						viaScan++;
					}
				}
			}

			return Math.max(viaMethod, viaScan);
		} catch (final Throwable ignored) {
			return 0;
		}
	}

	/**
	 * Collects every class_2960 reachable from the book's own declared fields, read through the
	 * shared field cache, with one 25,000-unit budget shared across all fields. Running out of
	 * budget returns what was gathered so far, and any outer throw returns an immutable empty set.
	 * Only fields declared on the book's exact class are read, not inherited ones.
	 */
	private static Set<class_2960> scanKnownRecipeIdsBestEffort(final Object recipeBook) {
		if (recipeBook == null) {
			return Set.of();
		}

		try {
			Field[] fs = RECIPEBOOK_FIELDS;
			// The cache is reused only when its first field's declaring class is the book's class.
			// An empty cached array is reused as it stands.
			if (fs == null || (fs.length > 0 && fs[0].getDeclaringClass() != recipeBook.getClass())) {
				fs = recipeBook.getClass().getDeclaredFields();
				for (final Field f : fs) {
					try {
						// A field that cannot be made accessible stays in the array; its get
						// throws later and the loop skips it.
						f.setAccessible(true);
					} catch (final Throwable ignored) {
					}
				}
				RECIPEBOOK_FIELDS = fs;
			}

			final Set<class_2960> out = new HashSet<>();
			int budget = 25_000;

			for (final Field f : fs) {
				final Object v;
				try {
					v = f.get(recipeBook);
				} catch (final Throwable ignored) {
					continue;
				}
				if (v == null) {
					continue;
				}

				final String fn = f.getName().toLowerCase(Locale.ROOT);
				if (!fn.contains("recipe") && !fn.contains("known") && !fn.contains("unlock") && !fn.contains("book")) {
					// The name check does not filter anything; every field is scanned.
				}

				// extractIdsFromUnknown returns the remaining budget, so budget spent on earlier
				// fields shrinks what later fields may use.
				budget = extractIdsFromUnknown(out, v, budget);
				if (budget <= 0) {
					return out;
				}
			}

			return out;
		} catch (final Throwable ignored) {
			return Set.of();
		}
	}

	/**
	 * Recursively gathers ids from one value into out and returns the budget left, which is 0 once
	 * it is spent. A class_2960 costs 1, and a map walks each key and then each value. An iterable
	 * costs 1 per element, nulls included, and checks each element directly, through
	 * RecipeIdReflection and then through its string form, without recursing into it. Any other
	 * value gets one free string parse.
	 */
	private static int extractIdsFromUnknown(final Set<class_2960> out, final Object v, int budget) {
		if (budget <= 0 || v == null) {
			return budget;
		}

		if (v instanceof final class_2960 id) {
			out.add(id);
			return budget - 1;
		}

		if (v instanceof final Map<?, ?> map) {
			for (final Map.Entry<?, ?> e : map.entrySet()) {
				budget = extractIdsFromUnknown(out, e.getKey(), budget);
				if (budget <= 0) {
					return 0;
				}
				budget = extractIdsFromUnknown(out, e.getValue(), budget);
				if (budget <= 0) {
					return 0;
				}
			}
			return budget;
		}

		if (v instanceof final Iterable<?> it) {
			for (final Object o : it) {
				// The check uses the value before it is decremented, so a budget of 3 lets exactly
				// three elements through and the fourth returns 0.
				if (budget-- <= 0) {
					return 0;
				}

				if (o == null) {
					continue;
				}

				if (o instanceof class_2960 id) {
					out.add(id);
					continue;
				}

				final class_2960 rid = RecipeIdReflection.tryExtractRecipeId(o);
				if (rid != null) {
					out.add(rid);
					continue;
				}

				// Some collections store ids differently; try string parsing.
				final String s = String.valueOf(o);
				// Parses the element's String.valueOf text through the same extractor, as the last
				// of three checks for that element.
				final class_2960 tid = RecipeIdReflection.tryExtractRecipeId(s);
				if (tid != null) {
					out.add(tid);
				}
			}
			return budget;
		}

		// Last resort: attempt string parse once.
		try {
			// This parse costs no budget, so values that are neither maps nor iterables never
			// shorten the scan.
			final String s = String.valueOf(v);
			final class_2960 parsedId = RecipeIdReflection.tryExtractRecipeId(s);
			if (parsedId != null) {
				out.add(parsedId);
			}
		} catch (final Throwable ignored) {
		}

		return budget;
	}

	/**
	 * Picks the first public method, in the order Class.getMethods returns them, that takes
	 * exactly one class_2960 and returns boolean or Boolean, skipping names that contain
	 * "polymer". It returns null when none matches or reflection throws. Since getMethods includes
	 * inherited methods, the result may be declared on a superclass.
	 */
	private static Method findRecipeBookContainsId(final Class<?> recipeBookClass) {
		if (recipeBookClass == null) {
			return null;
		}

		try {
			for (final Method m : recipeBookClass.getMethods()) {
				if (m.getParameterCount() != 1) {
					continue;
				}
				if (m.getReturnType() != boolean.class && m.getReturnType() != Boolean.class) {
					continue;
				}
				final Class<?> pt = m.getParameterTypes()[0];
				if (pt == class_2960.class) {
					final String n = m.getName().toLowerCase(Locale.ROOT);
					if (n.contains("polymer")) {
						continue;
					}

					// Any single-arg boolean id check is accepted.
					return m;
				}
			}
		} catch (final Throwable ignored) {
		}
		return null;
	}

	/**
	 * Sends an unlock-recipes packet straight to the client.
	 */
	private static void forceClientUnlockPacketBestEffort(final class_3222 player, final class_2960[] ids) {
		// A null player, null ids or an empty array sends nothing.
		if (player == null || ids == null || ids.length == 0) {
			return;
		}

		try {
			// The count returned by the send is dropped, and the catch keeps any failure from
			// reaching unlockAllFor.
			unlockViaUnlockRecipesPacketLooseSend(player, ids);
		} catch (final Throwable ignored) {
		}
	}

	/**
	 * Builds and sends an ADD unlock packet for the ids without checking any effect. It returns
	 * ids.length when some handler method accepted the packet and 0 otherwise. The packet class
	 * comes from FabricRemappedPackets, and its nested enum with the simple name Action supplies
	 * the ADD constant.
	 */
	private static int unlockViaUnlockRecipesPacketLooseSend(final class_3222 player, final class_2960[] ids) {
		try {
			final Class<?> pktCls = FabricRemappedPackets.unlockRecipesS2CPacketClass();
			if (pktCls == null) {
				return 0;
			}

			// Uses the first declared nested class that is an enum with the simple name Action; if
			// there is none, the method returns 0.
			Class<?> actionCls = null;
			for (final Class<?> inner : pktCls.getDeclaredClasses()) {
				if (inner.getSimpleName().equals("Action") && inner.isEnum()) {
					actionCls = inner;
					break;
				}
			}
			if (actionCls == null) {
				return 0;
			}

			// Enum.valueOf throws when the enum has no ADD constant, and the outer catch turns
			// that into 0.
			final Object addAction = Enum.valueOf((Class<Enum>) actionCls, "ADD");

			Object pkt = null;
			// Constructors are tried in getConstructors order, and the first one that can be
			// filled and built wins. The label lets a parameter that cannot be filled abandon the
			// whole constructor from inside the parameter loop.
			outer:
			for (final Constructor<?> ctor : pktCls.getConstructors()) {
				final Class<?>[] paramTypes = ctor.getParameterTypes();
				try {
					// The first parameter must accept the Action enum, because ADD is always
					// passed there.
					if (paramTypes.length < 1 || !paramTypes[0].isAssignableFrom(actionCls)) {
						continue;
					}

					final Object[] args = new Object[paramTypes.length];
					args[0] = addAction;
					// Each later parameter is filled by its type. A class_2960 array gets ids
					// itself, any Collection or Iterable gets an Arrays.asList view of ids,
					// booleans get false, ints get 0 and a BitSet gets an empty one. Example: a
					// constructor (Action, Collection, Collection, boolean) receives ADD, two
					// views of ids and false.
					for (int i = 1; i < paramTypes.length; i++) {
						final Class<?> t = paramTypes[i];
						if (t.isArray() && t.getComponentType() == class_2960.class) {
							args[i] = ids;
							continue;
						}

						if (Collection.class.isAssignableFrom(t) || Iterable.class.isAssignableFrom(t)) {
							args[i] = Arrays.asList(ids);
							continue;
						}

						if (t == boolean.class || t == Boolean.class) {
							args[i] = Boolean.FALSE;
							continue;
						}

						if (t == int.class || t == Integer.class) {
							args[i] = 0;
							continue;
						}

						if (t == BitSet.class) {
							args[i] = new BitSet();
							continue;
						}

						// Unknown extra field: skip this ctor.
						pkt = null;
						// Jumps past newInstance to the next constructor.
						continue outer;
					}

					// A throw from newInstance is caught for this constructor alone, so the next
					// candidate is still tried.
					pkt = ctor.newInstance(args);
					break;
				} catch (final Throwable ignored) {
				}
			}

			if (pkt == null) {
				return 0;
			}

			// field_13987 is the object the packet goes through. A null value makes
			// trySendAnyPacket return false, and this method then returns 0.
			final Object nh = player.field_13987;
			if (trySendAnyPacket(nh, pkt)) {
				return ids.length;
			}

			return 0;
		} catch (final Throwable ignored) {
			return 0;
		}
	}

	/**
	 * Invokes the first public single-argument void method of the handler whose parameter type
	 * accepts the packet. Names containing "send" are preferred, with a fallback to any name. A
	 * throw from the invoked method leaves both loops through the outer catch and returns false
	 * without trying another method.
	 */
	private static boolean trySendAnyPacket(final Object handler, final Object packet) {
		if (handler == null || packet == null) {
			return false;
		}

		try {
			// Prefer a send(...) that takes our packet.
			for (final Method m : handler.getClass().getMethods()) {
				if (!m.getName().toLowerCase(Locale.ROOT).contains("send")) {
					continue;
				}

				if (m.getParameterCount() != 1 || m.getReturnType() != void.class) {
					continue;
				}

				final Class<?> pt = m.getParameterTypes()[0];
				if (pt.isInstance(packet)) {
					m.invoke(handler, packet);
					return true;
				}
			}

			// Fallback: any single-arg void method that accepts the packet.

			for (final Method m : handler.getClass().getMethods()) {
				if (m.getParameterCount() != 1 || m.getReturnType() != void.class) {
					continue;
				}

				final Class<?> pt = m.getParameterTypes()[0];
				if (pt.isInstance(packet)) {
					m.invoke(handler, packet);
					return true;
				}
			}
		} catch (final Throwable ignored) {
		}
		return false;
	}

	/**
	 * Calls player methods by fixed names, in the order unlockRecipes, awardRecipes,
	 * discoverRecipes and then awardRecipesByKey, and returns the first positive count. A void
	 * method counts as ids.length, an Integer result counts as itself and any other result counts
	 * as 0. A non-positive result or an exception from one call moves on to the next match.
	 */
	private static int unlockViaPlayerMethods(final class_3222 player, final class_2960[] ids) {
		if (player == null || ids == null || ids.length == 0) {
			return 0;
		}

		final List<class_2960> idList = Arrays.asList(ids);

		// Prefer methods that return int (count) or void.
		final String[] names = {"unlockRecipes", "awardRecipes", "discoverRecipes"};
		final String[] extraNames = {"awardRecipesByKey"};

		// Array parameter first, then List parameter.
		for (final String name : names) {
			for (final Method m : player.getClass().getMethods()) {
				if (!m.getName().equals(name) || m.getParameterCount() != 1) {
					continue;
				}
				final Class<?> pt = m.getParameterTypes()[0];
				try {
					// An array parameter is accepted with any return type. A List parameter,
					// below, also needs a void or int return.
					if (pt.isArray() && pt.getComponentType() == class_2960.class) {
						final Object r = m.invoke(player, (Object) ids);
						// Example: void unlockRecipes(class_2960[]) called with 12 ids gives 12
						// even when none of them were new; the caller's probe then decides whether
						// a smaller delta is returned.
						final int n = r instanceof Integer i ? i : (m.getReturnType() == void.class ? ids.length : 0);
						if (n > 0) return n;
					}
					else if ((pt == java.util.List.class || java.util.List.class.isAssignableFrom(pt))
							&& (m.getReturnType() == void.class || m.getReturnType() == int.class || m.getReturnType() == Integer.TYPE)) {
						final Object r = m.invoke(player, idList);
						final int n = r instanceof Integer i ? i : (m.getReturnType() == void.class ? ids.length : 0);
						if (n > 0) return n;
					}
				} catch (final Throwable ignored) {
				}
			}
		}

		// Then the extra names with a List parameter.
		for (final String name : extraNames) {
			for (final Method m : player.getClass().getMethods()) {
				if (!m.getName().equals(name) || m.getParameterCount() != 1) {
					continue;
				}
				final Class<?> pt = m.getParameterTypes()[0];
				try {
					// awardRecipesByKey is tried only with the id list and has no return type
					// check. A return other than an Integer or void gives 0.
					if (pt == java.util.List.class || java.util.List.class.isAssignableFrom(pt)) {
						final Object r = m.invoke(player, idList);
						final int n = r instanceof Integer i ? i : (m.getReturnType() == void.class ? ids.length : 0);
						if (n > 0) return n;
					}
				} catch (final Throwable ignored) {
				}
			}
		}

		return 0;
	}

	/**
	 * Builds the id list from resolveAllowedUnlockIds and keeps only ids that the server object
	 * reports present, in discovery order and without duplicates. The filter keeps none when the
	 * server or its object is missing, when a check throws before any match, or when nothing
	 * matches. In that case every allowed id is returned instead, so the result is empty only when
	 * the allowed set is empty or on an outer throw.
	 */
	private static class_2960[] resolveAllSquidRecipeIds(final class_3222 player, final String namespace) {
		if (player == null || namespace == null || namespace.isBlank()) {
			return new class_2960[0];
		}

		try {
			final Set<class_2960> allowed = resolveAllowedUnlockIds(namespace);
			if (allowed.isEmpty()) {
				return new class_2960[0];
			}

			final LinkedHashSet<class_2960> out = new LinkedHashSet<>();

			// Best-effort filter: only include IDs that exist in the server recipe manager.
			try {
				// ServerPlayerCompat supplies the server, and method_3772 on it gives the object
				// each id is checked against.
				final MinecraftServer server = ServerPlayerCompat.getMinecraftServer(player);
				final Object rm = server != null ? server.method_3772() : null;
				if (rm != null) {
					for (final class_2960 id : allowed) {
						if (id != null && recipeExistsBestEffort(rm, id)) {
							out.add(id);
						}
					}
				}
			} catch (final Throwable ignored) {
			}

			if (out.isEmpty()) {
				out.addAll(allowed);
			}

			return out.toArray(class_2960[]::new);
		} catch (final Throwable ignored) {
			return new class_2960[0];
		}
	}

	/**
	 * Asks the server object whether an id exists, starting with a public get(class_2960). That
	 * method answers true for a present Optional or any other non-null result, and false for an
	 * empty Optional or null. Only when it is missing or throws does the search try other
	 * single-argument class_2960 methods whose lower-cased names contain get, recipe or optional,
	 * taking the first that yields an Optional or a non-null value.
	 */
	private static boolean recipeExistsBestEffort(final Object recipeManager, final class_2960 id) {
		if (recipeManager == null || id == null) {
			return false;
		}

		try {
			// Common: RecipeManager#get(Identifier) -> Optional<RecipeEntry<?>>.
			final Method m = recipeManager.getClass().getMethod("get", class_2960.class);
			final Object r = m.invoke(recipeManager, id);
			if (r instanceof java.util.Optional<?> o) {
				return o.isPresent();
			}
			return r != null;
		} catch (final Throwable ignored) {
		}

		try {
			// Fallback: any single-arg method that takes an id and returns something non-void.
			for (final Method m : recipeManager.getClass().getMethods()) {
				if (m.getParameterCount() != 1 || m.getParameterTypes()[0] != class_2960.class) {
					continue;
				}
				if (m.getReturnType() == void.class) {
					continue;
				}
				final String n = m.getName().toLowerCase(Locale.ROOT);
				if (!(n.contains("get") || n.contains("recipe") || n.contains("optional"))) {
					continue;
				}
				try {
					final Object r = m.invoke(recipeManager, id);
					if (r instanceof java.util.Optional<?> o) {
						return o.isPresent();
					}
					// A null result or a throw from one candidate moves on to the next candidate.
					if (r != null) {
						return true;
					}
				} catch (final Throwable ignored) {
				}
			}
		} catch (final Throwable ignored) {
		}

		// When nothing could answer, the id is treated as present, so an unreadable server object
		// never shrinks the list.
		return true;
	}

	/**
	 * Maps each discoverable shapeless spec under the FABRIC unlock profile, then each
	 * discoverable smithing-transform spec, to an id made of the namespace and the spec's
	 * recipePath. Equal paths collapse into one id. A throw in either loop keeps the ids added
	 * before it.
	 */
	private static Set<class_2960> resolveAllowedUnlockIds(final String namespace) {
		final LinkedHashSet<class_2960> out = new LinkedHashSet<>();
		try {
			for (final ShapelessRecipeSpec spec : EngineRecipes.discoverableShapeless(EngineRecipes.UnlockProfile.FABRIC)) {
				out.add(FabricIdentifiers.id(namespace, spec.recipePath()));
			}

			for (final SmithingTransformRecipeSpec spec : EngineRecipes.discoverableSmithingTransforms()) {
				out.add(FabricIdentifiers.id(namespace, spec.recipePath()));
			}
		} catch (final Throwable ignored) {
		}
		return out;
	}

	/**
	 * Chooses player methods by signature alone, whatever their names, in three passes. The first
	 * pass looks for a class_2960 array returning int, the second for any List type returning int,
	 * and the third for any Collection or Iterable returning int. Only a positive Integer result
	 * counts, and the first one found is returned. In the third pass each method gets the id list
	 * first and then the resolved entries.
	 */
	private static int unlockViaPlayerSignature(final class_3222 player, final class_2960[] ids) {
		if (player == null || ids == null || ids.length == 0) {
			return 0;
		}

		final List<class_2960> idList = Arrays.asList(ids);
		// Entries are resolved before the passes start, even when the first pass succeeds.
		final List<Object> entryObjs = resolveRecipeEntryObjectsBestEffort(player, ids);

		// Exact signature: (Identifier[]) -> int
		for (final Method m : player.getClass().getMethods()) {
			if (m.getParameterCount() != 1) {
				continue;
			}

			final Class<?> pt = m.getParameterTypes()[0];
			if (!pt.isArray() || pt.getComponentType() != class_2960.class) {
				continue;
			}

			if (m.getReturnType() != int.class && m.getReturnType() != Integer.TYPE) {
				continue;
			}

			try {
				final Object r = m.invoke(player, (Object) ids);
				if (r instanceof Integer i && i > 0) {
					return i;
				}
			} catch (final Throwable ignored) {
			}
		}

		// Exact signature: (List<Identifier>) -> int
		for (final Method m : player.getClass().getMethods()) {
			if (m.getParameterCount() != 1) {
				continue;
			}

			final Class<?> pt = m.getParameterTypes()[0];
			if (!java.util.List.class.isAssignableFrom(pt)) {
				continue;
			}

			if (m.getReturnType() != int.class && m.getReturnType() != Integer.TYPE) {
				continue;
			}

			try {
				final Object r = m.invoke(player, idList);
				if (r instanceof Integer i && i > 0) {
					return i;
				}
			} catch (final Throwable ignored) {
			}
		}

		// General signature match: any single-arg Collection/Iterable -> int.
		// Prefer recipe-related names; recipe entries are tried after the id list.
		final java.util.ArrayList<Method> intCol = new java.util.ArrayList<>();
		for (final Method m : player.getClass().getMethods()) {
			if (m.getParameterCount() != 1) {
				continue;
			}

			final Class<?> pt = m.getParameterTypes()[0];
			if ((!java.util.Collection.class.isAssignableFrom(pt) && !java.lang.Iterable.class.isAssignableFrom(pt))
					|| (m.getReturnType() != int.class && m.getReturnType() != Integer.TYPE)) {
				continue;
			}

			final String mn = m.getName();
			// Names containing "$" or "polymer" are left out of the general pass only; the two
			// exact passes above accept any name.
			if (mn.contains("$") || mn.toLowerCase(Locale.ROOT).contains("polymer")) {
				continue;
			}
			intCol.add(m);
		}
		// List.sort is stable, so methods with equal rank stay in getMethods order.
		intCol.sort(java.util.Comparator.comparingInt(RecipeBookUnlockService::playerIntUnlockMethodSortKey));
		for (final Method m : intCol) {
			try {
				final Object r = m.invoke(player, idList);
				if (r instanceof Integer i && i > 0) {
					return i;
				}
			} catch (final Throwable ignored) {
			}
			// The entries are tried only after the id list throws or returns a non-positive count,
			// so one method may be called twice.
			if (!entryObjs.isEmpty()) {
				try {
					final Object r = m.invoke(player, entryObjs);
					if (r instanceof Integer i && i > 0) {
						return i;
					}
				} catch (final Throwable ignored) {
				}
			}
		}

		return 0;
	}

	/**
	 * Returns the first non-empty result of four searches of the server's method_3772 object. The
	 * searches go by recipe type, through zero-arg container getters, by a bounded breadth-first
	 * walk, and by per-id lookup methods. A partial match stops the chain: 3 entries for 12 ids
	 * from the first search are returned without the later searches running. A null server, a null
	 * object or any throw gives an immutable empty list.
	 */
	private static List<Object> resolveRecipeEntryObjectsBestEffort(final class_3222 player, final class_2960[] ids) {
		if (player == null || ids == null || ids.length == 0) {
			return List.of();
		}

		try {
			final MinecraftServer server = ServerPlayerCompat.getMinecraftServer(player);
			if (server == null) {
				return List.of();
			}

			final Object rm = server.method_3772();
			if (rm == null) {
				return List.of();
			}
			// First: enumerate recipes by type and pick only the requested IDs.
			final List<Object> scanned = resolveRecipeEntryObjectsByScanning(rm, ids);
			if (!scanned.isEmpty()) {
				return scanned;
			}

			// Second: scan 0-arg container getters on the recipe manager.
			final List<Object> allScan = resolveRecipeEntryObjectsByScanAllContainers(rm, ids);
			if (!allScan.isEmpty()) {
				return allScan;
			}

			// Third: deep reflection scan from recipe manager to locate any collection/map holding recipe entries.
			final List<Object> deep = resolveRecipeEntryObjectsByDeepScanOnce(rm, ids);
			if (!deep.isEmpty()) {
				return deep;
			}

			// Last: lookup by id.
			return resolveRecipeEntryObjectsByLookup(rm, ids);
		} catch (final Throwable ignored) {
			return List.of();
		}
	}

	/**
	 * A breadth-first walk from the recipe manager through instance fields and zero-arg container
	 * getters, looking for any iterable that holds entries with a wanted id. It stops at 200
	 * containers or 20,000 elements, or once it has as many entries as there are ids.
	 */
	private static List<Object> resolveRecipeEntryObjectsByDeepScanOnce(final Object rm, final class_2960[] ids) {
		// want is a hash set, so checking each element is a single lookup.
		try {
			final Set<class_2960> want = new HashSet<>(Arrays.asList(ids));
			final List<Object> out = new java.util.ArrayList<>(ids.length);

			// Visited objects are keyed by identity, so equals and hashCode of arbitrary reachable
			// objects are never called and a cycle of references is walked only once.
			final IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
			final ArrayDeque<Object> q = new ArrayDeque<>();
			q.add(rm);
			seen.put(rm, Boolean.TRUE);

			int containersVisited = 0;
			int elementsScanned = 0;
			final int maxContainers = 200;
			final int maxElements = 20_000;

			while (!q.isEmpty() && containersVisited < maxContainers && elementsScanned < maxElements && out.size() < ids.length) {
				final Object cur = q.removeFirst();
				if (cur == null) continue;
				// Every dequeued object counts against the 200 limit, whether or not it turns out
				// to be iterable.
				containersVisited++;

				// Only a non-null result from RecipeManagerCompat is walked as a container. Other
				// objects are still expanded through their fields and getters below.
				final Iterable<?> it = RecipeManagerCompat.normalizeToIterable(cur);
				if (it != null) {
					int local = 0;
					for (final Object o : it) {
						if (o == null) continue;
						elementsScanned++;
						local++;

						final class_2960 rid = RecipeIdReflection.tryExtractRecipeId(o);
						if (rid != null && want.contains(rid)) {
							out.add(o);
							// This break leaves only the element loop. The field and getter
							// expansion still runs, and the while condition then stops the walk.
							if (out.size() >= ids.length) break;
						}

						// Expand a little into element containers (e.g., entry objects may hold maps/sets).
						if (local <= 8) {
							if (!seen.containsKey(o) && !(o instanceof class_2960)) {
								seen.put(o, Boolean.TRUE);
								q.addLast(o);
							}
						}

						if (elementsScanned >= maxElements) break;
					}
				}

				// Expand through fields reachable from the current object.
				for (Class<?> c = cur.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
					for (final Field f : c.getDeclaredFields()) {
						// Static fields are skipped, and every non-null instance field value, of
						// any type, is queued once.
						if (Modifier.isStatic(f.getModifiers())) continue;
						final Object v;
						try {
							if (!f.canAccess(cur)) {
								// setAccessible can throw when a module does not open the package,
								// and such a field is then skipped.
								f.setAccessible(true);
							}
							v = f.get(cur);
						} catch (final Throwable ignored) {
							continue;
						}
						if (v == null) continue;
						if (!seen.containsKey(v)) {
							seen.put(v, Boolean.TRUE);
							q.addLast(v);
						}
					}

					// Some structures are accessed via getters (e.g., getAll(...), getEntries(...)); only
					// such container getters are called, as any other method may change what it is called on.
					for (final Method m : c.getDeclaredMethods()) {
						// Getters are taken from the declared methods of each class in the chain,
						// including non-public ones that are made accessible.
						if (m.getParameterCount() != 0) continue;
						if (m.getReturnType() == void.class) continue;
						final String mn = m.getName();
						if (mn.contains("$")) continue;
						final String ln = mn.toLowerCase(Locale.ROOT);
						if (!(ln.startsWith("getall") || ln.contains("entries") || ln.contains("values") || ln.contains("recipes"))) continue;
						final Object v;
						try {
							if (!m.canAccess(cur)) {
								m.setAccessible(true);
							}
							v = m.invoke(cur);
						} catch (final Throwable ignored) {
							continue;
						}
						if (v == null) continue;
						if (!seen.containsKey(v)) {
							seen.put(v, Boolean.TRUE);
							q.addLast(v);
						}
					}
				}
			}

			// The result may hold fewer entries than there are ids when a limit stops the walk
			// first.
			return out;
		} catch (final Throwable ignored) {
		}
		return List.of();
	}

	/**
	 * Calls zero-arg methods of the server object whose lower-cased names contain values, recipes,
	 * list or all, skipping void and primitive boolean returns. It keeps each element whose
	 * extracted id is wanted. Public methods are listed first and declared ones after, and the
	 * scan returns once the collected entries reach the number of ids.
	 */
	private static List<Object> resolveRecipeEntryObjectsByScanAllContainers(final Object rm, final class_2960[] ids) {
		try {
			final Set<class_2960> want = new HashSet<>(Arrays.asList(ids));
			final List<Object> out = new java.util.ArrayList<>(ids.length);

			// Only consider 0-arg getters that look like "all entries/recipes" containers.
			final java.util.ArrayList<Method> ms = new java.util.ArrayList<>();
			for (final Method m : rm.getClass().getMethods()) ms.add(m);
			for (final Method m : rm.getClass().getDeclaredMethods()) ms.add(m);

			for (final Method m : ms) {
				if (m.getParameterCount() != 0) continue;
				final Class<?> rt = m.getReturnType();
				if (rt == void.class || rt == Boolean.TYPE) continue;
				final String mn = m.getName().toLowerCase(Locale.ROOT);
				if (!(mn.contains("values") || mn.contains("recipes") || mn.contains("list") || mn.contains("all"))) {
					continue;
				}

				final Object container;
				try {
					if (!m.canAccess(rm)) {
						// Non-public declared methods are opened with setAccessible; a failure
						// there or in the call skips that method.
						m.setAccessible(true);
					}
					container = m.invoke(rm);
				} catch (final Throwable ignored) {
					continue;
				}
				if (container == null) continue;

				for (final Object o : RecipeManagerCompat.normalizeToIterable(container)) {
					final class_2960 id = RecipeIdReflection.tryExtractRecipeId(o);
					if (id != null && want.contains(id)) {
						out.add(o);
					}
				}
				// The size check runs after each whole container, not after each element.
				if (out.size() >= ids.length) return out;
			}

			return out;
		} catch (final Throwable ignored) {
		}
		return List.of();
	}

	/**
	 * Lists entries through RecipeManagerCompat for the class_3956 constants field_17545 and then
	 * field_25388, keeping those whose id is wanted. Only when neither yields a match does it try
	 * every other public static class_3956-typed constant of class_3956. An empty result lets the
	 * caller move on to the next search, and a throw also gives an empty list.
	 */
	private static List<Object> resolveRecipeEntryObjectsByScanning(final Object rm, final class_2960[] ids) {
		try {
			final Set<class_2960> want = new HashSet<>(Arrays.asList(ids));
			final List<Object> out = new java.util.ArrayList<>(ids.length);

			int craftTotal = 0;
			int craftMatched = 0;
			int smithTotal = 0;
			int smithMatched = 0;

			for (final Object o : RecipeManagerCompat.listAllOfType(rm, class_3956.field_17545)) {
				craftTotal++;
				final class_2960 id = RecipeIdReflection.tryExtractRecipeId(o);
				if (id != null && want.contains(id)) {
					out.add(o);
					craftMatched++;
				}
			}

			for (final Object o : RecipeManagerCompat.listAllOfType(rm, class_3956.field_25388)) {
				smithTotal++;
				final class_2960 id = RecipeIdReflection.tryExtractRecipeId(o);
				if (id != null && want.contains(id)) {
					out.add(o);
					smithMatched++;
				}
			}

			// If nothing matched, scan the other public static recipe type constants.
			if (out.isEmpty()) {
				for (final Field f : class_3956.class.getFields()) {
					if (!Modifier.isStatic(f.getModifiers()) || !Modifier.isPublic(f.getModifiers())) continue;
					// Only fields whose declared type is class_3956 or a subtype of it are read,
					// so other public static fields are ignored.
					if (!class_3956.class.isAssignableFrom(f.getType())) continue;
					final class_3956<?> t;
					try {
						t = (class_3956<?>) f.get(null);
					} catch (final Throwable ignored) {
						continue;
					}
					// The two constants listed above are skipped here, since they already produced
					// nothing.
					if (t == null || t == class_3956.field_17545 || t == class_3956.field_25388) continue;
					for (final Object o : RecipeManagerCompat.listAllOfType(rm, t)) {
						final class_2960 id = RecipeIdReflection.tryExtractRecipeId(o);
						if (id != null && want.contains(id)) {
							out.add(o);
						}
					}
				}
			}

			// If enumeration returns nothing, caller can fall back to lookups.
			return out;
		} catch (final Throwable ignored) {
		}
		return List.of();
	}

	/**
	 * For each id in order, calls the server object's single-argument class_2960 methods whose
	 * names contain get, entry, recipe or optional, public ones before declared ones. It stops at
	 * the first that yields a non-null value or a present Optional and keeps that content. Ids
	 * with no result are left out, so the output does not line up with ids; for example, 12 ids
	 * with 2 unresolved give 10 entries. Null ids are skipped.
	 */
	private static List<Object> resolveRecipeEntryObjectsByLookup(final Object rm, final class_2960[] ids) {
		try {
			final List<Object> out = new java.util.ArrayList<>(ids.length);

			final Class<?> rmCls = rm.getClass();
			final java.util.ArrayList<Method> ms = new java.util.ArrayList<>();
			for (final Method m : rmCls.getMethods()) ms.add(m);
			for (final Method m : rmCls.getDeclaredMethods()) ms.add(m);

			for (final class_2960 id : ids) {
				if (id == null) continue;

				Object entry = null;
				for (final Method m : ms) {
					if (m.getParameterCount() != 1) continue;
					final Class<?> pt = m.getParameterTypes()[0];
					if (pt != class_2960.class) continue;
					if (m.getReturnType() == void.class) continue;

					final String mn = m.getName().toLowerCase(Locale.ROOT);
					if (!(mn.contains("get") || mn.contains("entry") || mn.contains("recipe") || mn.contains("optional"))) {
						continue;
					}

					try {
						if (!m.canAccess(rm)) {
							m.setAccessible(true);
						}
						final Object r = m.invoke(rm, id);
						if (r == null) continue;
						if (r instanceof java.util.Optional<?> opt) {
							if (!opt.isPresent()) continue;
							entry = opt.get();
						} else {
							entry = r;
						}
						// The first usable result ends the search for this id. Null results, empty
						// Optionals and throws all move on to the next method.
						break;
					} catch (final Throwable ignored) {
					}
				}

				if (entry != null) {
					out.add(entry);
				}
			}

			return out;
		} catch (final Throwable ignored) {
		}
		return List.of();
	}

	/**
	 * Tries player methods with the resolved entries, the id list and an id set, in three stages.
	 * The first is a public unlockRecipes(Collection) returning int, the second is every
	 * single-argument int method on a Collection or Iterable ranked by name, and the third is void
	 * List methods whose names mention unlock, award or discover. The last stage returns a fixed 1
	 * for the first call that does not throw, and the caller's probe supplies the real count.
	 * Example: that void call with 12 ids returns 1; if the probe then rises from 0 to 12,
	 * unlockRecipesSafe returns 12.
	 */
	private static int unlockViaPlayerRecipeEntries(final class_3222 player, final class_2960[] ids) {
		if (player == null || ids == null || ids.length == 0) {
			return 0;
		}

		try {
			final MinecraftServer server = ServerPlayerCompat.getMinecraftServer(player);
			if (server == null) return 0;

			// The server object is only checked for presence here. The entries come from
			// resolveRecipeEntryObjectsBestEffort, which looks the object up again.
			final Object rm = server.method_3772();
			if (rm == null) {
				return 0;
			}

			final List<Object> entries = resolveRecipeEntryObjectsBestEffort(player, ids);
			final List<class_2960> idList = Arrays.asList(ids);
			final Set<class_2960> idSet = new HashSet<>(idList);

			// Try an int-returning unlockRecipes(Collection) first.
			try {
				// getMethod throws when no public unlockRecipes(Collection) exists, and the catch
				// moves on to the ranked stage.
				final Method m = player.getClass().getMethod("unlockRecipes", java.util.Collection.class);
				if (m.getReturnType() == int.class || m.getReturnType() == Integer.TYPE) {
					if (!entries.isEmpty()) {
						final Object r = m.invoke(player, entries);
						if (r instanceof Integer i && i > 0) {
							return i;
						}
					}
					// Then retry with the id list.
					final Object r = m.invoke(player, idList);
					if (r instanceof Integer i && i > 0) {
						return i;
					}
				}
			} catch (final Throwable ignored) {
			}

			// Then try any single-arg int-returning unlock methods.
			final java.util.ArrayList<Method> intCol = new java.util.ArrayList<>();
			for (final Method m : player.getClass().getMethods()) {
				if (m.getParameterCount() != 1) continue;
				final Class<?> pt = m.getParameterTypes()[0];
				if ((!java.util.Collection.class.isAssignableFrom(pt) && !java.lang.Iterable.class.isAssignableFrom(pt))
						|| (m.getReturnType() != int.class && m.getReturnType() != Integer.TYPE)) {
					continue;
				}
				final String mn = m.getName().toLowerCase(Locale.ROOT);
				if (mn.contains("polymer")) continue;
				// Names containing both "late" and "packet" are left out of both this stage and
				// the void stage.
				if (mn.contains("late") && mn.contains("packet")) continue;
				intCol.add(m);
			}
			intCol.sort(java.util.Comparator.comparingInt(RecipeBookUnlockService::playerIntUnlockMethodSortKey));
			for (final Method m : intCol) {
				try {
					if (!entries.isEmpty()) {
						final Object r = m.invoke(player, entries);
						if (r instanceof Integer i && i > 0) {
							return i;
						}
					}
				} catch (final Throwable ignored) {
				}
				try {
					final Object r = m.invoke(player, idList);
					if (r instanceof Integer i && i > 0) {
						return i;
					}
				} catch (final Throwable ignored) {
				}
				// Identifier set variant
				try {
					// The set form lets a method whose parameter type is a Set accept the ids when
					// the list form failed.
					final Object r = m.invoke(player, idSet);
					if (r instanceof Integer i && i > 0) {
						return i;
					}
				} catch (final Throwable ignored) {
				}
			}

			// Finally, try void unlock methods.
			for (final Method m : player.getClass().getMethods()) {
				if (m.getParameterCount() != 1) continue;
				final Class<?> pt = m.getParameterTypes()[0];
				if (pt != java.util.List.class && !java.util.List.class.isAssignableFrom(pt)) continue;
				if (m.getReturnType() != void.class) continue;
				final String mn = m.getName().toLowerCase(Locale.ROOT);
				if (mn.contains("polymer") || (mn.contains("late") && mn.contains("packet"))) continue;
				if (!(mn.contains("unlock") || mn.contains("award") || mn.contains("discover"))) {
					continue;
				}
				try {
					m.invoke(player, idList);
					return 1;
				} catch (final Throwable ignored) {
				}
			}
		} catch (final Throwable ignored) {
		}
		return 0;
	}

	/**
	 * Last resort: builds an unlock-recipes S2C packet and sends it to the client.
	 */
	private static int unlockViaUnlockRecipesPacket(final class_3222 player, final class_2960[] ids) {
		// Builds the same ADD packet as unlockViaUnlockRecipesPacketLooseSend, using the same
		// constructor filling rules. It sends the packet only through a public single-argument
		// method of field_13987's object whose parameter type is a class_2596 subtype that the
		// packet is an instance of. The first such method is invoked and ids.length is returned. A
		// throw from that method, a null field or a packet that could not be built gives 0.
		try {
			final Class<?> pktCls = FabricRemappedPackets.unlockRecipesS2CPacketClass();
			if (pktCls == null) {
				return 0;
			}

			Class<?> actionCls = null;
			for (final Class<?> inner : pktCls.getDeclaredClasses()) {
				if (inner.getSimpleName().equals("Action") && inner.isEnum()) {
					actionCls = inner;
					break;
				}
			}
			if (actionCls == null) {
				return 0;
			}

			final Object addAction = Enum.valueOf((Class<Enum>) actionCls, "ADD");

			Object pkt = null;
			outer:
			for (final Constructor<?> ctor : pktCls.getConstructors()) {
				final Class<?>[] paramTypes = ctor.getParameterTypes();
				try {
					if (paramTypes.length < 1 || !paramTypes[0].isAssignableFrom(actionCls)) {
						continue;
					}

					final Object[] args = new Object[paramTypes.length];
					args[0] = addAction;
					for (int i = 1; i < paramTypes.length; i++) {
						final Class<?> t = paramTypes[i];
						if (t.isArray() && t.getComponentType() == class_2960.class) {
							args[i] = ids;
							continue;
						}

						if (java.util.Collection.class.isAssignableFrom(t) || java.lang.Iterable.class.isAssignableFrom(t)) {
							args[i] = Arrays.asList(ids);
							continue;
						}

						if (t == boolean.class || t == Boolean.class) {
							args[i] = Boolean.FALSE;
							continue;
						}

						if (t == int.class || t == Integer.class) {
							args[i] = 0;
							continue;
						}

						if (t == BitSet.class) {
							args[i] = new BitSet();
							continue;
						}

						pkt = null;
						continue outer;
					}

					pkt = ctor.newInstance(args);
					break;
				} catch (final Throwable ignored) {
				}
			}

			if (pkt == null) {
				return 0;
			}

			final Object nh = player.field_13987;
			for (final Method m : nh.getClass().getMethods()) {
				final Class<?>[] paramTypes = m.getParameterTypes();
				if (paramTypes.length != 1) {
					continue;
				}
				// Only a method taking the packet's own type sends it; the handler's other packet
				// methods take the client's packets.
				if (!class_2596.class.isAssignableFrom(paramTypes[0]) || !paramTypes[0].isInstance(pkt)) {
					continue;
				}
				// The cast only fixes the static type; invoke passes the same packet object.
				m.invoke(nh, (class_2596<?>) pkt);
				return ids.length;
			}
		} catch (final Throwable ignored) {
		}
		return 0;
	}

	/**
	 * Decides whether a mapped name is dropped. Only the literal "unlockRecipes" can be dropped,
	 * and it is dropped outside a development environment or when asking the loader throws. Any
	 * other mapped name is always kept.
	 */
	private static boolean skipUnlockRecipesNamedStubMapping(final String mappedMethodName) {
		if (!"unlockRecipes".equals(mappedMethodName)) {
			return false;
		}
		try {
			return !FabricLoader.getInstance().isDevelopmentEnvironment();
		} catch (final Throwable t) {
			return true;
		}
	}

	/**
	 * Recognises player class layers by runtime name, either by exact match or by the name
	 * containing one of these substrings, class_1657 and class_3222 included.
	 */
	private static boolean isRuntimePlayerEntityLayer(final Class<?> c) {
		if (c == null) {
			return false;
		}
		final String n = c.getName();
		return "net.minecraft.entity.player.PlayerEntity".equals(n)
				|| n.contains("entity.player.PlayerEntity")
				|| n.contains("class_1657")
				|| "net.minecraft.server.network.ServerPlayerEntity".equals(n)
				|| n.contains("server.network.ServerPlayerEntity")
				|| n.contains("class_3222");
	}

	/**
	 * Walks the player's class chain upward from the runtime class. In each layer whose name
	 * isRuntimePlayerEntityLayer accepts, it collects declared methods of any access that take one
	 * Collection or Iterable and return int, leaving out Map parameters and names with "$" or
	 * "polymer". Candidates are ranked like playerIntUnlockMethodSortKey and each is tried with
	 * the entries, when there are any, and then with the id list; the first positive Integer wins.
	 */
	private static int tryPlayerEntityDeclaredIntCollectionUnlock(final class_3222 player,
																 final List<class_2960> idList,
																 final List<Object> entries) {
		for (Class<?> c = player.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			if (!isRuntimePlayerEntityLayer(c)) {
				continue;
			}
			final java.util.ArrayList<Method> cands = new java.util.ArrayList<>();
			for (final Method m : c.getDeclaredMethods()) {
				if (m.getParameterCount() != 1) {
					continue;
				}
				if (m.getReturnType() != int.class && m.getReturnType() != Integer.TYPE) {
					continue;
				}
				final Class<?> pt = m.getParameterTypes()[0];
				if ((!java.util.Collection.class.isAssignableFrom(pt)
						&& !java.lang.Iterable.class.isAssignableFrom(pt))) {
					continue;
				}
				if (java.util.Map.class.isAssignableFrom(pt)) {
					continue;
				}
				final String mn = m.getName();
				if (mn.contains("$") || mn.toLowerCase(Locale.ROOT).contains("polymer")) {
					continue;
				}
				cands.add(m);
			}
			if (cands.isEmpty()) {
				continue;
			}
			cands.sort(java.util.Comparator.comparingInt(m -> {
				final String n = m.getName().toLowerCase(Locale.ROOT);
				if (n.contains("unlock")) {
					return 0;
				}
				if (n.contains("award") || n.contains("discover")) {
					return 1;
				}
				return 2;
			}));
			for (final Method m : cands) {
				try {
					// If setAccessible throws, the catch skips this method.
					m.setAccessible(true);
					if (!entries.isEmpty()) {
						final Object r = m.invoke(player, entries);
						if (r instanceof Integer i && i > 0) {
							return i;
						}
					}
					final Object r = m.invoke(player, idList);
					if (r instanceof Integer i && i > 0) {
						return i;
					}
				} catch (final Throwable ignored) {
				}
			}
		}
		return 0;
	}

	/**
	 * Asks Fabric's MappingResolver for the runtime names of unlockRecipes taking a Collection or
	 * a List and returning int, on two owner classes. It then calls every declared method with
	 * such a name up the player's class chain, trying entries before ids. The four lookups, two
	 * owners times two descriptors, may collapse into fewer distinct names in the LinkedHashSet.
	 * If no mapped method reports a positive count, the name-pattern scan of the player layers
	 * runs.
	 */
	private static int unlockViaPlayerDeclaredIntCollectionUnlock(final class_3222 player, final class_2960[] ids) {
		if (player == null || ids == null || ids.length == 0) {
			return 0;
		}
		final List<Object> entries = resolveRecipeEntryObjectsBestEffort(player, ids);
		final List<class_2960> idList = Arrays.asList(ids);
		final java.util.LinkedHashSet<String> mappedNames = new java.util.LinkedHashSet<>();
		try {
			final MappingResolver r = FabricLoader.getInstance().getMappingResolver();
			final String[] owners = {
					"net.minecraft.entity.player.PlayerEntity",
					"net.minecraft.server.network.ServerPlayerEntity",
			};
			final String[] descriptors = {
					"(Ljava/util/Collection;)I",
					"(Ljava/util/List;)I",
			};
			for (final String owner : owners) {
				for (final String desc : descriptors) {
					try {
						// Maps from the "named" namespace to the current runtime namespace. A
						// blank or null result, or the unchanged name outside development, is
						// dropped.
						final String mn = r.mapMethodName("named", owner, "unlockRecipes", desc);
						if (mn != null && !mn.isBlank() && !skipUnlockRecipesNamedStubMapping(mn)) {
							mappedNames.add(mn);
						}
					} catch (final Throwable ignored) {
					}
				}
			}
		} catch (final Throwable ignored) {
		}
		for (final String mapped : mappedNames) {
			for (Class<?> cl = player.getClass(); cl != null && cl != Object.class; cl = cl.getSuperclass()) {
				for (final Method m : cl.getDeclaredMethods()) {
					if (!mapped.equals(m.getName())) {
						continue;
					}
					if (m.getParameterCount() != 1) {
						continue;
					}
					final Class<?> pt = m.getParameterTypes()[0];
					if (!java.util.Collection.class.isAssignableFrom(pt)
							&& !java.lang.Iterable.class.isAssignableFrom(pt)) {
						continue;
					}
					if (m.getReturnType() != int.class && m.getReturnType() != Integer.TYPE) {
						continue;
					}
					try {
						m.setAccessible(true);
						if (!entries.isEmpty()) {
							final Object r = m.invoke(player, entries);
							if (r instanceof Integer i && i > 0) {
								return i;
							}
						}
						final Object r2 = m.invoke(player, idList);
						if (r2 instanceof Integer i2 && i2 > 0) {
							return i2;
						}
					} catch (final Throwable ignored) {
					}
				}
			}
		}
		final int fb = tryPlayerEntityDeclaredIntCollectionUnlock(player, idList, entries);
		if (fb > 0) {
			return fb;
		}
		return 0;
	}

	/**
	 * Works on the book object in two passes. The first pass takes public methods with a
	 * Collection or Iterable and a class_3222 subtype that return int, ranked by
	 * recipeBookIntUnlockMethodSortKey, and tries each with the entries, the id list and an id
	 * set. The second pass takes public single-argument methods returning void or int and feeds
	 * them an id array or the same three collections by parameter type. There a void call counts
	 * as ids.length, so any void collection method on the book that does not throw ends the search
	 * with that count.
	 */
	private static int unlockViaRecipeBook(final class_3222 player, final class_2960[] ids) {
		try {
			final Object recipeBook = resolveRecipeBookInstance(player);
			if (recipeBook == null) {
				return 0;
			}

			// Hard block: never treat MinecraftServer as a recipe book.
			try {
				if (recipeBook instanceof net.minecraft.server.MinecraftServer) {
					return 0;
				}
			} catch (final Throwable ignored) {
			}

			final List<Object> entries = resolveRecipeEntryObjectsBestEffort(player, ids);
			final List<class_2960> idList = Arrays.asList(ids);
			final Set<class_2960> idSet = new HashSet<>(idList);

			// Two-arg (recipes/entries, player) methods are tried first.
			final java.util.ArrayList<Method> bookTwoArg = new java.util.ArrayList<>();
			for (final Method m : recipeBook.getClass().getMethods()) {
				final Class<?>[] params = m.getParameterTypes();
				if (params.length != 2) continue;
				// The player goes second, so the parameter type there must be class_3222 or a
				// subtype of it.
				if (!class_3222.class.isAssignableFrom(params[1])) continue;
				if (!java.util.Collection.class.isAssignableFrom(params[0]) && !java.lang.Iterable.class.isAssignableFrom(params[0])) continue;
				if (m.getReturnType() != int.class && m.getReturnType() != Integer.TYPE) continue;
				final String mn = m.getName();
				if (mn.contains("$") || mn.toLowerCase(Locale.ROOT).contains("polymer")) continue;
				bookTwoArg.add(m);
			}
			bookTwoArg.sort(java.util.Comparator.comparingInt(RecipeBookUnlockService::recipeBookIntUnlockMethodSortKey));
			for (final Method m : bookTwoArg) {
				// Prefer entry objects when available.
				if (!entries.isEmpty()) {
					try {
						final Object r = m.invoke(recipeBook, entries, player);
						int count = 0;
						if (r instanceof Integer i) {
							count = i;
						}
						if (count > 0) {
							return count;
						}
					} catch (final Throwable ignored) {
					}
				}

				// Try List<Identifier> + player.
				try {
					final Object r = m.invoke(recipeBook, idList, player);
					final int count = r instanceof Integer i ? i : 0;
					if (count > 0) {
						return count;
					}
				} catch (final Throwable ignored) {
				}

				// Try Set<Identifier> + player.
				try {
					final Object r = m.invoke(recipeBook, idSet, player);
					final int count = r instanceof Integer i ? i : 0;
					if (count > 0) {
						return count;
					}
				} catch (final Throwable ignored) {
				}
			}

			for (final Method m : recipeBook.getClass().getMethods()) {
				final Class<?>[] params = m.getParameterTypes();
				if (params.length != 1) continue;
				if (m.getReturnType() != void.class && m.getReturnType() != int.class && m.getReturnType() != Integer.TYPE) continue;
				// Skip synthetic and polymer methods.
				final String mn = m.getName();
				if (mn.contains("$") || mn.toLowerCase(Locale.ROOT).contains("polymer")) continue;

				// Identifier array parameter.
				if (params[0].isArray() && params[0].getComponentType() == class_2960.class) {
					try {
						final Object r = m.invoke(recipeBook, (Object) ids);
						// Example: a void method taking class_2960[] called with 12 ids returns
						// 12.
						final int n = r instanceof Integer i ? i : (m.getReturnType() == void.class ? ids.length : 0);
						if (n > 0) {
							return n;
						}
					} catch (final Throwable ignored) {
					}
				}

				if (java.util.Collection.class.isAssignableFrom(params[0]) || java.lang.Iterable.class.isAssignableFrom(params[0])) {
					// Entries collection
					if (!entries.isEmpty()) {
						try {
							final Object r = m.invoke(recipeBook, entries);
							final int n = r instanceof Integer i ? i : (m.getReturnType() == void.class ? ids.length : 0);
							if (n > 0) {
								return n;
							}
						} catch (final Throwable ignored) {
						}
					}

					try {
						final Object r = m.invoke(recipeBook, idList);
						final int n = r instanceof Integer i ? i : (m.getReturnType() == void.class ? ids.length : 0);
						if (n > 0) {
							return n;
						}
					} catch (final Throwable ignored) {
					}

					try {
						final Object r = m.invoke(recipeBook, idSet);
						final int n = r instanceof Integer i ? i : (m.getReturnType() == void.class ? ids.length : 0);
						if (n > 0) {
							return n;
						}
					} catch (final Throwable ignored) {
					}
				}
			}
		} catch (final Throwable ignored) {
		}
		return 0;
	}

	/**
	 * Prefers the player's method_14253 result. Only when that is null or throws does it search
	 * the player's fields with looksLikeRecipeBook, and a value found there is kept only if it is
	 * a class_3441. Every other case gives null.
	 */
	private static Object resolveRecipeBookInstance(final class_3222 player) {
		if (player == null) {
			return null;
		}

		try {
			final class_3441 rb = player.method_14253();
			if (rb != null) {
				return rb;
			}
		} catch (final Throwable ignored) {
		}

		try {
			final Object rb = tryResolveRecipeBookFromFields(player);
			if (rb instanceof class_3441) {
				return rb;
			}
			return null;
		} catch (final Throwable ignored) {
		}

		return null;
	}

	/**
	 * Returns the first non-null field value whose class passes looksLikeRecipeBook, checking
	 * subclass fields before superclass fields. Field order within a class is whatever
	 * getDeclaredFields gives, and fields that cannot be opened are skipped.
	 */
	private static Object tryResolveRecipeBookFromFields(final Object obj) {
		if (obj == null) {
			return null;
		}

		Class<?> c = obj.getClass();
		while (c != null && c != Object.class) {
			for (final Field f : c.getDeclaredFields()) {
				try {
					f.setAccessible(true);
					final Object v = f.get(obj);
					if (v == null) {
						continue;
					}
					if (looksLikeRecipeBook(v.getClass())) {
						return v;
					}
				} catch (final Throwable ignored) {
				}
			}
			c = c.getSuperclass();
		}

		return null;
	}

	/**
	 * Decides by class alone. Server classes and any class whose name contains "world"
	 * (case-sensitive) are rejected first, so such a class fails even if its name also contains
	 * "RecipeBook". A lower-cased name containing "recipebook" passes. Otherwise a class passes if
	 * any public method with one or two parameters, returning void or int and not named with
	 * "polymer", has a parameter whose type name mentions recipe, identifier or resource, or that
	 * is a class_2960 array, a Collection or Iterable, or a class_3222 subtype.
	 */
	private static boolean looksLikeRecipeBook(final Class<?> c) {
		if (c == null) {
			return false;
		}

		final String cn = c.getName();
		try {
			if (MinecraftServer.class.isAssignableFrom(c)) {
				return false;
			}
		} catch (final Throwable ignored) {
		}

		final String lcn = cn.toLowerCase(Locale.ROOT);
		if (lcn.contains("minecraftserver") || lcn.endsWith(".minecraftserver")) {
			return false;
		}

		if (cn.contains("server.world") || cn.endsWith(".ServerWorld") || cn.contains("world")) {
			return false;
		}

		if (lcn.contains("recipebook")) {
			return true;
		}

		// Generic fallback: match on recipe-ish method signatures.
		try {
			for (final Method m : c.getMethods()) {
				final Class<?>[] params = m.getParameterTypes();
				if (params.length < 1 || params.length > 2) continue;
				if (m.getReturnType() != void.class && m.getReturnType() != int.class && m.getReturnType() != Integer.TYPE) continue;
				final String mn = m.getName().toLowerCase(Locale.ROOT);
				if (mn.contains("polymer")) continue;
				// Must look recipe-ish.
				for (final Class<?> t : params) {
					final String tn = t.getName().toLowerCase(Locale.ROOT);
					// The type name is the full lower-cased name including the package, so a
					// package name containing one of these words is enough to match.
					if (tn.contains("recipe") || tn.contains("identifier") || tn.contains("resource")) {
						return true;
					}
					if (t.isArray() && t.getComponentType() == class_2960.class) {
						return true;
					}
					if (java.util.Collection.class.isAssignableFrom(t) || java.lang.Iterable.class.isAssignableFrom(t)) {
						return true;
					}
					if (class_3222.class.isAssignableFrom(t)) {
						return true;
					}
				}
			}
		} catch (final Throwable ignored) {
		}
		return false;
	}

	/**
	 * Calls at most one method on the book to push its state to the player. It must be a public
	 * single-argument void method whose parameter accepts the player's runtime class and whose
	 * lower-cased name contains send, sync, initial, notify, broadcast or packet. Ranking puts
	 * names containing both send and init first, then sync or send, then the rest; for example, a
	 * name with send and init beats one with only sync, and a name with only notify comes last.
	 */
	private static void trySyncRecipeBookToClient(final class_3222 player) {
		if (player == null) {
			return;
		}

		final Object recipeBook = resolveRecipeBookInstance(player);
		if (!(recipeBook instanceof class_3441)) {
			return;
		}

		try {
			final java.util.ArrayList<Method> candidates = new java.util.ArrayList<>();
			for (final Method m : recipeBook.getClass().getMethods()) {
				if (m.getParameterCount() != 1 || m.getReturnType() != void.class) {
					continue;
				}
				final Class<?> pt = m.getParameterTypes()[0];
				if (!pt.isAssignableFrom(player.getClass())) {
					continue;
				}
				final String n = m.getName().toLowerCase(Locale.ROOT);
				if (n.contains("polymer")) {
					continue;
				}
				if (!(n.contains("send") || n.contains("sync") || n.contains("initial")
						|| n.contains("notify") || n.contains("broadcast") || n.contains("packet"))) {
					continue;
				}
				candidates.add(m);
			}
			candidates.sort(java.util.Comparator.comparingInt(m -> {
				final String n = m.getName().toLowerCase(Locale.ROOT);
				if (n.contains("send") && n.contains("init")) {
					return 0;
				}
				if (n.contains("sync") || n.contains("send")) {
					return 1;
				}
				return 2;
			}));
			// Only the best-ranked candidate is invoked.
			if (!candidates.isEmpty()) {
				// A throw from the chosen method is swallowed, and no other candidate is tried.
				candidates.get(0).invoke(recipeBook, player);
			}
		} catch (final Throwable ignored) {
		}
	}

	/**
	 * Calls the first public zero-arg void method on the book whose lower-cased name contains
	 * dirty or changed, skipping polymer names, and then stops. With several matches, which one
	 * runs depends on getMethods order. A null book or any throw does nothing.
	 */
	private static void markRecipeBookDirtyBestEffort(final class_3222 player) {
		if (player == null) {
			return;
		}

		final Object recipeBook = resolveRecipeBookInstance(player);
		if (recipeBook == null) {
			return;
		}

		try {
			for (final Method m : recipeBook.getClass().getMethods()) {
				if (m.getParameterCount() != 0 || m.getReturnType() != void.class) {
					continue;
				}
				final String n = m.getName().toLowerCase(Locale.ROOT);
				if (n.contains("polymer")) {
					continue;
				}
				if (n.contains("dirty") || n.contains("changed")) {
					m.invoke(recipeBook);
					return;
				}
			}
		} catch (final Throwable ignored) {
		}
	}
}
