/*
 * Exercises the client tools that stand between a player and a screen's browser. These are F8
 * interaction, picture-in-picture, the resolution picker, per-screen quality and upscale settings,
 * screens kept locally on servers without the mod, the diagnostics report and the built-in test
 * page. Checks read each browser's input log and URL, the draw log, and the files the client
 * writes under the fixture directory. typeUrl replaces and commits the URL box text, and file
 * reads back a written file.
 */
package dev.brivania;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferUploader;
import de.keksuccino.rinku.RinkuBrowser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.renderer.ShaderInstance;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

class ClientToolsTest extends HostFixture {
    /** Clicks the URL box of the open screen, clears it and types the text. */
    void typeUrl(String url) {
        // Ctrl+L comes first, then forty backspaces remove the old text before the new URL is
        // typed. ENTER commits it, and a frame lets the browser load.
        run("key L ctrl");
        for (int i = 0; i < 40; i++) run("key BACKSPACE");
        run("type " + url, "key ENTER", "frame");
    }

    String file(String path) throws Exception {
        // The path is resolved under the fixture directory, where the client writes its config and
        // data files.
        return Files.readString(dir.resolve(path));
    }

    /** J21: F8 routes pointer, keys, typing and wheel to the screen under the mouse; URL bar, history, reloads and tabs. */
    @Test
    void interactionReachesBrowserUnderPointer() throws Exception {
        // The click at (480, 270) reaches browser pixel (960, 540) of the 1920×1080 page, a factor
        // of two. The key A shows as code 65 down and up, followed by the typed character and the
        // wheel.
        run("join Alice", "/airdisplay create 16 9", "frame", "key F8", "click 50 270", "click 480 270", "key A", "type a", "scroll 480 270 -1");
        RinkuBrowser b = browser("screen1");
        assertInstanceOf(InteractionScreen.class, screen());
        assertEquals(List.of("move 960,540", "move 960,540", "press 960,540 b0", "release 960,540 b0", "key 65", "keyup 65", "typed a", "wheel 959,539 -1.0 m0"), b.inputLog());
        // Clicking the page after the URL box gives focus back to the page, so the typed z reaches
        // the browser.
        run("click URL", "click 480 270", "type z");
        assertEquals("typed z", b.inputLog().get(b.inputLog().size() - 1));
        // "example.org" is typed without a scheme. Both the browser and the server copy end up
        // with the https form.
        typeUrl("example.org");
        assertEquals("https://example.org", b.getURL());
        assertEquals("https://example.org", serverScreen("screen1").url);
        // Back returns to the page loaded before, the default home.
        run("click <");
        assertEquals("https://www.google.com/", b.getURL());
        run("click >", "click Reload", "click Hard");
        assertEquals("https://example.org", b.getURL());
        assertEquals(1, b.reloadCount());
        assertEquals(1, b.hardReloadCount());
        String id = clientScreen("screen1").id.toString();
        // A new tab opens on the home page, and the tab count is saved as <id>.count=2.
        run("click Tabs", "click +", "frame");
        assertEquals("https://www.google.com/", b.getURL());
        assertTrue(file("config/brivania-tabs.properties").contains(id + ".count=2"));
        run("click 1", "frame");
        assertEquals("https://example.org", b.getURL());
        // Closing the current tab shows the home tab again and saves the count as 1.
        run("click X", "frame");
        assertEquals("https://www.google.com/", b.getURL());
        assertTrue(file("config/brivania-tabs.properties").contains(id + ".count=1"));
        run("clipboard https://example.net/", "click Paste", "key ENTER", "frame");
        assertEquals("https://example.net/", b.getURL());
    }

    /** J22: the WEB / PIP tab opens PiP (drawn as an overlay, not in the world), input and URL go through it, it moves and resizes, CLOSE PIP ends it. */
    @Test
    void pictureInPictureOpensRoutesInputAndCloses() {
        run("join Alice", "/airdisplay create 16 9", "frame", "use console", "click WEB / PIP", "click OPEN PIP");
        RinkuBrowser b = browser("screen1");
        assertInstanceOf(PiPLayoutScreen.class, screen());
        assertEquals(clientScreen("screen1").id, ClientDisplays.pipDisplayId);
        // The log is cleared, so the single draw counted belongs to this frame. It is the PiP
        // overlay at x 622, using the browser's texture.
        BufferUploader.reset();
        run("frame");
        assertEquals(1, BufferUploader.DRAWS.size());
        assertEquals(622f, BufferUploader.DRAWS.get(0).positions().get(0).x);
        assertEquals(b.getRenderer().getTextureID(), BufferUploader.DRAWS.get(0).texture0());
        // A click at (785, 140) inside the PiP maps to browser pixel (960, 542).
        run("click INTERACT", "click 785 140", "key B", "type b", "scroll 785 140 1");
        assertInstanceOf(PiPInteractionScreen.class, screen());
        assertEquals(List.of("move 960,542", "move 960,542", "press 960,542 b0", "release 960,542 b0", "key 66", "keyup 66", "typed b", "move 960,542", "wheel 960,542 1.0 m0"), b.inputLog());
        run("click URL", "click 785 140", "type c");
        assertEquals("typed c", b.inputLog().get(b.inputLog().size() - 1));
        typeUrl("example.org");
        assertEquals("https://example.org", b.getURL());
        run("clipboard https://example.net/", "click Paste", "key ENTER", "frame");
        assertEquals("https://example.net/", b.getURL());
        run("key ESCAPE", "key F8");
        assertInstanceOf(PiPInteractionScreen.class, screen());
        run("click Move/Resize");
        int[] r = ClientDisplays.pipRect(960, 540);
        // The drag starts 20 px inside the corner and moves by (-100, +20). The rectangle must
        // move by the same amount and keep its size.
        run("drag " + (r[0] + 20) + " " + (r[1] + 20) + " " + (r[0] - 80) + " " + (r[1] + 40));
        int[] moved = ClientDisplays.pipRect(960, 540);
        assertArrayEquals(new int[] {r[0] - 100, r[1] + 20, r[2], r[3]}, moved);
        // This drag starts 3 px inside the bottom-right corner and moves 60 px right, which widens
        // the rectangle by 60.
        run("drag " + (moved[0] + moved[2] - 3) + " " + (moved[1] + moved[3] - 3) + " " + (moved[0] + moved[2] + 57) + " 0");
        assertEquals(r[2] + 60, ClientDisplays.pipRect(960, 540)[2]);
        run("click CLOSE PIP");
        assertNull(screen());
        assertNull(ClientDisplays.pipDisplayId);
        BufferUploader.reset();
        run("frame");
        // With PiP closed, the first draw is back in the world at z about -12.
        assertEquals(-12f, BufferUploader.DRAWS.get(0).positions().get(0).z, 0.01f);
        // The screen is made public, and another player then opens PiP on it. That player's F8
        // input must leave the browser's input log empty.
        run("use console", "click ACCESS", "scroll 480 300 50", "click PUBLIC", "key ESCAPE", "leave Alice", "join Bob", "frame",
                "use console", "click WEB / PIP", "click OPEN PIP", "key ESCAPE", "frame", "key F8", "key B", "type b");
        assertInstanceOf(PiPInteractionScreen.class, screen());
        assertEquals(List.of(), browser("screen1").inputLog());
    }

    /** J23: sneak-use opens the picker; presets apply locally, 4K asks first, presets over the GPU limit are disabled. */
    @Test
    void resolutionPickerAppliesLocallyAndGuardsLargePresets() {
        int limit = GL11.maxTextureSize;
        // The GPU texture limit is lowered to 4096 and restored in finally, so later tests see the
        // original value.
        GL11.maxTextureSize = 4096;
        try {
            run("join Alice", "/airdisplay create 16 9", "frame", "sneak on", "use console", "click 720p");
            RinkuBrowser b = browser("screen1");
            assertInstanceOf(ResolutionPickerScreen.class, screen());
            assertEquals(1280, b.width());
            assertEquals(720, b.height());
            // The picker changes only the local browser; the server copy keeps 1920.
            assertEquals(1920, serverScreen("screen1").browserWidth);
            run("click 3840");
            assertInstanceOf(ConfirmScreen.class, screen());
            assertEquals(1280, b.width());
            run("click Yes");
            assertInstanceOf(ResolutionPickerScreen.class, screen());
            assertEquals(3840, b.width());
            AbstractWidget fiveK = screen().widgets().stream().filter(w -> w.m_6035_().getString().contains("5120")).findFirst().orElseThrow();
            // 5120 is over the 4096 limit, so its button is inactive, and clicking it leaves the
            // width at 3840.
            assertFalse(fiveK.f_93623_);
            run("click 5120");
            assertInstanceOf(ResolutionPickerScreen.class, screen());
            assertEquals(3840, b.width());
        } finally {
            GL11.maxTextureSize = limit;
        }
    }

    /** J24: the QUALITY tab saves resolution, fps and upscale mode per screen, applies them to the browser and draws with the upscale shader. */
    @Test
    void localQualityAndUpscaleSavedAndApplied() throws Exception {
        run("join Alice", "/airdisplay create 16 9", "frame", "use console", "click QUALITY", "click FAST");
        BufferUploader.reset();
        run("frame");
        RinkuBrowser b = browser("screen1");
        String id = clientScreen("screen1").id.toString();
        assertEquals(1280, b.width());
        assertEquals(30, b.frameRate());
        // FAST gives 1280×720 at 30 fps. The setting is saved per screen id as width, height and
        // fps.
        assertTrue(file("config/brivania-client-quality.properties").contains(id + "=1280,720,30"));
        // Without upscaling, the browser is drawn with the plain position_tex shader.
        assertEquals("position_tex", BufferUploader.DRAWS.get(0).shader().getName());
        run("click GPU UPSCALE");
        BufferUploader.reset();
        run("frame");
        assertTrue(file("config/brivania-upscale.properties").contains(id + "=1"));
        ShaderInstance shader = BufferUploader.DRAWS.get(0).shader();
        assertEquals("gpu_upscale", shader.getName());
        // The upscale shader receives the 1280×720 source size as its SourceSize uniform.
        assertArrayEquals(new float[] {1280f, 720f}, shader.m_173348_("SourceSize").values());
    }

    /** J25: on a server without the mod, screens are created, moved and undone locally, kept per server and dimension, and reloaded on reconnect. */
    @Test
    void clientOnlyScreensKeptPerServerAndDimension() throws Exception {
        // On a server without the mod, creating a screen writes exactly one .dat file under
        // brivania-local.
        run("vanilla example.org", "use console", "click SCREENS", "scroll 500 300 30", "click CREATE PRIVATE SCREEN");
        double y = clientScreen("screen1").center.f_82480_;
        try (Stream<Path> files = Files.walk(dir.resolve("brivania-local"))) {
            assertEquals(1, files.filter(f -> f.toString().endsWith(".dat")).count());
        }
        run("click PLACE", "scroll 500 300 30", "click UP");
        assertEquals(y + 1, clientScreen("screen1").center.f_82480_, 1e-9);
        // UNDO puts the centre back at its height before UP.
        run("click UNDO");
        assertEquals(y, clientScreen("screen1").center.f_82480_, 1e-9);
        // Changing dimension empties the cache. Reconnecting to the same server restores the moved
        // screen, and a different server starts empty.
        run("click UP", "key ESCAPE", "dimension minecraft:the_nether", "frame");
        assertTrue(ClientDisplays.displays.isEmpty());
        run("vanilla example.org");
        assertEquals(y + 1, clientScreen("screen1").center.f_82480_, 1e-9);
        run("vanilla other.org");
        assertTrue(ClientDisplays.displays.isEmpty());
    }

    /** J26: the remote MORE tab writes an anonymous brivania-diagnostics/awd-<stamp>.txt and shows its name. */
    @Test
    void diagnosticsReportWrittenAndNamed() throws Exception {
        run("join Alice", "/airdisplay create 16 9", "frame", "key F7", "click MORE", "scroll 500 300 -20", "click GENERATE ANONYMOUS REPORT", "click 10 10", "frame");
        List<Path> reports;
        try (Stream<Path> files = Files.list(dir.resolve("brivania-diagnostics"))) {
            reports = files.toList();
        }
        assertEquals(1, reports.size());
        String name = reports.get(0).getFileName().toString();
        // The name must be awd-, eight digits, six digits and three digits joined by dashes, then
        // .txt.
        assertTrue(name.matches("awd-\\d{8}-\\d{6}-\\d{3}\\.txt"), name);
        // The report must count the one screen that exists.
        assertTrue(Files.readString(reports.get(0)).contains("screens=1\n"));
        assertTrue(host.lastScreenRender.texts.contains("Saved diagnostic: " + name));
    }

    /** J27: brivania:test typed in the F8 URL box and /airdisplay debug_testpage (the book's Test page button) load the built-in test page. */
    @Test
    void testPageLoadsFromUrlBoxCommandAndBook() {
        run("join Alice", "/airdisplay create 16 9", "frame", "key F8", "click 480 270");
        typeUrl("brivania:test");
        RinkuBrowser b = browser("screen1");
        // The browser loads TestPage.url(), while the server keeps the short brivania:test
        // address.
        assertEquals(TestPage.url(), b.getURL());
        assertEquals("brivania:test", serverScreen("screen1").url);
        run("key ESCAPE", "/airdisplay debug_url https://example.org", "frame");
        assertEquals("https://example.org", b.getURL());
        // "inventory" lists the book's buttons in the output, including the Test page button that
        // runs this command.
        run("/airdisplay debug_testpage", "frame", "inventory");
        assertEquals(TestPage.url(), b.getURL());
        assertTrue(out.contains("    [ Test page ] -> run_command /airdisplay debug_testpage"));
    }
}
