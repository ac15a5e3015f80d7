package dev.brivania;

import com.mojang.blaze3d.vertex.BufferUploader;
import de.keksuccino.rinku.RinkuBrowser;
import host.Host;
import host.HostConsole;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Drives the host console, as a player does, in a fresh run folder for each test. */
abstract class HostFixture {
    @TempDir
    Path dir;
    Host host;
    HostConsole console;
    final List<String> out = new ArrayList<>();
    final Minecraft mc = Minecraft.m_91087_();

    @BeforeEach
    void startHost() {
        host = new Host(dir, out::add);
        console = new HostConsole(host, out::add);
        mc.chatLog.clear();
        BufferUploader.reset();
    }

    @AfterEach
    void stopHost() {
        host.shutdown();
    }

    /** Performs console action lines. */
    void run(String... lines) {
        for (String line : lines) console.run(line);
    }

    List<String> chat() {
        return mc.chatLog;
    }

    String lastChat() {
        return chat().isEmpty() ? "" : chat().get(chat().size() - 1);
    }

    Screen screen() {
        return mc.f_91080_;
    }

    ServerPlayer player(String name) {
        return host.player(name);
    }

    /** The screen of that name in the level's saved store. */
    Display serverScreen(String name) {
        for (Display d : DisplayStore.get(host.server.m_129783_()).displays.values()) if (d.name.equals(name)) return d;
        return null;
    }

    /** The screen of that name in the client's cache. */
    Display clientScreen(String name) {
        for (Display d : ClientDisplays.displays.values()) if (d.name.equals(name)) return d;
        return null;
    }

    RinkuBrowser browser(String name) {
        return host.browser(name);
    }
}
