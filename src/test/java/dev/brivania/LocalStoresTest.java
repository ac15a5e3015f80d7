/*
 * Tests four client-side local stores: browser tab lists per screen UUID, per-screen resolution
 * and fps, per-screen GPU upscale mode, and client-only screen files per server address and
 * dimension. Each store is built over a supplier of a path inside the per-test temp folder. Saving
 * is checked by building a second store over the same path. Hand-written files check that bad
 * entries are dropped on load. The tab test waits just over 5 seconds to cross the stale-report
 * window, so it is slow by design.
 */
package dev.brivania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.brivania.core.BrowserTabStore;
import dev.brivania.core.BrowserTabStore.Snapshot;
import dev.brivania.core.ClientQualityStore;
import dev.brivania.core.ClientQualityStore.Quality;
import dev.brivania.core.GpuUpscalePrefs;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class LocalStoresTest extends HostFixture {
    /**
     * Three distinct https pages, so each counts as a restorable tab URL and can be told apart in
     * snapshots.
     */
    private static final String A = "https://a.example/", B = "https://b.example/", C = "https://c.example/";

    /** J21: after replace/add/select/close the previous URL is ignored while pending, others for 5 s, and the pending URL clears it. */
    @Test
    void tabSwitchIgnoresStaleReports() throws InterruptedException {
        BrowserTabStore tabs = new BrowserTabStore(() -> dir.resolve("tabs.properties"));
        UUID id = UUID.randomUUID();
        // For an unknown screen, snapshot creates a one-tab list from the given current URL; the
        // same call later returns the stored list and ignores that argument.
        tabs.snapshot(id, A);
        // replace makes B pending. The report of the previous URL A is ignored while B is pending,
        // and the unrelated C falls inside the 5-second window, so both reports are dropped.
        tabs.replace(id, B);
        tabs.observe(id, A);
        tabs.observe(id, C);
        assertEquals(new Snapshot(List.of(B), 0), tabs.snapshot(id, A));
        // Observing the pending URL B clears the pending state, so the next report C is accepted
        // and overwrites the active tab.
        tabs.observe(id, B);
        tabs.observe(id, C);
        assertEquals(new Snapshot(List.of(C), 0), tabs.snapshot(id, C));
        // Two adds from C leave the tabs as C, A, B with the new B active at index 2. A, reported
        // while B is pending, is ignored.
        tabs.add(id, C, A);
        tabs.add(id, C, B);
        tabs.observe(id, A);
        assertEquals(new Snapshot(List.of(C, A, B), 2), tabs.snapshot(id, A));
        tabs.observe(id, B);
        // select moves to index 0 with B as the previous URL. B is ignored while C is pending, and
        // A is ignored inside the 5-second window, so only the active index changes.
        tabs.select(id, B, 0);
        tabs.observe(id, B);
        tabs.observe(id, A);
        assertEquals(new Snapshot(List.of(C, A, B), 0), tabs.snapshot(id, B));
        tabs.observe(id, C);
        // Closing tab 0 leaves A, B with A active at index 0. The report of the closed tab's URL C
        // is ignored while A is pending.
        tabs.close(id, C, 0);
        tabs.observe(id, C);
        assertEquals(new Snapshot(List.of(A, B), 0), tabs.snapshot(id, C));
        // Waiting past the 5-second window does not unblock C, because the previous URL stays
        // ignored for as long as A is still pending.
        Thread.sleep(5_050);
        tabs.observe(id, C);
        assertEquals(new Snapshot(List.of(A, B), 0), tabs.snapshot(id, C));
        // A URL that is neither pending nor previous is accepted once the window has passed,
        // replacing A in the active tab.
        tabs.observe(id, "https://d.example/");
        assertEquals(new Snapshot(List.of("https://d.example/", B), 0), tabs.snapshot(id, C));
    }

    /** J21: tabs are saved and reloaded; at most MAX_TABS; the last tab stays; a stored file with bad entries drops those screens. */
    @Test
    void tabsPersistWithinLimits() throws Exception {
        // The config folder does not exist yet, so the reload further down passes only if saving
        // creates it.
        Path file = dir.resolve("config/tabs.properties");
        BrowserTabStore tabs = new BrowserTabStore(() -> file);
        UUID id = UUID.randomUUID();
        // Closing the only tab of a new screen never leaves an empty list: the result is a single
        // GOOGLE tab, and about:blank is not kept.
        assertEquals(new Snapshot(List.of(BrowserTabStore.GOOGLE), 0), tabs.close(id, "about:blank", 0));
        String current = BrowserTabStore.GOOGLE;
        for (int i = 1; i < BrowserTabStore.MAX_TABS; i++) {
            String next = "https://t" + i + ".example/";
            tabs.add(id, current, next);
            // Reporting each new URL clears its pending state before the next add.
            tabs.observe(id, next);
            current = next;
        }
        Snapshot full = tabs.snapshot(id, current);
        assertEquals(BrowserTabStore.MAX_TABS, full.urls().size());
        assertEquals(BrowserTabStore.MAX_TABS - 1, full.active());
        // Adding at MAX_TABS changes nothing and returns the full snapshot as it was.
        assertEquals(full, tabs.add(id, current, C));
        // Closing index 0 drops the first tab. The active index falls from MAX_TABS - 1 to
        // MAX_TABS - 2, so it still points at the same page.
        Snapshot closed = tabs.close(id, current, 0);
        assertEquals(full.urls().subList(1, BrowserTabStore.MAX_TABS), closed.urls());
        assertEquals(BrowserTabStore.MAX_TABS - 2, closed.active());
        // A new store over the same file returns the closed state, so close saved the file; the
        // argument A is ignored for a known screen.
        assertEquals(closed, new BrowserTabStore(() -> file).snapshot(id, A));
        UUID kept = UUID.randomUUID(), bad = UUID.randomUUID(), tooMany = UUID.randomUUID();
        // kept has an active index of 9 with only two tabs. bad has one javascript entry. tooMany
        // declares 9 tabs but gives no URL lines.
        Files.writeString(file, kept + ".count=2\n" + kept + ".active=9\n" + kept + ".0=" + A + "\n" + kept + ".1=" + B + "\n"
                + bad + ".count=2\n" + bad + ".0=" + A + "\n" + bad + ".1=javascript:alert(1)\n"
                + tooMany + ".count=9\n", StandardCharsets.ISO_8859_1);
        BrowserTabStore loaded = new BrowserTabStore(() -> file);
        // kept loads with its active index brought back to 1. bad and tooMany are dropped whole,
        // so they fall back to a fresh one-tab list of C.
        assertEquals(new Snapshot(List.of(A, B), 1), loaded.snapshot(kept, C));
        assertEquals(new Snapshot(List.of(C), 0), loaded.snapshot(bad, C));
        assertEquals(new Snapshot(List.of(C), 0), loaded.snapshot(tooMany, C));
    }

    /** J24: local resolution/fps are clamped, saved and reloaded; out-of-range file entries are dropped. */
    @Test
    void qualityIsClampedSavedAndReloaded() throws Exception {
        Path file = dir.resolve("config/brivania-client-quality.properties");
        ClientQualityStore quality = new ClientQualityStore(() -> file);
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        // Sides are clamped into 64..6144: 10 becomes 64 and 9000 becomes 6144.
        assertEquals(new Quality(64, 6144, 60), quality.setResolution(a, 10, 9000, 60));
        // 6144 x 6144 is 37,748,736 pixels, over the 24,000,000 limit, so the request is refused
        // whole. The fps 30 is not applied either and the stored 64 x 6144 at 60 stays.
        assertEquals(new Quality(64, 6144, 60), quality.setResolution(a, 6144, 6144, 30));
        // For a screen with stored values, setFps changes only fps; the 1920 x 1080 arguments are
        // not used.
        assertEquals(new Quality(64, 6144, 30), quality.setFps(a, 30, 1920, 1080));
        // For a new screen, fps 500 becomes 60, and the 7000 x 7000 size is not allowed, so the
        // stored size is 1920 x 1080.
        assertEquals(new Quality(1920, 1080, 60), quality.setFps(b, 500, 7000, 7000));
        ClientQualityStore reloaded = new ClientQualityStore(() -> file);
        assertEquals(List.of(64, 6144, 30), List.of(reloaded.width(a, 0), reloaded.height(a, 0), reloaded.fps(a, 0)));
        assertEquals(List.of(1920, 1080, 60), List.of(reloaded.width(b, 0), reloaded.height(b, 0), reloaded.fps(b, 0)));
        UUID ok = UUID.randomUUID(), wide = UUID.randomUUID(), slow = UUID.randomUUID(), big = UUID.randomUUID(), shape = UUID.randomUUID();
        // Loading drops bad entries rather than clamping them. wide has a side over 6144, slow has
        // fps 0, big is 6144 x 4096 (25,165,824 pixels), shape has two fields, and the last key is
        // not a UUID.
        Files.writeString(file, ok + "=1280,720,30\n" + wide + "=7000,100,30\n" + slow + "=1920,1080,0\n" + big + "=6144,4096,30\n"
                + shape + "=1920,1080\nnot-a-uuid=1280,720,30\n");
        ClientQualityStore fromFile = new ClientQualityStore(() -> file);
        assertEquals(List.of(1280, 720, 30), List.of(fromFile.width(ok, 0), fromFile.height(ok, 0), fromFile.fps(ok, 0)));
        // The default -1 comes back for every dropped screen, which shows no entry was stored for
        // it.
        for (UUID dropped : List.of(wide, slow, big, shape)) assertEquals(-1, fromFile.width(dropped, -1), dropped.toString());
    }

    /** J24: upscale mode cycles OFF, BALANCED, SHARP, OFF; other modes are OFF; saved and reloaded; bad entries dropped. */
    @Test
    void upscaleModesCycleAndPersist() throws Exception {
        Path file = dir.resolve("config/brivania-upscale.properties");
        GpuUpscalePrefs prefs = new GpuUpscalePrefs(() -> file);
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        // From OFF (0), each cycle steps 1, 2, then back to 0 and on to 1.
        assertEquals(List.of(1, 2, 0, 1), List.of(prefs.cycle(a), prefs.cycle(a), prefs.cycle(a), prefs.cycle(a)));
        // Modes outside 0..2 are stored as OFF, and label maps any unknown mode, such as 7, to
        // OFF.
        assertEquals(GpuUpscalePrefs.OFF, prefs.set(b, 3));
        assertEquals(GpuUpscalePrefs.OFF, prefs.set(b, -1));
        prefs.set(b, GpuUpscalePrefs.SHARP);
        assertEquals(List.of("BALANCED", "SHARP", "OFF"), List.of(GpuUpscalePrefs.label(1), GpuUpscalePrefs.label(2), GpuUpscalePrefs.label(7)));
        GpuUpscalePrefs reloaded = new GpuUpscalePrefs(() -> file);
        assertEquals(List.of(1, 2), List.of(reloaded.get(a), reloaded.get(b)));
        // The out-of-range mode 3 for a comes back as 0, b keeps 2, and the non-UUID key is
        // skipped.
        Files.writeString(file, a + "=3\n" + b + "=2\nnot-a-uuid=1\n");
        GpuUpscalePrefs fromFile = new GpuUpscalePrefs(() -> file);
        assertEquals(List.of(0, 2), List.of(fromFile.get(a), fromFile.get(b)));
    }

    /** J25: client-only screens go to brivania-local/<address hash>/<dimension hash>.dat, one file per dimension, keyed by the lower-cased address; an unreadable file is not saved over. */
    @Test
    void clientOnlyScreensAreSavedPerServerAndDimensionFile() throws Exception {
        // Enters client-only mode with a mixed-case address. The folder is found by hashing the
        // lower-cased form, so the address case does not matter.
        run("vanilla Example.ORG");
        assertTrue(ClientOnlyScreens.active());
        create("home");
        Path server = dir.resolve("brivania-local").resolve(hash("example.org"));
        // Creating a screen writes the dimension file at once.
        assertTrue(Files.isRegularFile(server.resolve(hash("minecraft:overworld") + ".dat")));
        // Each dimension has its own file, so the nether starts empty and its screen is written to
        // the nether file.
        run("dimension minecraft:the_nether", "frame");
        assertEquals(List.of(), names());
        create("deep");
        run("dimension minecraft:overworld", "frame");
        assertEquals(List.of("home"), names());
        assertTrue(Files.isRegularFile(server.resolve(hash("minecraft:the_nether") + ".dat")));
        // Connecting again with the lower-cased address opens the same folder and reloads the
        // nether screen.
        run("vanilla example.org", "dimension minecraft:the_nether", "frame");
        assertEquals(List.of("deep"), names());
        Path overworld = server.resolve(hash("minecraft:overworld") + ".dat");
        // After the overworld file is made unreadable, going there, creating a screen and leaving
        // again must not overwrite it.
        Files.writeString(overworld, "unreadable");
        run("dimension minecraft:overworld", "frame");
        create("fresh");
        run("dimension minecraft:the_nether", "frame");
        assertEquals("unreadable", Files.readString(overworld));
    }

    private void create(String name) {
        // Sends the create control with only a name, as the SCREENS tab does, so the client-only
        // store handles it.
        BrivaNia.sendControl("create", null, t -> t.m_128359_("name", name));
    }

    private List<String> names() {
        return ClientDisplays.displays.values().stream().map(d -> d.name).toList();
    }

    /**
     * The folder and file names are the first 24 hex characters (12 bytes) of the SHA-256 of the
     * UTF-8 text.
     */
    private static String hash(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))).substring(0, 24);
    }
}
