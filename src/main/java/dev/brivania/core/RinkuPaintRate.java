/*
 * Frame-rate bounds; clamp forces any request into 1..MAX_FPS, for example 0 to 1 and 500 to 120.
 */
package dev.brivania.core;

public final class RinkuPaintRate {
    public static final int MAX_FPS = 120;
    public static final int DEFAULT_FPS = 60;
    private RinkuPaintRate() {}
    public static int clamp(int requested) { return Math.max(1, Math.min(MAX_FPS, requested)); }
}
