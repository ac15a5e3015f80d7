// Stand-in for Minecraft 1.20.1's DoubleTag (host: Minecraft); keeps one double.
package net.minecraft.nbt;

public final class DoubleTag implements Tag {
    final double value;

    DoubleTag(double value) { this.value = value; }

    @Override public byte m_7060_() { return 6; }
    @Override public DoubleTag m_6426_() { return this; }
    @Override public String m_7916_() { return toString(); }
    /**
     * Compares bits, so NaN equals NaN, unlike Minecraft's == test.
     */
    @Override public boolean equals(Object o) {
        return o instanceof DoubleTag t && Double.doubleToLongBits(t.value) == Double.doubleToLongBits(value);
    }
    @Override public int hashCode() { return Double.hashCode(value); }
    @Override public String toString() { return value + "d"; }
}
