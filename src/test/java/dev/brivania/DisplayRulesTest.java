package dev.brivania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.brivania.core.BrowserRestoreState;
import dev.brivania.core.DisplayRules;
import org.junit.jupiter.api.Test;

class DisplayRulesTest {
    /** Screen and room names: 1-32 letters, digits, spaces, '_' and '-'. */
    @Test
    void validNameAllowsOnlyShortPlainNames() {
        for (String ok : new String[] {"a", "Main Hall_2-b", "Écran", "x".repeat(32)}) assertTrue(DisplayRules.validName(ok), ok);
        for (String bad : new String[] {null, "", "x".repeat(33), "a.b", "a/b", "tab\there", "emoji\uD83D\uDE00"}) assertFalse(DisplayRules.validName(bad), bad);
    }

    /** URLs: http(s) with a host, at most 2048 characters, no whitespace or control characters, or the test page. */
    @Test
    void validUrlAcceptsOnlyWebAddressesAndTheTestPage() {
        String longest = "https://example.org/" + "a".repeat(2048 - 20);
        for (String ok : new String[] {"https://example.org/x?q=1", "http://a.b:8080", "brivania:test", longest}) assertTrue(DisplayRules.validUrl(ok), ok);
        for (String bad : new String[] {null, "", longest + "a", "ftp://example.org", "https://", "http:///path", "https://exa mple.org",
                "https://example.org/\u0007", "https://example.org/\n", "javascript:alert(1)", "data:text/html,x", "about:blank",
                "brivania:other", "example.org"}) assertFalse(DisplayRules.validUrl(bad), bad);
    }

    /** clampFinite: NaN and infinities give 0 clamped into the range; finite values are clamped. */
    @Test
    void clampFiniteTreatsNonFiniteAsZero() {
        assertEquals(0.1, DisplayRules.clampFinite(Double.NaN, 0.1, 512));
        assertEquals(0.0, DisplayRules.clampFinite(Double.POSITIVE_INFINITY, -64, 64));
        assertEquals(0.0, DisplayRules.clampFinite(Double.NEGATIVE_INFINITY, -64, 64));
        assertEquals(16.0, DisplayRules.clampFinite(Double.NaN, 16, 2048));
        assertEquals(512.0, DisplayRules.clampFinite(1e9, 0.1, 512));
        assertEquals(-64.0, DisplayRules.clampFinite(-100, -64, 64));
        assertEquals(2.5, DisplayRules.clampFinite(2.5, 0, 90));
    }

    /** Browser sizes: sides clamped to 64..6144; allowed only with both sides in range and at most 24,000,000 pixels. */
    @Test
    void browserSizesStayWithinSideAndPixelLimits() {
        assertEquals(64, DisplayRules.safeBrowserWidth(-5));
        assertEquals(6144, DisplayRules.safeBrowserWidth(9000));
        assertEquals(1920, DisplayRules.safeBrowserWidth(1920));
        assertEquals(64, DisplayRules.safeBrowserHeight(63));
        assertEquals(6144, DisplayRules.safeBrowserHeight(6145));
        assertEquals(1080, DisplayRules.safeBrowserHeight(1080));
        assertTrue(DisplayRules.browserResolutionAllowed(64, 64));
        assertTrue(DisplayRules.browserResolutionAllowed(6000, 4000));
        assertTrue(DisplayRules.browserResolutionAllowed(6144, 3840));
        assertFalse(DisplayRules.browserResolutionAllowed(6144, 4096));
        assertFalse(DisplayRules.browserResolutionAllowed(63, 1080));
        assertFalse(DisplayRules.browserResolutionAllowed(1920, 6145));
        assertFalse(DisplayRules.browserResolutionAllowed(100_000, 100_000));
    }

    /** Browser fps: 1..120 kept, anything else becomes 60. */
    @Test
    void normalizeBrowserFpsKeepsOnlyTheSupportedRange() {
        assertEquals(1, DisplayRules.normalizeBrowserFps(1));
        assertEquals(120, DisplayRules.normalizeBrowserFps(120));
        assertEquals(30, DisplayRules.normalizeBrowserFps(30));
        assertEquals(60, DisplayRules.normalizeBrowserFps(0));
        assertEquals(60, DisplayRules.normalizeBrowserFps(-30));
        assertEquals(60, DisplayRules.normalizeBrowserFps(121));
    }

    /** Restore state: scroll offsets are 0 when negative or non-finite and capped at 10,000,000; only http(s) pages are restorable. */
    @Test
    void restoreStateKeepsSafeScrollAndPages() {
        assertEquals(0.0, BrowserRestoreState.scroll(-1));
        assertEquals(0.0, BrowserRestoreState.scroll(Double.NaN));
        assertEquals(0.0, BrowserRestoreState.scroll(Double.POSITIVE_INFINITY));
        assertEquals(812.5, BrowserRestoreState.scroll(812.5));
        assertEquals(10_000_000.0, BrowserRestoreState.scroll(3e7));
        assertTrue(BrowserRestoreState.safePageUrl("https://example.org/watch?v=1"));
        assertTrue(BrowserRestoreState.safePageUrl("http://example.org"));
        for (String bad : new String[] {null, "data:text/html,<b>x</b>", "about:blank", "brivania:test", "https://", "https://a.org/ x"})
            assertFalse(BrowserRestoreState.safePageUrl(bad), bad);
    }
}
