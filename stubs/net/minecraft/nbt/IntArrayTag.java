// Stand-in for Minecraft 1.20.1's IntArrayTag (host: Minecraft); keeps an int array (UUIDs use 4).
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Unlike Minecraft's IntArrayTag, which is also a list of IntTag elements, this stub offers no
 * element access.
 */
public final class IntArrayTag implements Tag {
    final int[] value;

    IntArrayTag(int[] value) { this.value = value; }

    @Override public byte m_7060_() { return 11; }
    @Override public IntArrayTag m_6426_() { return new IntArrayTag(value.clone()); }
    @Override public String m_7916_() { return toString(); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.value, value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) b.append(i == 0 ? "" : ",").append(value[i]);
        return b.append(']').toString();
    }
}
