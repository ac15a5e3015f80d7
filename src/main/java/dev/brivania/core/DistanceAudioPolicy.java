package dev.brivania.core;

/** Produces the renderer-specific audio gain invariants for distance attenuation. */
public final class DistanceAudioPolicy {
    /** Minimum interval between page gain updates. */
    public static final long DOM_UPDATE_INTERVAL_MS = 250L;

    private DistanceAudioPolicy() {
    }

    /**
     * Returns the valid page gain clamped to [0, 1]. Non-finite input is silent.
     */
    public static double gain(double requested) {
        if (!Double.isFinite(requested)) {
            return 0.0;
        }
        return Math.max(0.0, Math.min(1.0, requested));
    }

    /** Mutes CEF whenever the native fallback is active or the gain is silent. */
    public static boolean shouldMuteCef(boolean nativeFallback, double requested) {
        // The native fallback always mutes CEF regardless of gain. A silent gain also mutes CEF
        // instead of sending a zero page gain.
        return nativeFallback || gain(requested) <= 0.0;
    }

    /** Throttles audible page gain updates but sends immediately when recovering from mute. */
    public static boolean shouldSendPageGain(double requested, boolean previouslyMuted, long nowMs, long lastSendMs) {
        // A silent gain is never sent. Otherwise sends happen at most every 250 ms, e.g. last
        // 1000, now 1200 is skipped and now 1250 is sent. Recovering from mute always sends at
        // once.
        return gain(requested) > 0.0
                && (previouslyMuted || nowMs - lastSendMs >= DOM_UPDATE_INTERVAL_MS);
    }
}
