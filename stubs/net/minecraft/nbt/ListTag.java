// Stand-in for Minecraft 1.20.1's ListTag (host: Minecraft); a list of tags that all share one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    public ListTag() {}

    /** Type id of the elements, 0 while empty. */
    byte elementType() { return items.isEmpty() ? 0 : items.get(0).m_7060_(); }

    private Tag check(Tag t, boolean replacingOnly) {
        Objects.requireNonNull(t, "null tag");
        byte type = elementType();
        // Replacing the only element with one of another type is allowed here; Minecraft's ListTag
        // keeps its element type and throws.
        if (type != 0 && t.m_7060_() != type && !(replacingOnly && items.size() == 1))
            throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        return t;
    }

    @Override public Tag get(int i) { return items.get(i); }
    @Override public int size() { return items.size(); }
    @Override public void add(int i, Tag t) { items.add(i, check(t, false)); }
    @Override public Tag set(int i, Tag t) { return items.set(i, check(t, true)); }
    @Override public Tag remove(int i) { return items.remove(i); }
    @Override public void clear() { items.clear(); }

    /** String at index, or "". */
    public String m_128778_(int i) {
        if (i < 0 || i >= items.size()) return "";
        Tag t = items.get(i);
        // A non-string element gives "" here, where Minecraft's ListTag returns that element's
        // toString text.
        return t instanceof StringTag s ? s.value : "";
    }

    @Override public byte m_7060_() { return 9; }
    @Override public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : items) copy.items.add(t.m_6426_());
        return copy;
    }
    @Override public String m_7916_() { return toString(); }
    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.items.equals(items); }
    @Override public int hashCode() { return items.hashCode(); }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) b.append(i == 0 ? "" : ",").append(items.get(i));
        return b.append(']').toString();
    }
}
