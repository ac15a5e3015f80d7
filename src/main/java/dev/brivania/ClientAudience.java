/*
 * Keeps the client's copy of audience groups and online players built from a server snapshot.
 * `receive` discards the previous contents, parses and sorts both lists, then bumps `revision`.
 * Callers read through accessors that return copies, or look groups up by case-insensitive name.
 * `clear` empties both lists and also bumps `revision`, so comparing revisions detects any change.
 */
package dev.brivania;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public final class ClientAudience {
    private ClientAudience() {}

    public record Member(UUID id, String name, boolean online) {}
    public record Group(String name, List<Member> members) {}
    public record OnlinePlayer(UUID id, String name) {}

    private static final List<Group> GROUPS = new ArrayList<>();
    private static final List<OnlinePlayer> ONLINE = new ArrayList<>();
    static long revision;

    public static void receive(BrivaNia.AudienceSnapshot message) {
        // Each snapshot replaces the previous state entirely rather than merging into it.
        GROUPS.clear();
        ONLINE.clear();

        CompoundTag root = message.data();
        // 10 is the compound tag type id
        for (Tag raw : root.m_128437_("groups", 10)) {
            CompoundTag g = (CompoundTag) raw;
            String name = g.m_128461_("name").trim();
            // Groups with blank names are dropped, and members or online players without an id are
            // skipped below.
            if (name.isEmpty()) continue;
            List<Member> members = new ArrayList<>();
            for (Tag mr : g.m_128437_("members", 10)) {
                CompoundTag m = (CompoundTag) mr;
                if (!m.m_128403_("id")) continue;
                UUID id = m.m_128342_("id");
                String memberName = m.m_128461_("name").trim();
                // The fallback name is the first 8 characters of the UUID string, i.e. its first
                // hex block such as "123e4567".
                if (memberName.isEmpty()) memberName = id.toString().substring(0, 8);
                members.add(new Member(id, memberName, m.m_128471_("online")));
            }
            // Sorting on `!online` puts online members first, because false orders before true;
            // ties are then ordered by lowercased name.
            members.sort(Comparator.comparing((Member m) -> !m.online())
                .thenComparing(m -> m.name().toLowerCase(Locale.ROOT)));
            GROUPS.add(new Group(name, List.copyOf(members)));
        }
        GROUPS.sort(Comparator.comparing(g -> g.name().toLowerCase(Locale.ROOT)));

        for (Tag raw : root.m_128437_("online", 10)) {
            CompoundTag p = (CompoundTag) raw;
            if (!p.m_128403_("id")) continue;
            UUID id = p.m_128342_("id");
            String name = p.m_128461_("name").trim();
            if (name.isEmpty()) name = id.toString().substring(0, 8);
            ONLINE.add(new OnlinePlayer(id, name));
        }
        ONLINE.sort(Comparator.comparing(p -> p.name().toLowerCase(Locale.ROOT)));
        revision++;
    }

    /**
     * Both accessors return immutable copies, so callers cannot alter the stored lists.
     */
    public static List<Group> groups() { return List.copyOf(GROUPS); }
    public static List<OnlinePlayer> onlinePlayers() { return List.copyOf(ONLINE); }

    public static Group group(String name) {
        if (name == null) return null;
        // Matching is case-insensitive against the trimmed argument; if two groups match, the
        // first in sorted order wins.
        for (Group g : GROUPS) if (g.name().equalsIgnoreCase(name.trim())) return g;
        return null;
    }

    public static boolean isMember(String group, UUID id) {
        Group g = group(group);
        if (g == null || id == null) return false;
        for (Member m : g.members()) if (m.id().equals(id)) return true;
        return false;
    }

    public static void clear() {
        GROUPS.clear();
        ONLINE.clear();
        revision++;
    }
}
