/*
 * Tests the parser that turns item:variant lines into one resolved record per player: unknown
 * variants and malformed lines are skipped, later lines win, and a clearing word removes an
 * earlier entry.
 */
package com.beltevio.enginecore.variant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class EquippedVariantsParserTest {

    @Test
    void parsesKnownVariantsAndSkipsTheRest() {
        // Item and variant are trimmed and matched without regard to case. Null, blank, colon-less
        // and half-empty lines are skipped without error.
        EquippedVariantsParser.Resolved r = EquippedVariantsParser.parse(Arrays.asList(
                " SQUIDDY_SWORD : Royal ",
                "squiddy_axes:paper",
                "squiddy_pickaxe:gold",      // unknown variant: ignored
                "squiddy_furnace:royal",
                "squiddy_furnace:none",      // clears the earlier entry
                "squiddy_crafting_table:squid",
                "squiddy_crafting_table:paper", // later entry wins
                null, "", "nocolon", ":royal", "squiddy_sword:", "helmet:paper"));
        assertEquals(new EquippedVariantsParser.Resolved("paper", "royal", "paper", null, null), r);
        // A null list parses as nothing equipped.
        assertEquals(new EquippedVariantsParser.Resolved(null, null, null, null, null), EquippedVariantsParser.parse(null));
        // "vanilla" clears an earlier entry just as "none" does.
        assertEquals(new EquippedVariantsParser.Resolved(null, null, null, null, null),
                EquippedVariantsParser.parse(List.of("squiddy_sword:royal", "squiddy_sword:vanilla")));
    }
}
