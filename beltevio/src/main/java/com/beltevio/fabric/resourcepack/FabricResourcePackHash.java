package com.beltevio.fabric.resourcepack;

import java.util.Locale;

/**
 * The resource pack's SHA-1 as 40 hex digits: one normal form for comparing, and the raw 20 bytes
 * for packet and properties shapes that carry the hash as bytes.
 */
public final class FabricResourcePackHash {
    private FabricResourcePackHash() {}

    /**
     * Trimmed and lower-cased, so the same hash written with other case or surrounding spaces
     * compares equal; null for anything that is not exactly 40 hex digits.
     */
    public static String normalizeHex40(String hex) {
        if (hex == null) return null;
        String s = hex.trim().toLowerCase(Locale.ROOT);
        // Length is checked after trimming, so the input may carry spaces around its 40 digits.
        if (s.length() != 40) return null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only ASCII hex digits count, so the normal form is plain text the client can use.
            if ((c < '0' || c > '9') && (c < 'a' || c > 'f')) return null;
        }
        return s;
    }

    /** The 20 bytes of a 40-digit hex SHA-1, or null when the text is not exactly that. */
    public static byte[] sha1Hex40ToBytes(String sha1Hex40) {
        // A SHA-1 is 20 bytes, written as 40 hex characters. Each byte is built from a pair of
        // digits, e.g. "3e" gives (3 << 4) | 14 = 62.
        if (sha1Hex40 == null || sha1Hex40.length() != 40) return null;
        // Nothing is trimmed here. Surrounding spaces make the length differ from 40, which gives
        // null.
        byte[] out = new byte[20];
        for (int i = 0; i < 20; i++) {
            // Pair i covers characters 2i and 2i+1; the last pair, i = 19, reads characters 38 and
            // 39.
            int hi = Character.digit(sha1Hex40.charAt(i * 2), 16);
            int lo = Character.digit(sha1Hex40.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) return null;
            // Values above 127 wrap in the cast. For example, "ff" gives 255, stored as -1.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
