// Stand-in for Minecraft 1.20.1's IntTag (host: Minecraft); keeps one int.
package net.minecraft.nbt;

public final class IntTag implements Tag {
    final int value;

    IntTag(int value) { this.value = value; }

    @Override public byte m_7060_() { return 3; }
    @Override public IntTag m_6426_() { return this; }
    @Override public String m_7916_() { return toString(); }
    @Override public boolean equals(Object o) { return o instanceof IntTag t && t.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return Integer.toString(value); }
}
