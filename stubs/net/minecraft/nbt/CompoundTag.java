// Stand-in for Minecraft 1.20.1's CompoundTag (host: Minecraft); keeps typed values by name, in insertion order.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public final class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * Keys keep insertion order here, and toString and NbtIo follow that order; Minecraft's
     * CompoundTag stores its entries in a HashMap, so key order there is not insertion order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    // --- putters ---
    public void m_128359_(String key, String value) { m_128365_(key, StringTag.m_129297_(value)); }
    public void m_128405_(String key, int value) { m_128365_(key, new IntTag(value)); }
    public void m_128356_(String key, long value) { m_128365_(key, new LongTag(value)); }
    public void m_128347_(String key, double value) { m_128365_(key, new DoubleTag(value)); }
    public void m_128379_(String key, boolean value) { m_128365_(key, new ByteTag((byte) (value ? 1 : 0))); }
    public void m_128362_(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        m_128365_(key, new IntArrayTag(new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }
    /** put; returns the previous tag or null. */
    public Tag m_128365_(String key, Tag tag) {
        return tags.put(Objects.requireNonNull(key, "null key"), Objects.requireNonNull(tag, "null tag for " + key));
    }

    // --- getters (defaults when missing or of another type) ---
    private Number number(String key) {
        Tag t = tags.get(key);
        if (t instanceof ByteTag b) return b.value;
        if (t instanceof IntTag i) return i.value;
        if (t instanceof LongTag l) return l.value;
        if (t instanceof DoubleTag d) return d.value;
        return 0;
    }
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.value : ""; }
    public int m_128451_(String key) { return number(key).intValue(); }
    public long m_128454_(String key) { return number(key).longValue(); }
    public double m_128459_(String key) { return number(key).doubleValue(); }
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    /** getUUID; like the host, fails when no 4-int array is stored (check m_128403_ first). */
    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("No UUID stored under '" + key + "'");
        int[] a = ((IntArrayTag) tags.get(key)).value;
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == elementType)) return l;
        return new ListTag();
    }
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public Tag m_128423_(String key) { return tags.get(key); }

    // --- queries and edits ---
    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag a && a.value.length == 4; }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    public void m_128473_(String key) { tags.remove(key); }
    public Set<String> m_128431_() { return tags.keySet(); }

    /** merge: copies other's entries over this one, merging nested compounds; returns this. */
    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag src && tags.get(e.getKey()) instanceof CompoundTag dst) dst.m_128391_(src);
            else tags.put(e.getKey(), e.getValue().m_6426_());
        }
        return this;
    }

    @Override public byte m_7060_() { return 10; }
    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }
    @Override public String m_7916_() { return toString(); }
    @Override public boolean equals(Object o) { return o == this || o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (b.length() > 1) b.append(',');
            String k = e.getKey();
            b.append(SIMPLE_KEY.matcher(k).matches() ? k : StringTag.quote(k)).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }
}
