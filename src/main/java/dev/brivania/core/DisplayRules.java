package dev.brivania.core;

/** Shared validation and clamping rules for screen names, URLs and browser sizes. */
public final class DisplayRules {
    public static final String TEST_PAGE = "brivania:test";
    /** The packet limit for a URL string. */
    public static final int MAX_URL_LENGTH = 2048;
    public static final int MIN_BROWSER_SIDE = 64;
    public static final int MAX_BROWSER_SIDE = 6144;
    public static final long MAX_BROWSER_PIXELS = 24_000_000L;

    private DisplayRules() {
    }

    /**
     * 1 to 32 letters, digits, spaces, '_' and '-'.
     */
    public static boolean validName(String name) {
        if (name == null || name.isEmpty() || name.length() > 32) return false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != ' ' && c != '_' && c != '-') return false;
        }
        return true;
    }

    /**
     * An http:// or https:// address with a host, at most 2048 characters, without whitespace or
     * control characters; or the built-in test page address.
     */
    public static boolean validUrl(String url) {
        if (url == null) return false;
        if (url.equals(TEST_PAGE)) return true;
        if (url.length() > MAX_URL_LENGTH) return false;
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c)) return false;
        }
        if (!url.startsWith("https://") && !url.startsWith("http://")) return false;
        try {
            String host = java.net.URI.create(url).getHost();
            return host != null && !host.isEmpty();
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * A non-finite value gives 0 clamped into [lo, hi], so a NaN moves and sizes nothing.
     */
    public static double clampFinite(double value, double lo, double hi) {
        double v = Double.isFinite(value) ? value : 0.0;
        return Math.max(lo, Math.min(hi, v));
    }

    public static int clamp(int value, int lo, int hi) {
        return Math.max(lo, Math.min(hi, value));
    }

    public static int safeBrowserWidth(int width) {
        return clamp(width, MIN_BROWSER_SIDE, MAX_BROWSER_SIDE);
    }

    public static int safeBrowserHeight(int height) {
        return clamp(height, MIN_BROWSER_SIDE, MAX_BROWSER_SIDE);
    }

    /**
     * Both sides in 64..6144 and at most 24,000,000 pixels.
     */
    public static boolean browserResolutionAllowed(int width, int height) {
        return width >= MIN_BROWSER_SIDE && width <= MAX_BROWSER_SIDE
                && height >= MIN_BROWSER_SIDE && height <= MAX_BROWSER_SIDE
                && (long) width * height <= MAX_BROWSER_PIXELS;
    }

    /**
     * 1..MAX_FPS is kept; anything else becomes the default rate.
     */
    public static int normalizeBrowserFps(int fps) {
        return fps >= 1 && fps <= RinkuPaintRate.MAX_FPS ? fps : RinkuPaintRate.DEFAULT_FPS;
    }
}
