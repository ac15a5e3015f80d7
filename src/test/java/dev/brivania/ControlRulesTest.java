/*
 * Sends control and audience actions as a player through the host and checks the server's rules.
 * Refused requests answer in chat and change nothing, values are clamped into range, undo keeps a
 * bounded history, and visibility decides which screens and media each player receives. send and
 * audience wrap the channel call with a pump, so each assertion sees the delivered result.
 * visibleTo builds a player's snapshot straight from the store, and mediaRecipients scans the
 * output log for SharedMediaState sends.
 */
package dev.brivania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ControlRulesTest extends HostFixture {
    private void send(String action, Display d, Consumer<CompoundTag> fill) {
        // A null display sends a null id, which is what create uses.
        BrivaNia.sendControl(action, d == null ? null : d.id, fill);
        host.pump();
    }

    private void audience(String action, Consumer<CompoundTag> fill) {
        BrivaNia.sendAudienceAction(action, fill);
        host.pump();
    }

    /**
     * Creates a 16×9 screen as the current player and returns the server copy found by name.
     */
    private Display create(String name) {
        send("create", null, t -> {
            t.m_128359_("name", name);
            t.m_128347_("width", 16);
            t.m_128347_("height", 9);
        });
        return serverScreen(name);
    }

    private List<String> visibleTo(String player) {
        List<String> names = new ArrayList<>();
        // saveFor builds the snapshot for that player's UUID. Type 10 is the NBT compound tag, so
        // the list read holds only compound entries.
        CompoundTag snapshot = DisplayStore.get(host.server.m_129783_()).saveFor(player(player).m_20148_());
        for (Tag t : snapshot.m_128437_("displays", 10)) names.add(((CompoundTag) t).m_128461_("name"));
        return names;
    }

    private List<String> mediaRecipients() {
        List<String> names = new ArrayList<>();
        // The recipient name is taken from index 3 up to the first colon, so each matching line
        // must put three characters before the name.
        for (String line : out) if (line.endsWith(")") && line.contains(": SharedMediaState (")) names.add(line.substring(3, line.indexOf(':')));
        return names;
    }

    /** J3/J4/J6: refused control actions answer with their message and change nothing. */
    @Test
    void refusedControlActionsChangeNothing() {
        run("join Alice");
        Display main = create("main");
        create("other");
        // " Other " clashes with "other", so names are compared after trimming and regardless of
        // case.
        send("rename", main, t -> t.m_128359_("name", " Other "));
        assertEquals("That name is already in use.", lastChat());
        send("rename", main, t -> t.m_128359_("name", "no.dots"));
        assertEquals("Invalid screen name.", lastChat());
        send("url", main, t -> t.m_128359_("url", "ftp://example.org/"));
        assertEquals("Use a valid http:// or https:// URL.", lastChat());
        send("audience_group", main, t -> t.m_128359_("group", "nope"));
        assertEquals("Audience group not found: nope", lastChat());
        // A fresh Display was never stored, so its id is reported as gone.
        send("power", new Display(), t -> t.m_128379_("enabled", false));
        assertEquals("That screen no longer exists.", lastChat());
        // Once the transform is locked, each transform action gets only the unlock message. The
        // tag carries width, degrees and mode, so no refusal comes from a missing field.
        send("transform_lock", main, t -> t.m_128379_("enabled", true));
        Vec3 at = main.center;
        for (String action : List.of("face_me", "resize", "curve", "undo_transform", "orient_surface")) {
            chat().clear();
            send(action, main, t -> {
                t.m_128347_("width", 40);
                t.m_128347_("degrees", 30);
                t.m_128359_("mode", "floor");
            });
            assertEquals(List.of("Unlock the screen transform first."), chat(), action);
        }
        // Position, size, curve, rotation, name and screen count are all unchanged after the
        // refusals.
        assertEquals(at, main.center);
        assertEquals(16.0, main.width);
        assertEquals(0.0, main.curveDegrees);
        assertEquals(0.0, main.rx);
        assertEquals("main", main.name);
        assertEquals(2, DisplayStore.get(host.server.m_129783_()).displays.size());
    }

    /** J6: another player's private screen refuses control actions, and its page reports are dropped silently. */
    @Test
    void othersPrivateScreenRefusesControl() {
        run("join Alice", "join Bob", "as Bob /airdisplay create 4 3");
        Display bobs = serverScreen("screen1");
        // The creator's screen is private, so another player's power request is refused and the
        // screen stays powered.
        send("power", bobs, t -> t.m_128379_("enabled", false));
        assertEquals("That screen is private.", lastChat());
        assertTrue(bobs.powered);
        chat().clear();
        // A page report from a non-owner produces no chat reply and leaves the URL at the default.
        send("browser_state", bobs, t -> t.m_128359_("url", "https://elsewhere.example/"));
        assertEquals(List.of(), chat());
        assertEquals(Display.DEFAULT_HOME_URL, bobs.url);
    }

    /** J3/J4/J8: control values are clamped into their ranges. */
    @Test
    void controlValuesAreClamped() {
        run("join Alice");
        Display d = create("main");
        // A volume of 7 is capped at 1.0.
        send("volume", d, t -> t.m_128347_("volume", 7));
        assertEquals(1.0, d.volume);
        // A silent distance below the full distance is raised to full + 1, here 50 + 1 = 51.
        send("audio_range", d, t -> {
            t.m_128347_("full", 50);
            t.m_128347_("zero", 30);
        });
        assertEquals(50.0, d.fullVolumeDistance);
        assertEquals(51.0, d.zeroVolumeDistance);
        // A sleep distance of 5 rises to 16, while -3 becomes 0.
        send("sleep_distance", d, t -> t.m_128347_("distance", 5));
        assertEquals(16.0, d.sleepDistance);
        send("sleep_distance", d, t -> t.m_128347_("distance", -3));
        assertEquals(0.0, d.sleepDistance);
        // A curve of 400 degrees is capped at 90.
        send("curve", d, t -> t.m_128347_("degrees", 400));
        assertEquals(90.0, d.curveDegrees);
        // Without a preset, the 16:9 ratio is kept: width 32 is twice 16, so height becomes 9 × 2
        // = 18 and the sent height is ignored.
        send("resize", d, t -> {
            t.m_128347_("width", 32);
            t.m_128347_("height", 9);
        });
        assertEquals(32.0, d.width, 1e-9);
        assertEquals(18.0, d.height, 1e-9);
        // With a preset, each side is clamped on its own: 1e6 gives 512 and 0 gives 0.1.
        send("resize", d, t -> {
            t.m_128347_("width", 1e6);
            t.m_128347_("height", 0);
            t.m_128379_("preset", true);
        });
        assertEquals(512.0, d.width);
        assertEquals(0.1, d.height);
        Vec3 at = d.center;
        // A NaN offset leaves the centre where it was.
        send("move_local", d, t -> t.m_128347_("x", Double.NaN));
        assertEquals(at, d.center);
        // The time is capped at 604800, and a data: media source is dropped to "". Scroll follows
        // BrowserRestoreState.scroll, so -5 gives 0 and 1e9 gives 10,000,000.
        send("browser_state", d, t -> {
            t.m_128359_("url", "https://example.org/v");
            t.m_128379_("hasMedia", true);
            t.m_128347_("time", 1e9);
            t.m_128359_("mediaSrc", "data:video/mp4,x");
            t.m_128347_("scrollX", -5);
            t.m_128347_("scrollY", 1e9);
        });
        assertEquals("https://example.org/v", d.url);
        assertEquals(604800.0, d.resumeTime);
        assertEquals("", d.resumeMediaSrc);
        assertEquals(0.0, d.resumeScrollX);
        assertEquals(10_000_000.0, d.resumeScrollY);
    }

    /** J4: undo restores the 10 newest transforms, newest first; the oldest is dropped. */
    @Test
    void undoKeepsTheTenNewestStates() {
        run("join Alice");
        Display d = create("main");
        double y = d.center.f_82480_;
        // After eleven moves only ten states are kept. Ten undos therefore stop one block above
        // the start, and the eleventh has nothing left to undo.
        for (int i = 0; i < 11; i++) send("move_world_y", d, t -> t.m_128347_("amount", 1));
        assertEquals(y + 11, d.center.f_82480_, 1e-9);
        for (int i = 0; i < 10; i++) send("undo_transform", d, t -> { });
        assertEquals(y + 1, d.center.f_82480_, 1e-9);
        send("undo_transform", d, t -> { });
        assertEquals("Nothing to undo for this screen.", lastChat());
        assertEquals(y + 1, d.center.f_82480_, 1e-9);
    }

    /** J6/J7/J8: each player's snapshot and shared media hold only the screens they may see, and a removed member loses the room screen. */
    @Test
    void snapshotsAndMediaFollowWhoMaySee() {
        // Another player makes screen1, which is private to them. The current player then makes a
        // private screen, a public one and one for a room.
        run("join Alice", "join Bob", "join Carol", "as Bob /airdisplay create 4 3");
        create("priv");
        send("audience_public", create("pub"), t -> { });
        Display room = create("room");
        audience("group_create", t -> t.m_128359_("name", "Crew"));
        audience("group_add", t -> {
            t.m_128359_("group", "crew");
            t.m_128362_("player", Host.uuidOf("Bob"));
        });
        // " CREW" resolves to the stored "Crew", so group names are matched after trimming and
        // regardless of case.
        send("audience_group", room, t -> t.m_128359_("group", " CREW"));
        assertEquals("Crew", room.audienceGroup);
        // The sender's own cache lists its three screens, not the other player's private one.
        assertEquals(List.of("priv", "pub", "room"), ClientDisplays.displays.values().stream().map(d -> d.name).toList());
        // The group member sees their own screen, the public one and the room's; the outsider sees
        // only the public one.
        assertEquals(List.of("screen1", "pub", "room"), visibleTo("Bob"));
        assertEquals(List.of("pub"), visibleTo("Carol"));
        out.clear();
        // Shared media from the room screen goes only to the other member. The sender receives
        // none, and the outsider cannot see the screen.
        send("browser_state", room, t -> {
            t.m_128379_("hasMedia", true);
            t.m_128347_("time", 12);
        });
        assertEquals(List.of("Bob"), mediaRecipients());
        audience("group_remove", t -> {
            t.m_128359_("group", "Crew");
            t.m_128362_("player", Host.uuidOf("Bob"));
        });
        // Once removed from the group, the member no longer sees the room screen.
        assertEquals(List.of("screen1", "pub"), visibleTo("Bob"));
    }

    /** J7: room group actions refuse bad names, duplicates, foreign groups, offline players and removing the owner. */
    @Test
    void roomGroupActionsRefuseBadRequests() {
        run("join Alice");
        // The slash fails the room name rule.
        audience("group_create", t -> t.m_128359_("name", "bad/name"));
        assertEquals("Room name: 1-32 letters/numbers/spaces/_/- only.", lastChat());
        audience("group_create", t -> t.m_128359_("name", "Crew"));
        // " crew " clashes with "Crew" after trimming and case folding.
        audience("group_create", t -> t.m_128359_("name", " crew "));
        assertEquals("A room group with that name already exists.", lastChat());
        // A group that does not exist gets the same answer as one owned by someone else.
        audience("group_add", t -> {
            t.m_128359_("group", "nope");
            t.m_128362_("player", Host.uuidOf("Alice"));
        });
        assertEquals("You do not own that room group.", lastChat());
        // Zed never joined, so adding him is refused as offline.
        audience("group_add", t -> {
            t.m_128359_("group", "Crew");
            t.m_128362_("player", Host.uuidOf("Zed"));
        });
        assertEquals("That player is no longer online.", lastChat());
        // Removing the group's owner is refused.
        audience("group_remove", t -> {
            t.m_128359_("group", "Crew");
            t.m_128362_("player", Host.uuidOf("Alice"));
        });
        assertEquals("That member could not be removed.", lastChat());
        audience("group_delete", t -> t.m_128359_("group", "nope"));
        assertEquals("You do not own that room group.", lastChat());
        // Only the first group exists after all the refusals.
        assertEquals(List.of("Crew"), ClientAudience.groups().stream().map(ClientAudience.Group::name).toList());
    }
}
