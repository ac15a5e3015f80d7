/*
 * End-to-end tests that drive the host console as players: joining, clicking labelled widgets,
 * typing, scrolling and running commands. Each test then checks the server store, the client
 * cache, chat and host output. press and retype go through the console widgets the same way a
 * player would, and press runs a frame after each click. Tests that need a second player treat
 * whichever client view is active, so the order of join and leave decides whose view clientScreen
 * and ClientAudience show.
 */
package dev.brivania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.keksuccino.rinku.RinkuBrowser;
import host.Host;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ServerJobsTest extends HostFixture {
    /**
     * Host.uuidOf yields the same UUID the host gives a player of that name on join, so owner
     * fields can be compared directly.
     */
    static final UUID ALICE = Host.uuidOf("Alice");
    static final UUID BOB = Host.uuidOf("Bob");
    /**
     * Chat text expected when a non-owner tries to change a public screen, or when a locked screen
     * refuses a transform.
     */
    static final String VIEW_ONLY = "This public screen is view-only. Only its owner can control it.";
    static final String LOCKED = "Unlock the screen transform first.";

    void press(String label) {
        // Runs one frame after the click so its effect is applied before the test checks any
        // state.
        assertTrue(host.clickLabel(label), "no widget labelled " + label);
        run("frame");
    }

    void retype(String box, String text) {
        assertTrue(host.clickLabel(box), "no box labelled " + box);
        // Sixty backspaces clear any box holding up to 60 characters; longer text would not be
        // fully removed.
        for (int i = 0; i < 60; i++) run("key BACKSPACE");
        run("type " + text);
    }

    /**
     * The same level store that serverScreen searches, used here for counts and room groups.
     */
    DisplayStore store() {
        return DisplayStore.get(host.server.m_129783_());
    }

    void assertAt(Display d, double x, double y, double z) {
        // Compares positions by distance with a 1e-6 tolerance, since centers are computed with
        // doubles such as 65.62.
        assertEquals(0, d.center.m_82554_(new Vec3(x, y, z)), 1e-6, d.center::toString);
    }

    /**
     * Counts host output lines that start with a prefix, such as "-> Bob: Snapshot" for each
     * snapshot sent to Bob.
     */
    long lines(String prefix) {
        return out.stream().filter(l -> l.startsWith(prefix)).count();
    }

    int books() {
        int n = 0;
        // Sums stack sizes, not stacks, and skips stacks with no tag, so two books in one stack
        // count as 2.
        for (ItemStack s : player("Alice").m_150109_().f_35974_) if (s.m_41783_() != null && s.m_41783_().m_128471_("brivania_control_book")) n += s.m_41613_();
        return n;
    }

    /**
     * Walks a text component depth-first and records label to command for each RUN_COMMAND click;
     * a repeated label would overwrite the earlier entry.
     */
    void runButtons(Component c, Map<String, String> into) {
        ClickEvent click = c.m_7383_().m_131182_();
        if (click != null && click.m_130622_() == ClickEvent.Action.RUN_COMMAND) into.put(c.text(), click.m_130623_());
        for (Component sibling : c.m_7360_()) runButtons(sibling, into);
    }

    /** J2: command and SCREENS tab create private, owned screens 12 blocks ahead, facing the player; refusals. */
    @Test
    void createScreen() {
        run("join Alice", "/airdisplay create 16 9");
        Display d = serverScreen("screen1");
        assertEquals(List.of(ALICE, true), List.of(d.ownerUuid, d.privateDisplay));
        // With the player at the origin facing +z, the screen lands 12 blocks ahead at z 12, and a
        // yaw of 180 turns it back toward the player.
        assertAt(d, 0, 65.62, 12);
        assertEquals(180, d.ry, 1e-6);
        // After turning to yaw 90, the form creates the screen 12 blocks ahead at x -12 with a yaw
        // of 90.
        run("look 90 0", "use console", "click SCREENS", "scroll 480 300 50");
        retype("Screen name", "Lobby");
        retype("World width", "4");
        retype("World height", "3");
        press("CREATE PRIVATE SCREEN");
        assertEquals("Created screen: Lobby", lastChat());
        Display lobby = serverScreen("Lobby");
        assertEquals(List.of(ALICE, true), List.of(lobby.ownerUuid, lobby.privateDisplay));
        assertEquals(List.of(4.0, 3.0), List.of(lobby.width, lobby.height));
        assertAt(lobby, -12, 65.62, 0);
        assertEquals(90, lobby.ry, 1e-6);
        assertEquals(lobby.id, ClientDisplays.selectedId);
        retype("Screen name", "bad!");
        press("CREATE PRIVATE SCREEN");
        assertEquals("Screen name: 1-32 letters/numbers/spaces/_/- only.", lastChat());
        retype("Screen name", "LOBBY");
        press("CREATE PRIVATE SCREEN");
        // Name clashes are found regardless of case: LOBBY is refused because Lobby exists.
        assertEquals("A screen named 'LOBBY' already exists.", lastChat());
        // Adds 62 screens to screen1 and Lobby, for 64 in all, so the next create hits the limit.
        for (int i = 0; i < 62; i++) run("/airdisplay create 1 1");
        retype("Screen name", "extra");
        press("CREATE PRIVATE SCREEN");
        assertEquals("Maximum 64 screens in this dimension.", lastChat());
        assertEquals(64, store().displays.size());
    }

    /** J3: console and remote buttons manage a screen. */
    @Test
    void manageThroughConsoleButtons() {
        run("join Alice", "/airdisplay create 16 9", "use console", "click SCREENS", "scroll 480 300 -50");
        retype("Screen name", "Lobby");
        // RENAME acts on the selected screen, screen1, which is why Lobby is looked up only
        // afterwards.
        press("RENAME");
        Display lobby = serverScreen("Lobby");
        press("ADD FAVORITE");
        assertTrue(lobby.favorite);
        press("DUPLICATE");
        assertEquals("Duplicated screen as: Lobby copy", lastChat());
        // Duplicating does not copy the favorite flag.
        assertFalse(serverScreen("Lobby copy").favorite);
        press("Lobby   •");
        run("scroll 480 300 -50");
        // The second duplicate becomes "Lobby copy 2" because "Lobby copy" is taken.
        press("DUPLICATE");
        assertEquals(ALICE, serverScreen("Lobby copy 2").ownerUuid);
        run("scroll 480 300 -50");
        press("DELETE SCREEN");
        press("Yes");
        assertNull(serverScreen("Lobby copy 2"));
        run("click WEB", "scroll 480 300 50");
        // Toggle labels show the current state, so pressing "ON" turns power off and "OFF" turns
        // it back on.
        press("SCREEN BROWSER  ON");
        assertFalse(lobby.powered);
        press("SCREEN BROWSER  OFF");
        assertTrue(lobby.powered);
        // Each restart increments browserGeneration, here from 0 to 1.
        press("RESTART BROWSER");
        assertEquals(1, lobby.browserGeneration);
        run("scroll 480 300 -50");
        press("AUTO-SLEEP");
        assertEquals(64, lobby.sleepDistance);
        run("click AUDIO");
        press("MUTE");
        assertTrue(lobby.muted);
        run("click PLACE", "scroll 480 300 -50");
        press("30°");
        assertEquals(30, lobby.curveDegrees);
        press("RATIO LOCK ON");
        assertFalse(lobby.aspectLocked);
        run("scroll 480 300 50");
        press("TRANSFORM UNLOCKED");
        assertTrue(lobby.transformLocked);
        run("click WEB", "scroll 480 300 -50");
        // COPY SETTINGS on Lobby, › to select the next screen, then PASTE SETTINGS. The copy must
        // take muted, sleep distance, curve and ratio lock.
        press("COPY SETTINGS");
        press("›");
        run("scroll 480 300 -50");
        press("PASTE SETTINGS");
        Display copy = serverScreen("Lobby copy");
        assertEquals(List.of(true, 64.0, 30.0, false), List.of(copy.muted, copy.sleepDistance, copy.curveDegrees, copy.aspectLocked));
        press("REMOTE");
        press("HOME");
        press("HIDE");
        assertTrue(lobby.hidden);
        press("SHOW");
        assertFalse(lobby.hidden);
    }

    /** J4: PLACE tab, book commands and remote ADJUST move, turn, mount, resize, undo; locked refuses. */
    @Test
    void placeAndTransform() {
        run("join Alice", "/airdisplay create 16 9", "use console", "click PLACE", "scroll 480 300 50");
        retype("Distance ahead", "10");
        press("PLACE AHEAD");
        Display d = serverScreen("screen1");
        assertAt(d, 0, 65.62, 10);
        // UP moves the screen up one block, from 65.62 to 66.62.
        press("UP");
        assertAt(d, 0, 66.62, 10);
        run("scroll 480 300 -10");
        // YAW + turns 5 degrees, from 180 to 185.
        press("YAW +");
        assertEquals(185, d.ry, 1e-6);
        press("FLOOR / SKY");
        assertEquals(-90, d.rx);
        press("RAISE");
        assertAt(d, 0, 67.62, 10);
        run("scroll 480 300 50");
        // Each UNDO reverses one step, newest first: RAISE, then FLOOR / SKY. The client copy is
        // checked to show the undo reached it.
        press("UNDO");
        assertAt(clientScreen("screen1"), 0, 66.62, 10);
        press("UNDO");
        assertEquals(0, clientScreen("screen1").rx);
        run("/airdisplay rotate 0 180 0", "/airdisplay size 32 18", "/airdisplay scale 0.5");
        assertEquals(180, d.ry);
        assertEquals(List.of(32.0, 18.0, 0.5), List.of(d.width, d.height, d.scale));
        // Once locked, UP and the scale command both answer LOCKED and leave position and scale as
        // they were.
        press("TRANSFORM UNLOCKED");
        press("UP");
        assertEquals(LOCKED, lastChat());
        run("/airdisplay scale 1");
        assertEquals(LOCKED, lastChat());
        assertAt(d, 0, 66.62, 10);
        assertEquals(0.5, d.scale);
        press("TRANSFORM LOCKED");
        run("key ESCAPE", "key F7");
        press("ADJUST");
        run("scroll 480 300 -50");
        // The last transform applied was scale 0.5, since scale 1 was refused; UNDO TRANSFORM on
        // the remote brings it back to 1.
        press("UNDO TRANSFORM");
        assertEquals(1, d.scale);
    }

    /** J5: WEB tab URL and browser commands. */
    @Test
    void webAddressAndBrowserCommands() {
        run("join Alice", "/airdisplay create 16 9", "frame", "use console", "click WEB", "scroll 480 300 50");
        RinkuBrowser b = browser("screen1");
        assertEquals(Display.DEFAULT_HOME_URL, b.getURL());
        retype("https://...", "https://example.org/");
        press("OPEN URL");
        assertEquals("https://example.org/", serverScreen("screen1").url);
        assertEquals("https://example.org/", b.getURL());
        // BACK returns to the home page at history index 0, and FORWARD returns to the opened page
        // at index 1.
        press("BACK");
        assertEquals(0, b.historyIndex());
        press("FORWARD");
        assertEquals(1, b.historyIndex());
        press("RELOAD");
        press("HARD RELOAD");
        assertEquals(List.of(1, 1), List.of(b.reloadCount(), b.hardReloadCount()));
        // An ftp address is refused, so neither the browser nor the stored URL changes.
        retype("https://...", "ftp://example.org/");
        run("click OPEN URL", "frame");
        assertEquals("https://example.org/", b.getURL());
        assertEquals("https://example.org/", serverScreen("screen1").url);
    }

    /** J6: private, room and public decide who gets the screen; others are view-only. */
    @Test
    void whoCanWatch() {
        // While screen1 is private, Bob's debug_list gets no reply, while the owner's client still
        // has the screen.
        run("join Alice", "/airdisplay create 16 9", "join Bob", "as Bob /airdisplay debug_list");
        assertNotNull(clientScreen("screen1"));
        assertTrue(player("Bob").messages.isEmpty());
        run("use console", "click ACCESS", "scroll 480 300 50");
        press("CREATE ROOM");
        press("USE SELECTED ROOM");
        Display d = serverScreen("screen1");
        // Using the new room clears privateDisplay and sets the audience to cinema. Bob is not a
        // member, so he still sees nothing.
        assertEquals(List.of("cinema", false), List.of(d.audienceGroup, d.privateDisplay));
        run("as Bob /airdisplay debug_list");
        assertTrue(player("Bob").messages.isEmpty());
        press("PUBLIC — EVERYONE");
        assertEquals("", d.audienceGroup);
        run("as Bob /airdisplay debug_list");
        assertTrue(player("Bob").messages.get(0).startsWith("screen1 ["));
        // After both leave and Bob rejoins alone, the client view is Bob's; he receives the public
        // screen but has no control.
        run("leave Alice", "leave Bob", "join Bob");
        assertNotNull(clientScreen("screen1"));
        run("use console", "click ACCESS");
        assertTrue(host.describeScreen().contains("  [PRIVATE — ONLY ME] (inactive)"));
        run("click WEB", "scroll 480 300 50", "click SCREEN BROWSER");
        assertEquals(VIEW_ONLY, lastChat());
        // The view-only refusal leaves powered unchanged.
        assertTrue(serverScreen("screen1").powered);
    }

    /** J7: ACCESS tab room groups; each player gets only their own groups. */
    @Test
    void roomGroups() {
        run("join Alice", "join Bob", "/airdisplay create 16 9", "use console", "click ACCESS", "scroll 480 300 50");
        // The online list excludes the viewing player, Alice, and shows only Bob.
        assertEquals(List.of(new ClientAudience.OnlinePlayer(BOB, "Bob")), ClientAudience.onlinePlayers());
        press("CREATE ROOM");
        assertEquals(ALICE, store().group("cinema").ownerUuid);
        run("scroll 480 300 -50");
        press("ADD  Bob");
        assertTrue(store().inGroup(BOB, "cinema"));
        assertTrue(ClientAudience.isMember("cinema", BOB));
        press("USE SELECTED ROOM");
        run("leave Bob");
        // A member who leaves stays in the group, with the third field false.
        assertTrue(ClientAudience.group("cinema").members().contains(new ClientAudience.Member(BOB, "Bob", false)));
        // This join order leaves the client view with Bob, who owns no rooms, so no groups are
        // listed. He still receives screen1 as a member of its room.
        run("leave Alice", "join Bob", "join Alice");
        assertTrue(ClientAudience.groups().isEmpty());
        assertEquals(List.of(new ClientAudience.OnlinePlayer(ALICE, "Alice")), ClientAudience.onlinePlayers());
        assertNotNull(clientScreen("screen1"));
        // Rejoining in this order gives the view back to Alice, the room owner, before the member
        // is removed.
        run("leave Bob", "leave Alice", "join Alice", "join Bob", "use console", "click ACCESS", "scroll 480 300 -50");
        press("REMOVE  Bob");
        assertFalse(store().inGroup(BOB, "cinema"));
        assertFalse(ClientAudience.isMember("cinema", BOB));
        press("DELETE SELECTED ROOM");
        press("Yes");
        assertNull(store().group("cinema"));
        assertTrue(ClientAudience.groups().isEmpty());
        // Deleting the room a screen uses turns that screen private again and clears its audience.
        assertTrue(serverScreen("screen1").privateDisplay);
        assertEquals("", serverScreen("screen1").audienceGroup);
    }

    /** J8: the owner's page report is kept and sent only to other players who may see the screen. */
    @Test
    void sharedPlayback() {
        // Fields of the page report the test relies on: 42.5 resume time, 1 playing, the media
        // URL, the page URL and 300 scroll.
        run("join Alice", "/airdisplay create 16 9", "join Bob", "frame",
                "page screen1 S|1|42.5|1|https://example.org/v.mp4|https://example.org/|0|300");
        assertTrue(out.contains("page report taken"));
        Display d = serverScreen("screen1");
        assertEquals("https://example.org/", d.url);
        assertEquals("https://example.org/v.mp4", d.resumeMediaSrc);
        assertEquals(List.of(42.5, true), List.of(d.resumeTime, d.resumePlaying));
        assertEquals(300, d.resumeScrollY);
        // While the screen is private, nothing is relayed to Bob.
        assertEquals(0, lines("-> Bob: SharedMediaState"));
        run("use console", "click ACCESS", "scroll 480 300 50", "click PUBLIC", "key ESCAPE",
                "page screen1 S|1|50|0|https://example.org/v.mp4|https://example.org/|0|300");
        // Once public, the next report is relayed once to Bob and never back to Alice, who sent
        // it.
        assertEquals(1, lines("-> Bob: SharedMediaState"));
        assertEquals(0, lines("-> Alice: SharedMediaState"));
        assertEquals(List.of(50.0, false), List.of(d.resumeTime, d.resumePlaying));
    }

    /** J9: a restart brings screens and room groups back as they were. */
    @Test
    void persistence() {
        run("join Alice", "join Bob", "/airdisplay create 16 9", "/airdisplay debug_url https://example.org/",
                "use console", "click ACCESS", "scroll 480 300 50");
        press("CREATE ROOM");
        run("scroll 480 300 -50");
        press("ADD  Bob");
        press("USE SELECTED ROOM");
        // NBT is captured before the restart so both the screen and the room can be compared field
        // by field afterwards.
        CompoundTag screen = serverScreen("screen1").save();
        CompoundTag group = store().group("cinema").save();
        run("key ESCAPE", "restart");
        assertEquals(screen, serverScreen("screen1").save());
        assertEquals(group, store().group("cinema").save());
        assertEquals("https://example.org/", clientScreen("screen1").url);
        assertEquals(2, ClientAudience.group("cinema").members().size());
    }

    /** J10: login, logout, dimension change and respawn resend snapshots to the right players. */
    @Test
    void sync() {
        run("join Alice", "/airdisplay create 16 9");
        long seen = ClientDisplays.revision;
        run("join Bob");
        // Bob's join sends him one snapshot, and Alice's revision rises because her online list
        // changed.
        assertEquals(1, lines("-> Bob: Snapshot"));
        assertTrue(ClientDisplays.revision > seen);
        assertEquals(List.of(new ClientAudience.OnlinePlayer(BOB, "Bob")), ClientAudience.onlinePlayers());
        seen = ClientDisplays.revision;
        // Bob's respawn and dimension change each send him a snapshot, 3 in all, while Alice's
        // client revision stays the same.
        run("as Bob respawn", "as Bob dimension minecraft:the_nether");
        assertEquals(3, lines("-> Bob: Snapshot"));
        assertEquals(seen, ClientDisplays.revision);
        run("dimension minecraft:the_nether");
        assertNull(clientScreen("screen1"));
        run("dimension minecraft:overworld");
        assertNotNull(clientScreen("screen1"));
        seen = ClientDisplays.revision;
        // Alice's respawn updates only her client; Bob's snapshot count stays at 3.
        run("respawn");
        assertTrue(ClientDisplays.revision > seen);
        assertEquals(3, lines("-> Bob: Snapshot"));
        seen = ClientDisplays.revision;
        run("leave Bob");
        assertTrue(ClientDisplays.revision > seen);
        assertTrue(ClientAudience.onlinePlayers().isEmpty());
    }

    /** J11: debug commands work for the owner; other players and non-players are refused. */
    @Test
    void commands() {
        run("join Alice", "/airdisplay create 16 9", "/airdisplay debug_list");
        Display d = serverScreen("screen1");
        // The list line gives name, id, world size and the browser's pixel size.
        assertEquals("screen1 [" + d.id + "] 16.0x9.0 / 1920x1080", lastChat());
        run("/airdisplay debug_volume 0.25", "/airdisplay debug_url https://example.org/", "/airdisplay debug_url example.org");
        assertEquals(List.of(0.25, "https://example.org/"), List.of(d.volume, d.url));
        String report = "page screen1 S|1|42.5|1|https://example.org/v.mp4|https://example.org/|0|300";
        // Setting a new URL clears all saved resume state from the earlier page report.
        run("frame", report, "/airdisplay debug_url https://example.com/");
        assertEquals(List.of("https://example.com/", 0.0, "", false, 0.0), List.of(d.url, d.resumeTime, d.resumeMediaSrc, d.resumePlaying, d.resumeScrollY));
        run(report, "/airdisplay debug_testpage");
        assertEquals(List.of("brivania:test", 0.0, false), List.of(d.url, d.resumeTime, d.resumePlaying));
        // A source with no player gets "Unknown or incomplete command", so the command is not
        // available to it at all.
        host.server.m_129892_().m_230957_(new CommandSourceStack(null, host.server.m_129783_(), Vec3.f_82478_, host.server), "/airdisplay debug_list");
        assertTrue(out.contains("[server] Unknown or incomplete command"));
        // On a private screen, Bob's command gets no reply and changes nothing.
        run("join Bob", "as Bob /airdisplay debug_volume 1");
        assertTrue(player("Bob").messages.isEmpty());
        run("use console", "click ACCESS", "scroll 480 300 50", "click PUBLIC", "key ESCAPE",
                "as Bob /airdisplay debug_volume 1", "as Bob /airdisplay debug_url https://example.com/", "as Bob /airdisplay delete");
        // On a public screen, each change Bob tries returns VIEW_ONLY, and volume, URL and the
        // screen itself stay as they were.
        assertEquals(List.of(VIEW_ONLY, VIEW_ONLY, VIEW_ONLY), player("Bob").messages);
        assertEquals(List.of(0.25, "brivania:test"), List.of(d.volume, d.url));
        assertNotNull(serverScreen("screen1"));
    }

    /** J14: first join gives one control book, a rejoin none; Book + Stick crafts one. */
    @Test
    void controlBookGivenAndCrafted() {
        run("join Alice");
        assertEquals(1, books());
        // Respawning and rejoining do not give another book; only the first join does.
        run("respawn", "leave Alice", "join Alice");
        assertEquals(1, books());
        run("craft book stick");
        assertEquals(2, books());
        CompoundTag tag = player("Alice").m_150109_().f_35974_.get(0).m_41783_();
        assertEquals("BrivaNia Control", tag.m_128461_("title"));
        assertEquals(4, tag.m_128437_("pages", 8).size());
    }

    /** J14/J11: every run_command button in the control book does what its label says. */
    @Test
    void controlBookButtons() {
        run("join Alice");
        var pages = player("Alice").m_150109_().f_35974_.get(0).m_41783_().m_128437_("pages", 8);
        Map<String, String> buttons = new LinkedHashMap<>();
        // Each page is stored as component JSON, and the buttons are collected in page order.
        for (int i = 0; i < pages.size(); i++) runButtons(Component.Serializer.m_130701_(pages.m_128778_(i)), buttons);
        assertEquals(List.of("[ Create 16x9 display ]", "[ Place in front ]", "[ Test page ]", "[ Size 16x9 ]", "[ Size 32x18 ]",
                "[ Size 96x54 ]", "[ Scale 0.1 ]", "[ Scale 0.5 ]", "[ Scale 1.0 ]", "[ Straight orientation ]", "[ List displays ]",
                "[ Replacement book ]"), List.copyOf(buttons.keySet()));
        for (var button : buttons.entrySet()) {
            String k = button.getKey();
            if (k.contains("Place")) run("look 30 0");
            // Shrinking the screen first means the 16x9 button must actually resize it, since it
            // was created at 16x9.
            if (k.contains("Size 16")) run("/airdisplay size 1 1");
            run(button.getValue());
            Display d = serverScreen("screen1");
            switch (k) {
                case "[ Create 16x9 display ]", "[ Size 16x9 ]" -> assertEquals(List.of(16.0, 9.0), List.of(d.width, d.height));
                // 8 blocks ahead at yaw 30 gives x = -8 * sin 30 = -4 and z = 8 * cos 30, about
                // 6.93.
                case "[ Place in front ]" -> assertAt(d, -4, 65.62, 8 * Math.cos(Math.toRadians(30)));
                case "[ Test page ]" -> assertEquals("brivania:test", d.url);
                case "[ Size 32x18 ]" -> assertEquals(List.of(32.0, 18.0), List.of(d.width, d.height));
                case "[ Size 96x54 ]" -> assertEquals(List.of(96.0, 54.0), List.of(d.width, d.height));
                // Characters 8 to 10 of "[ Scale 0.1 ]" are "0.1", the scale the button should
                // set.
                case "[ Scale 0.1 ]", "[ Scale 0.5 ]", "[ Scale 1.0 ]" -> assertEquals(Double.parseDouble(k.substring(8, 11)), d.scale);
                case "[ Straight orientation ]" -> assertEquals(List.of(0.0, 180.0, 0.0), List.of(d.rx, d.ry, d.rz));
                case "[ List displays ]" -> assertTrue(lastChat().startsWith("screen1 [" + d.id + "]"));
                // The only remaining button, the replacement book, must raise the count to 2.
                default -> assertEquals(2, books());
            }
        }
    }
}
