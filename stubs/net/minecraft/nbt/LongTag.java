// Stand-in for Minecraft 1.20.1's LongTag (host: Minecraft); keeps one long.
package net.minecraft.nbt;

public final class LongTag implements Tag {
    final long value;

    LongTag(long value) { this.value = value; }

    @Override public byte m_7060_() { return 4; }
    @Override public LongTag m_6426_() { return this; }
    @Override public String m_7916_() { return toString(); }
    @Override public boolean equals(Object o) { return o instanceof LongTag t && t.value == value; }
    @Override public int hashCode() { return Long.hashCode(value); }
    @Override public String toString() { return value + "L"; }
}
