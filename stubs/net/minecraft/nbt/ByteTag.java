// Stand-in for Minecraft 1.20.1's ByteTag (host: Minecraft); keeps one byte (also used for booleans).
package net.minecraft.nbt;

public final class ByteTag implements Tag {
    final byte value;

    ByteTag(byte value) { this.value = value; }

    @Override public byte m_7060_() { return 1; }
    @Override public ByteTag m_6426_() { return this; }
    @Override public String m_7916_() { return toString(); }
    @Override public boolean equals(Object o) { return o instanceof ByteTag t && t.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return value + "b"; }
}
