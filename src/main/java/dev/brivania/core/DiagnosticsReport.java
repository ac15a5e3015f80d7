/*
 * Writes a one-off text report into a diagnostics folder under the game directory and returns the
 * new file's name. The report holds the loader, the game version, screen and browser counts and
 * three feature flags. An unknown loader or version is rejected with an IOException before
 * anything is created on disk.
 */
package dev.brivania.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardOpenOption;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Set;

/** Writes a small anonymous troubleshooting file without copying configuration or logs. */
public final class DiagnosticsReport {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS").withZone(ZoneOffset.UTC);
    private static final Set<String> SUPPORTED_LOADERS = Set.of("forge", "neoforge", "fabric");
    private static final Set<String> SUPPORTED_GAME_VERSIONS = Set.of("1.20.1", "1.21.11", "26.1.2", "26.2", "26.3");

    private DiagnosticsReport() {
    }

    public static String write(
            java.nio.file.Path gameDirectory,
            String loader,
            String gameVersion,
            int loaded,
            int powered,
            int browsers,
            int high,
            boolean rinku,
            boolean preview,
            boolean clientOnly
    ) throws IOException {
        // Only values from the fixed sets above pass, so arbitrary caller strings never reach the
        // file.
        if (loader == null || !SUPPORTED_LOADERS.contains(loader)) {
            throw new IOException("Unsupported loader");
        }
        if (gameVersion == null || !SUPPORTED_GAME_VERSIONS.contains(gameVersion)) {
            throw new IOException("Unsupported target");
        }
        java.nio.file.Path folder = gameDirectory.resolve("brivania-diagnostics");
        java.nio.file.Files.createDirectories(folder);
        // UTC timestamps down to milliseconds give each report its own name; CREATE_NEW makes a
        // name clash fail rather than overwrite an earlier report.
        String name = "awd-" + STAMP.format(java.time.Instant.now()) + ".txt";
        // Negative counts are written as 0, so the report never shows a negative figure.
        String data = "format=1\n"
                + "mod=BrivaNia\n"
                + "loader=" + loader + "\n"
                + "minecraft=" + gameVersion + "\n"
                + "screens=" + Math.max(0, loaded) + "\n"
                + "powered=" + Math.max(0, powered) + "\n"
                + "browser_sessions=" + Math.max(0, browsers) + "\n"
                + "browser_resolution_1080_plus=" + Math.max(0, high) + "\n"
                + "rinku_initialized=" + rinku + "\n"
                + "audio_range_preview=" + preview + "\n"
                + "client_only=" + clientOnly + "\n";
        java.nio.file.Files.writeString(folder.resolve(name), data, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
        return name;
    }
}
