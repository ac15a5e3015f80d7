// Stand-in for Minecraft 1.20.1's Tag (host: Minecraft); the common face of all NBT values.
package net.minecraft.nbt;

public interface Tag {
    /** Type id: 1 byte, 3 int, 4 long, 6 double, 8 string, 9 list, 10 compound, 11 int array. */
    byte m_7060_();

    /** Deep copy. */
    Tag m_6426_();

    /** The value as text (raw for strings, SNBT-like otherwise). */
    String m_7916_();
}
