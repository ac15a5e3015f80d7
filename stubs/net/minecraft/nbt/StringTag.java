// Stand-in for Minecraft 1.20.1's StringTag (host: Minecraft); keeps one string.
package net.minecraft.nbt;

import java.util.Objects;

public final class StringTag implements Tag {
    final String value;

    private StringTag(String value) { this.value = Objects.requireNonNull(value, "null string"); }

    /** valueOf */
    public static StringTag m_129297_(String value) { return new StringTag(value); }

    @Override public byte m_7060_() { return 8; }
    @Override public StringTag m_6426_() { return this; }
    @Override public String m_7916_() { return value; }
    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return quote(value); }

    /**
     * Always double-quotes; Minecraft single-quotes text whose first quote mark is a double quote.
     */
    static String quote(String s) {
        StringBuilder b = new StringBuilder(s.length() + 2).append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\');
            b.append(c);
        }
        return b.append('"').toString();
    }
}
