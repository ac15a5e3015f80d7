/*
 * Keeps a width, height and frame rate per screen id, in memory and in a properties file loaded
 * lazily on the first synchronized call. Readers return the caller's fallback when a screen has no
 * entry. Each setter takes the other fields from the stored entry or from the caller's fallbacks,
 * adjusts them through DisplayRules, stores the result and rewrites the whole file. clearMemory
 * makes the next call reread the file.
 */
package dev.brivania.core;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

/** Client-local per-screen browser rendering quality. */
public final class ClientQualityStore {
    private final Supplier<java.nio.file.Path> fileSupplier;

    public record Quality(int width, int height, int fps) {}

    private final Map<UUID, Quality> values = new HashMap<>();
    private boolean loaded;
    /**
     * Set when the file exists but cannot be read; save() then writes nothing until clearMemory
     * resets it.
     */
    private boolean loadFailed;

    public ClientQualityStore(Supplier<java.nio.file.Path> fileSupplier) {
        this.fileSupplier = fileSupplier;
    }

    public synchronized int width(UUID id, int fallback) {
        ensureLoaded();
        Quality quality = values.get(id);
        return quality == null ? fallback : quality.width();
    }

    public synchronized int height(UUID id, int fallback) {
        ensureLoaded();
        Quality quality = values.get(id);
        return quality == null ? fallback : quality.height();
    }

    public synchronized int fps(UUID id, int fallback) {
        ensureLoaded();
        Quality quality = values.get(id);
        return quality == null ? fallback : quality.fps();
    }

    /**
     * Keeps the stored frame rate, or currentFallbackFps for a new screen. If the adjusted size is
     * still not allowed, the previous size is kept, or 1920x1080 when there is none, so a rejected
     * size is never stored.
     */
    public synchronized Quality setResolution(UUID id, int width, int height, int currentFallbackFps) {
        ensureLoaded();
        Quality old = values.get(id);
        int fps = old == null ? currentFallbackFps : old.fps();
        int safeWidth = DisplayRules.safeBrowserWidth(width);
        int safeHeight = DisplayRules.safeBrowserHeight(height);
        if (!DisplayRules.browserResolutionAllowed(safeWidth, safeHeight)) {
            safeWidth = old == null ? 1920 : old.width();
            safeHeight = old == null ? 1080 : old.height();
        }
        Quality quality = new Quality(safeWidth, safeHeight, fps);
        values.put(id, quality);
        save();
        return quality;
    }

    /**
     * Changes only the frame rate. The size comes from the stored entry or the caller's fallbacks
     * and goes through the same check as setResolution, so a new screen with unusable fallback
     * sizes gets 1920x1080.
     */
    public synchronized Quality setFps(UUID id, int fps, int currentFallbackWidth, int currentFallbackHeight) {
        ensureLoaded();
        Quality old = values.get(id);
        int width = old == null ? currentFallbackWidth : old.width();
        int height = old == null ? currentFallbackHeight : old.height();
        int safeWidth = DisplayRules.safeBrowserWidth(width);
        int safeHeight = DisplayRules.safeBrowserHeight(height);
        if (!DisplayRules.browserResolutionAllowed(safeWidth, safeHeight)) {
            safeWidth = old == null ? 1920 : old.width();
            safeHeight = old == null ? 1080 : old.height();
        }
        Quality quality = new Quality(safeWidth, safeHeight, DisplayRules.normalizeBrowserFps(fps));
        values.put(id, quality);
        save();
        return quality;
    }

    public synchronized void clearMemory() {
        values.clear();
        loaded = false;
        loadFailed = false;
    }

    private void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        java.nio.file.Path file = file();
        if (file == null || !java.nio.file.Files.isRegularFile(file)) return;
        java.util.Properties properties = new java.util.Properties();
        try (java.io.InputStream in = java.nio.file.Files.newInputStream(file)) {
            properties.load(in);
        } catch (Exception ignored) {
            // The unreadable file is not saved over.
            loadFailed = true;
            return;
        }
        // Each key is a screen UUID mapped to "width,height,fps", for example "1280,720,30". An
        // entry is skipped on its own when it has the wrong field count, a number that does not
        // parse, a disallowed size, or a frame rate outside 1..RinkuPaintRate.MAX_FPS.
        for (String key : properties.stringPropertyNames()) {
            try {
                UUID id = UUID.fromString(key);
                String[] parts = properties.getProperty(key, "").split(",");
                if (parts.length != 3) continue;
                int width = Integer.parseInt(parts[0]);
                int height = Integer.parseInt(parts[1]);
                int fps = Integer.parseInt(parts[2]);
                if (!DisplayRules.browserResolutionAllowed(width, height)
                        || fps < 1 || fps > RinkuPaintRate.MAX_FPS) continue;
                values.put(id, new Quality(width, height, fps));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Rewrites the file from the full map on each change. Write errors are swallowed, so the
     * in-memory values still apply for this run.
     */
    private void save() {
        java.nio.file.Path file = file();
        if (file == null || loadFailed) return;
        java.util.Properties properties = new java.util.Properties();
        for (Map.Entry<UUID, Quality> entry : values.entrySet()) {
            Quality quality = entry.getValue();
            properties.setProperty(entry.getKey().toString(),
                    quality.width() + "," + quality.height() + "," + quality.fps());
        }
        try {
            java.nio.file.Path parent = file.getParent();
            if (parent != null) java.nio.file.Files.createDirectories(parent);
            try (java.io.OutputStream out = java.nio.file.Files.newOutputStream(file)) {
                properties.store(out, "BrivaNia client-local browser quality");
            }
        } catch (Exception ignored) {
        }
    }

    private java.nio.file.Path file() {
        try {
            return fileSupplier == null ? null : fileSupplier.get();
        } catch (Exception ignored) {
            return null;
        }
    }
}
