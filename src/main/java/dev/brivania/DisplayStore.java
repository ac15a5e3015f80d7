/*
 * Keeps screen records keyed by id and audience groups keyed by a trimmed, lower-cased name,
 * stored per server level as saved data under "brivania". Each group has an owner who stays a
 * member through create, remove and load. Group lookups and changes all go through groupKey, so
 * names match regardless of case or surrounding spaces. Whether a viewer sees a display depends on
 * its owner, its private flag and, when a group is set, membership in that group;
 * ScreenAccessPolicy makes the decision. The full save writes every display and group, while
 * saveFor writes only the displays a given viewer can see.
 */
package dev.brivania;

import dev.brivania.core.ScreenAccessPolicy;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class DisplayStore extends SavedData {
    /**
     * LinkedHashMap keeps insertion order, so saves and saveFor list displays in the order they
     * were loaded or added.
     */
    public final Map<UUID, Display> displays = new LinkedHashMap<>();
    /**
     * Keyed by groupKey(name), so "Team " and "team" are the same group; AudienceGroup.name keeps
     * the trimmed spelling the creator gave.
     */
    public final Map<String, AudienceGroup> groups = new LinkedHashMap<>();

    /** A named set of players that screens can be restricted to. */
    public static final class AudienceGroup {
        public String name = "";
        public UUID ownerUuid;
        public final Set<UUID> members = new LinkedHashSet<>();
        public final Map<UUID, String> memberNames = new LinkedHashMap<>();

        /**
         * Falls back to the first eight characters of the UUID string when no non-blank name is
         * stored; id must not be null.
         */
        public String memberName(UUID id) {
            String n = memberNames.get(id);
            return n != null && !n.isBlank() ? n : id.toString().substring(0, 8);
        }

        /**
         * Every member is written with memberName, so a member with no stored name is saved under
         * the short UUID prefix, and load then keeps that prefix as its name.
         */
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128359_("name", name);
            if (ownerUuid != null) t.m_128362_("ownerUuid", ownerUuid);
            ListTag list = new ListTag();
            for (UUID id : members) {
                CompoundTag m = new CompoundTag();
                m.m_128362_("id", id);
                m.m_128359_("name", memberName(id));
                list.add(m);
            }
            t.m_128365_("members", list);
            return t;
        }

        static AudienceGroup load(CompoundTag t) {
            AudienceGroup g = new AudienceGroup();
            g.name = t.m_128461_("name").trim();
            if (t.m_128403_("ownerUuid")) g.ownerUuid = t.m_128342_("ownerUuid");
            // Type 10 is the NBT compound type, so entries of any other type are not returned;
            // entries without an id are skipped.
            for (Tag x : t.m_128437_("members", 10)) {
                CompoundTag m = (CompoundTag) x;
                if (m.m_128403_("id")) {
                    UUID id = m.m_128342_("id");
                    g.members.add(id);
                    String n = m.m_128461_("name").trim();
                    if (!n.isEmpty()) g.memberNames.put(id, n);
                }
            }
            // Re-adds the owner even if the saved member list left it out.
            if (g.ownerUuid != null) g.members.add(g.ownerUuid);
            return g;
        }
    }

    public static DisplayStore get(ServerLevel level) {
        return level.m_8895_().m_164861_(DisplayStore::load, DisplayStore::new, "brivania");
    }

    private static String groupKey(String name) {
        // Null becomes the empty key; Locale.ROOT keeps lower-casing independent of the server
        // locale, e.g. " Team " becomes "team".
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    public AudienceGroup group(String name) { return groups.get(groupKey(name)); }

    public boolean createGroup(String name, UUID owner) {
        return createGroup(name, owner, null);
    }

    public boolean createGroup(String name, UUID owner, String ownerName) {
        String key = groupKey(name);
        // Refuses a blank name, a name already taken in any case or spacing, and a null owner,
        // changing nothing.
        if (key.isEmpty() || groups.containsKey(key) || owner == null) return false;
        AudienceGroup g = new AudienceGroup();
        g.name = name.trim(); g.ownerUuid = owner; g.members.add(owner);
        if (ownerName != null && !ownerName.isBlank()) g.memberNames.put(owner, ownerName.trim());
        groups.put(key, g);
        m_77762_();
        return true;
    }

    public boolean isGroupOwner(String name, UUID player) {
        AudienceGroup g = group(name);
        return g != null && g.ownerUuid != null && g.ownerUuid.equals(player);
    }

    public boolean addGroupMember(String name, UUID player) {
        return addGroupMember(name, player, null);
    }

    public boolean addGroupMember(String name, UUID player, String playerName) {
        AudienceGroup g = group(name);
        if (g == null || player == null) return false;
        // Only a newly added player returns true; a player name passed for an existing member
        // still updates memberNames and triggers m_77762_.
        boolean changed = g.members.add(player);
        if (playerName != null && !playerName.isBlank()) g.memberNames.put(player, playerName.trim());
        if (changed || playerName != null) m_77762_();
        return changed;
    }

    public boolean removeGroupMember(String name, UUID player) {
        AudienceGroup g = group(name);
        // The owner can never be removed; the stored name is dropped even when the player was not
        // a member.
        if (g == null || player == null || player.equals(g.ownerUuid)) return false;
        boolean changed = g.members.remove(player);
        g.memberNames.remove(player);
        if (changed) m_77762_();
        return changed;
    }

    public boolean deleteGroup(String name, UUID requester) {
        String key = groupKey(name);
        AudienceGroup g = groups.get(key);
        // Only the owner may delete; a group with no owner can't be deleted here.
        if (g == null || g.ownerUuid == null || !g.ownerUuid.equals(requester)) return false;
        groups.remove(key);
        for (Display d : displays.values()) {
            // Displays naming the group in any case or spacing lose the group and are made private
            // instead of pointing at a group that no longer exists.
            if (groupKey(d.audienceGroup).equals(key)) {
                d.audienceGroup = "";
                d.privateDisplay = true;
            }
        }
        m_77762_();
        return true;
    }

    public boolean inGroup(UUID viewer, String name) {
        AudienceGroup g = group(name);
        return g != null && viewer != null && g.members.contains(viewer);
    }

    public boolean canSee(UUID viewer, Display d) {
        // A blank audienceGroup means unrestricted; a group name that no longer exists gives false
        // from inGroup.
        boolean restricted = d.audienceGroup != null && !d.audienceGroup.isBlank();
        return ScreenAccessPolicy.canSee(viewer, d.ownerUuid, d.privateDisplay, restricted,
                inGroup(viewer, d.audienceGroup));
    }

    public static DisplayStore load(CompoundTag tag) {
        DisplayStore s = new DisplayStore();
        for (Tag t : tag.m_128437_("displays", 10)) {
            Display d = Display.load((CompoundTag) t);
            s.displays.put(d.id, d);
        }
        for (Tag t : tag.m_128437_("groups", 10)) {
            AudienceGroup g = AudienceGroup.load((CompoundTag) t);
            // Blank-named groups are dropped, and a later group with the same key replaces an
            // earlier one; displays with a repeated id do the same.
            if (!g.name.isBlank()) s.groups.put(groupKey(g.name), g);
        }
        return s;
    }

    @Override public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        displays.values().forEach(d -> list.add(d.save()));
        tag.m_128365_("displays", list);
        ListTag groupList = new ListTag();
        groups.values().forEach(g -> groupList.add(g.save()));
        tag.m_128365_("groups", groupList);
        return tag;
    }

    /**
     * Holds only the displays canSee allows for this viewer and leaves out all groups.
     */
    public CompoundTag saveFor(UUID viewer) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Display d : displays.values()) {
            if (canSee(viewer, d)) list.add(d.save());
        }
        tag.m_128365_("displays", list);
        return tag;
    }
}
