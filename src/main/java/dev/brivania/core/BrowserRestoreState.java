package dev.brivania.core;

/** Bounds for the page and scroll state a browser reports and restores. */
public final class BrowserRestoreState {
    /** The largest scroll offset kept, in pixels. */
    public static final double MAX_SCROLL = 10_000_000.0;

    private BrowserRestoreState() {
    }

    /**
     * Negative or non-finite offsets give 0; large ones are capped at MAX_SCROLL.
     */
    public static double scroll(double value) {
        if (!Double.isFinite(value) || value < 0.0) return 0.0;
        return Math.min(MAX_SCROLL, value);
    }

    /**
     * Only http(s) pages that validUrl accepts are restorable; data:, about: and brivania:
     * addresses are not.
     */
    public static boolean safePageUrl(String url) {
        return url != null && (url.startsWith("https://") || url.startsWith("http://"))
                && DisplayRules.validUrl(url);
    }
}
