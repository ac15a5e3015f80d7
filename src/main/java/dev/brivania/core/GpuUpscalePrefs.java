/*
 * Stores one GPU upscaling mode per screen id, OFF, BALANCED or SHARP as 0, 1 or 2, in memory and
 * in a properties file read lazily on first use. Every public instance method is synchronized. set
 * and cycle normalize the mode, store it and rewrite the whole file, while get returns OFF for
 * unknown screens.
 */
package dev.brivania.core;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Supplier;

/** Normalized per-display GPU upscaling mode. */
public final class GpuUpscalePrefs {
    public static final int OFF = 0;
    public static final int BALANCED = 1;
    public static final int SHARP = 2;

    private final Supplier<Path> pathSupplier;
    private final Map<UUID, Integer> modes = new HashMap<>();
    private boolean loaded;

    public GpuUpscalePrefs(Supplier<Path> pathSupplier) {
        this.pathSupplier = pathSupplier;
    }

    public synchronized int get(UUID id) {
        load();
        return modes.getOrDefault(id, OFF);
    }

    public synchronized int set(UUID id, int mode) {
        load();
        int normalized = normalize(mode);
        modes.put(id, normalized);
        save();
        return normalized;
    }

    /**
     * Steps OFF, BALANCED, SHARP and back to OFF; from SHARP, (2 + 1) % 3 = 0.
     */
    public synchronized int cycle(UUID id) {
        return set(id, (get(id) + 1) % 3);
    }

    /**
     * Anything outside 0..2 becomes OFF, so set(id, 5) stores and returns 0.
     */
    public static int normalize(int mode) {
        return mode >= OFF && mode <= SHARP ? mode : OFF;
    }

    public static String label(int mode) {
        return switch (normalize(mode)) {
            case SHARP -> "SHARP";
            case BALANCED -> "BALANCED";
            default -> "OFF";
        };
    }

    private Path path() {
        try {
            return pathSupplier == null ? null : pathSupplier.get();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Marks itself loaded first, so the file is read at most once. Entries whose key is not a UUID
     * or whose value is not 0..2 are skipped one by one, and a file that cannot be read leaves the
     * map empty.
     */
    private void load() {
        if (loaded) return;
        loaded = true;
        Path file = path();
        if (file == null || !Files.isRegularFile(file)) return;
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
            for (String key : properties.stringPropertyNames()) {
                try {
                    UUID id = UUID.fromString(key);
                    int value = Integer.parseInt(properties.getProperty(key));
                    if (value >= OFF && value <= SHARP) modes.put(id, value);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Errors creating the directory or writing the file are swallowed, so the mode still applies
     * in memory for this run.
     */
    private void save() {
        Path file = path();
        if (file == null) return;
        Properties properties = new Properties();
        for (Map.Entry<UUID, Integer> e : modes.entrySet()) {
            properties.setProperty(e.getKey().toString(), Integer.toString(e.getValue()));
        }
        try {
            Path parent = file.getParent();
            if (parent != null) Files.createDirectories(parent);
            try (OutputStream out = Files.newOutputStream(file)) {
                properties.store(out, "BrivaNia per-screen GPU upscaling (0 off, 1 balanced, 2 sharp)");
            }
        } catch (Exception ignored) {
        }
    }
}
