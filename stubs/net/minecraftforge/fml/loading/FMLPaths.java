// Stand-in for Forge's FMLPaths (host: Forge 47's loader); the game folder is set by the host.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDir = Path.of("run");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }

    public static void setGameDir(Path dir) {
        gameDir = dir;
    }
}
