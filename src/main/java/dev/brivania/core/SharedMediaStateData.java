/*
 * Immutable playback snapshot whose compact constructor rejects a null displayId and normalizes
 * the remaining values before the fields are set.
 */
package dev.brivania.core;

import java.util.Objects;
import java.util.UUID;

/** Shared media playback state for a display. */
public record SharedMediaStateData(UUID displayId, String url, String mediaSrc, boolean hasMedia, double timeSeconds, boolean playing) {
    public SharedMediaStateData {
        Objects.requireNonNull(displayId, "displayId");
        url = url == null ? "" : url.trim();
        mediaSrc = mediaSrc == null ? "" : mediaSrc.trim();
        // Length is checked after trimming, and a value that is too long is cleared rather than
        // truncated.
        if (url.length() > DisplayRules.MAX_URL_LENGTH) url = "";
        if (mediaSrc.length() > DisplayRules.MAX_URL_LENGTH) mediaSrc = "";
        timeSeconds = Double.isFinite(timeSeconds) ? Math.max(0D, Math.min(604_800D, timeSeconds)) : 0D;
    }
}
