package dev.brivania.core;

/** Geometry and label formatting for the editor's audio-range preview model. */
public final class AudioRangeGuide {
    private AudioRangeGuide() {}

    /**
     * Maps a distance to an inner full-volume radius inside a normalized guide square.
     * Returns zero when distance-based attenuation is disabled (invalid or non-positive silent range).
     * When enabled, the result always remains inside the outer square boundary so a full-volume
     * radius can never visually cross the zone where sound reaches zero.
     */
    public static int innerPixels(double full, double silent, int max) {
        if (!Double.isFinite(full) || !Double.isFinite(silent)
                || full < 0.0 || silent <= 0.0 || max < 8) {
            return 0;
        }
        int minVisualGap = 3;
        int longestInnerRadius = Math.max(7, max - minVisualGap);
        // The ratio is capped at 1, so a full-volume distance at or beyond the silent distance
        // fills the largest allowed inner radius.
        double relative = Math.min(1.0, full / silent);
        // Example: max 40, full 10, silent 20 gives round(40 * 0.5) = 20; full 30 caps at 37. Even
        // full 0 draws the 7-pixel minimum.
        return Math.max(7, Math.min(longestInnerRadius, (int) Math.round(max * relative)));
    }

    /** Formats a block distance, falling back to "?" for invalid or negative input. */
    public static String blocks(double n) {
        return Double.isFinite(n) && n >= 0.0 ? Long.toString(Math.round(n)) : "?";
    }
}
