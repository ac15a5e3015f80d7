/*
 * Drives client features through text commands on the host. These cover the console block and the
 * remote opening screens, the HUD status line, snapshot handling, per-frame browser management,
 * the range guide and PiP drawing, keybinds, and the buttons on the console and remote tabs.
 * Results are read from the open screen, the last HUD and screen render, the Rinku browsers and
 * the BufferUploader draw log. A check after each test fails any run in which a click reported a
 * missing label, so a renamed button cannot pass unnoticed.
 */
package dev.brivania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferUploader;
import de.keksuccino.rinku.Rinku;
import de.keksuccino.rinku.RinkuBrowser;
import java.util.List;
import net.minecraft.client.gui.screens.ConfirmScreen;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClientJobsTest extends HostFixture {
    /**
     * Any output line that starts with this text fails the test, and the whole output becomes the
     * failure message.
     */
    @AfterEach
    void everyClickHitAWidget() {
        assertFalse(out.stream().anyMatch(line -> line.startsWith("no widget labelled")), String.join("\n", out));
    }

    /**
     * After the click, the pointer at (500, 300) scrolls by 30 before the caller clicks that tab's
     * buttons.
     */
    private void tab(String label) {
        run("click " + label, "scroll 500 300 30");
    }

    /**
     * This is a prefix match, so a HUD line only has to begin with the expected text.
     */
    private boolean hudShows(String text) {
        return host.lastHud.texts.stream().anyMatch(t -> t.startsWith(text));
    }

    /**
     * Counts the draws from index from onward that used this browser's texture and had vertices.
     * Callers record DRAWS.size() just before a frame, so only that frame's draws are counted.
     */
    private long draws(RinkuBrowser b, int from) {
        int texture = b.getRenderer().getTextureID();
        return BufferUploader.DRAWS.subList(from, BufferUploader.DRAWS.size()).stream()
                .filter(d -> d.texture0() == texture && d.vertexCount() > 0).count();
    }

    /** How often the open screen draws that text. */
    private long drawnCount(String text) {
        // The last line of describeScreen lists the drawn texts, separated by " | ". Counting
        // exact matches shows whether a heading was drawn once or more.
        List<String> lines = host.describeScreen();
        return List.of(lines.get(lines.size() - 1).split(" \\| ")).stream().filter(text::equals).count();
    }

    private int browsers() {
        return Rinku.getClient().browsers().size();
    }

    /** J12: use opens the control console; sneak-use opens the picker for a looked-at or selected screen, else the console. */
    @Test
    void consoleBlockOpensConsoleOrPicker() {
        // With no screen yet, sneak-use still opens the console.
        run("join Alice", "use console");
        assertInstanceOf(ControlPanelScreen.class, screen());
        run("key ESCAPE", "sneak on", "use console");
        assertInstanceOf(ControlPanelScreen.class, screen());
        // Once a screen exists and a frame has run, sneak-use opens the picker for that screen,
        // which reports 1080p.
        run("key ESCAPE", "/airdisplay create 16 9", "frame", "use console", "frame");
        assertInstanceOf(ResolutionPickerScreen.class, screen());
        assertTrue(host.lastScreenRender.texts.contains("CURRENT  1080p   •   1920×1080   •   LOCAL"));
        // Escape from the picker returns to the console rather than closing everything.
        run("key ESCAPE");
        assertInstanceOf(ControlPanelScreen.class, screen());
        // The player turns away from the screen, yet the picker still opens because the screen is
        // still selected.
        run("key ESCAPE", "look 180 0", "frame", "use console");
        assertInstanceOf(ResolutionPickerScreen.class, screen());
    }

    /** J13: the held remote opens the remote or, sneaking, the picker; while held the HUD shows the selected screen's status. */
    @Test
    void remoteOpensScreensAndShowsStatusLine() {
        run("join Alice", "hold remote", "use remote");
        assertInstanceOf(RemoteControlScreen.class, screen());
        run("key ESCAPE", "sneak on", "use remote");
        assertInstanceOf(RemoteControlScreen.class, screen());
        // A screen has to exist before sneak-use on the remote gives the picker instead of the
        // remote.
        run("key ESCAPE", "/airdisplay create 16 9", "frame", "use remote");
        assertInstanceOf(ResolutionPickerScreen.class, screen());
        run("key ESCAPE");
        assertInstanceOf(RemoteControlScreen.class, screen());
        // The frame refreshes host.lastHud, so the check sees the HUD drawn while the remote is
        // held.
        run("key ESCAPE", "frame");
        assertTrue(hudShows("screen1 | 16x9 | 1920x1080 | BROWSER 60fps | MEDIUM | 12m | ON"));
        // Holding something else removes the status line on the next frame.
        run("hold air", "frame");
        assertFalse(hudShows("screen1"));
    }

    /** J15: snapshots replace the client cache, close views of removed or unpowered screens and clear stale selections. */
    @Test
    void snapshotsReplaceCacheAndCloseViews() {
        // One screen is created in front and one behind. The 260 ms wait exceeds the 250 ms
        // spacing between browser starts, so both browsers exist.
        run("join Alice", "/airdisplay create 4 3", "look 180 0", "/airdisplay create 4 3", "frame", "wait 260", "frame");
        RinkuBrowser ahead = browser("screen1"), behind = browser("screen2");
        run("hold remote", "use remote");
        tab("MORE");
        // Solo targets screen2, the screen being looked at. Deleting it must clear both the
        // selection and the solo id.
        run("click SOLO THIS SCREEN", "key ESCAPE");
        assertEquals(clientScreen("screen2").id, ClientDisplays.soloAudioId);
        run("/airdisplay delete");
        assertNull(clientScreen("screen2"));
        assertTrue(behind.isClosed());
        assertNull(ClientDisplays.selectedId);
        assertNull(ClientDisplays.soloAudioId);
        // The player turns back and switches screen1 off. Its browser closes, but the screen stays
        // in the cache.
        run("look 0 0", "use console");
        tab("OVERVIEW");
        run("click TURN SCREEN OFF");
        assertFalse(clientScreen("screen1").powered);
        assertTrue(ahead.isClosed());
        // After the snapshots, the client cache has exactly the server store's screen ids.
        assertEquals(DisplayStore.get(host.server.m_129783_()).displays.keySet(), ClientDisplays.displays.keySet());
    }

    /** J16: each frame keeps one browser per powered, awake screen (12 at most, 250 ms apart) with URL, fps, volume and surface applied. */
    @Test
    void framesRunBrowsersForScreens() {
        run("join Alice", "/airdisplay create 16 9", "look 180 0", "/airdisplay create 16 9", "frame", "frame");
        // Two frames leave only one browser, because starts are spaced 250 ms apart.
        assertEquals(1, browsers());
        int from = BufferUploader.DRAWS.size();
        // After the wait, the looked-at screen runs at 60 fps and the one behind at 2 fps. Only
        // the looked-at browser's texture is drawn that frame.
        run("wait 260", "frame");
        RinkuBrowser away = browser("screen1"), watched = browser("screen2");
        assertEquals(60, watched.frameRate());
        assertEquals(2, away.frameRate());
        assertEquals(1, draws(watched, from));
        assertEquals(0, draws(away, from));
        run("/airdisplay debug_url https://example.org/", "frame");
        assertEquals("https://example.org/", watched.getURL());
        assertFalse(watched.isAudioMuted());
        // After SOLO THIS, the looked-at browser is muted and the other is not. MUTE ALL then
        // mutes the other one as well.
        run("use console", "click AUDIO", "click SOLO THIS", "frame");
        assertTrue(watched.isAudioMuted());
        assertFalse(away.isAudioMuted());
        run("click MUTE ALL", "frame");
        assertTrue(away.isAudioMuted());
        // With AUTO-SLEEP toggled and the player 120 blocks away, the screen behind is closed
        // while the looked-at one stays open but muted. At 5000 blocks the looked-at one closes
        // too.
        run("click UNMUTE ALL", "click WEB / PIP", "scroll 500 300 -10", "click AUTO-SLEEP", "scroll 500 300 10", "key ESCAPE", "tp 0 64 120", "frame");
        assertTrue(away.isClosed());
        assertTrue(watched.isAudioMuted());
        run("tp 0 64 5000", "frame");
        assertTrue(watched.isClosed());
        run("tp 0 64 0");
        // Fourteen screens now exist, and twelve spaced frames start browsers, but the count stops
        // at the cap of 12.
        for (int i = 0; i < 12; i++) run("/airdisplay create 4 3");
        for (int i = 0; i < 12; i++) run("wait 260", "frame");
        assertEquals(12, browsers());
    }

    /** J17: the HUD draws the audio range guide and, with no screen open, the PiP picture. */
    @Test
    void hudDrawsRangeGuideAndPiP() {
        run("join Alice", "/airdisplay create 16 9", "frame", "use console", "click AUDIO", "click SHOW RANGE GUIDE", "key ESCAPE", "frame");
        // The guide shows a full-volume distance of 12 blocks and a silent distance of 96.
        assertTrue(host.lastHud.texts.containsAll(List.of("AUDIO  screen1", "Full  12 blocks", "Silent 96 blocks")));
        // The console is reopened after PiP starts, so the next frame runs with a screen open.
        run("use console", "click WEB / PIP", "click OPEN PIP", "key ESCAPE", "use console");
        int from = BufferUploader.DRAWS.size();
        run("frame");
        // While a screen is open, the PiP picture is not drawn.
        assertEquals(0, draws(browser("screen1"), from));
        run("key ESCAPE");
        from = BufferUploader.DRAWS.size();
        run("frame");
        // With no screen open, the browser texture is drawn once, as the PiP picture.
        assertEquals(1, draws(browser("screen1"), from));
    }

    /** J18: F7 opens the remote; F8 the interaction screen, or the PiP interaction screen while PiP is open. */
    @Test
    void keysOpenRemoteAndInteraction() {
        run("join Alice", "key F7");
        assertInstanceOf(RemoteControlScreen.class, screen());
        run("key ESCAPE", "key F8");
        assertInstanceOf(InteractionScreen.class, screen());
        // With PiP open, F8 opens the PiP interaction screen instead of the plain one.
        run("key ESCAPE", "/airdisplay create 16 9", "frame", "use console", "click WEB / PIP", "click OPEN PIP", "key ESCAPE", "key F8");
        assertInstanceOf(PiPInteractionScreen.class, screen());
    }

    /** J19: every console tab opens and a button on each acts; 4K and delete ask first. */
    @Test
    void consoleTabsAndButtonsAct() {
        run("join Alice", "/airdisplay create 16 9", "frame", "use console");
        tab("OVERVIEW");
        // 4K opens a confirm screen, and the width stays 1920 until the player answers Yes.
        run("click 4K");
        assertInstanceOf(ConfirmScreen.class, screen());
        assertEquals(1920, ClientDisplays.browserWidth(clientScreen("screen1")));
        run("click Yes");
        assertInstanceOf(ControlPanelScreen.class, screen());
        assertEquals(3840, ClientDisplays.browserWidth(clientScreen("screen1")));
        run("click 4K", "click No");
        // After answering No, the console heading must be drawn once.
        assertEquals(1, drawnCount("QUICK ACTIONS"));
        tab("QUALITY");
        run("click 1440p");
        assertEquals(2560, ClientDisplays.browserWidth(clientScreen("screen1")));
        // PLACE → UP must raise the server copy's centre by exactly one block.
        double y = serverScreen("screen1").center.f_82480_;
        tab("PLACE");
        run("click UP");
        assertEquals(y + 1, serverScreen("screen1").center.f_82480_, 1e-9);
        tab("WEB / PIP");
        run("click RELOAD", "frame");
        assertEquals(1, browser("screen1").reloadCount());
        tab("AUDIO");
        run("click MUTE");
        assertTrue(serverScreen("screen1").muted);
        tab("ACCESS");
        run("click PUBLIC");
        assertFalse(serverScreen("screen1").privateDisplay);
        tab("SCREENS");
        // Filtering and then clearing the filter must remove the CLEAR FILTER button from the
        // screen.
        run("click Search screens", "type zz", "click FILTER", "click CLEAR FILTER");
        assertFalse(host.describeScreen().contains("  [CLEAR FILTER]"));
        // Typing b after the default name gives screen1b. Deleting it asks first, and Yes removes
        // only that screen.
        run("click Screen name", "type b", "click CREATE PRIVATE SCREEN", "frame", "scroll 500 300 -10", "click DELETE SCREEN");
        assertInstanceOf(ConfirmScreen.class, screen());
        assertNotNull(serverScreen("screen1b"));
        run("click Yes", "frame", "click RENAME", "scroll 500 300 10");
        assertNull(serverScreen("screen1b"));
        assertNotNull(serverScreen("screen1"));
    }

    /** J20: the remote's HOME, ADJUST, WEB and MORE tabs open and their buttons act. */
    @Test
    void remoteTabsAndButtonsAct() {
        run("join Alice", "/airdisplay create 16 9", "frame", "hold remote", "use remote");
        tab("HOME");
        // HIDE must set the hidden flag on the server copy.
        run("click HIDE");
        assertTrue(serverScreen("screen1").hidden);
        double y = serverScreen("screen1").center.f_82480_;
        tab("ADJUST");
        run("click UP");
        assertEquals(y + 1, serverScreen("screen1").center.f_82480_, 1e-9);
        tab("WEB");
        run("click HARD RELOAD", "frame");
        assertEquals(1, browser("screen1").hardReloadCount());
        // Cancelling 4K on the remote must leave the ADDRESS heading drawn once.
        run("scroll 480 300 -10", "click 4K", "click No");
        assertEquals(1, drawnCount("ADDRESS"));
        tab("MORE");
        run("click FAVORITE");
        assertTrue(serverScreen("screen1").favorite);
    }
}
