// Stand-in for Minecraft 1.20.1's Minecraft client (host: Minecraft): the player, level, open screen,
// window, connection and the tasks waiting for the client thread. The host console drives it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public File f_91069_ = new File("run");
    private final Window window = new Window(960, 540);
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private ClientPacketListener connection;
    private ServerData currentServer;
    private boolean localServer;
    /** The chat lines the player saw. */
    public final List<String> chatLog = new ArrayList<>();
    public Consumer<String> out = System.out::println;

    public static Minecraft m_91087_() { return INSTANCE; }

    public Window m_91268_() { return window; }
    public ClientPacketListener m_91403_() { return connection; }
    public ServerData m_91089_() { return currentServer; }
    public boolean m_91091_() { return localServer; }

    /** Joins (or, with a null listener, leaves) a server; a null ServerData means the integrated one. */
    public void setConnection(ClientPacketListener connection, ServerData server, boolean localServer) {
        this.connection = connection;
        this.currentServer = server;
        this.localServer = localServer;
    }

    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
            out.accept("[screen] " + screen.m_96636_().getString());
        } else {
            out.accept("[screen] closed");
        }
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs one task waiting for the client thread; false when none waits. */
    public boolean runNextTask() {
        Runnable task = tasks.poll();
        if (task == null) return false;
        task.run();
        return true;
    }

    public void chat(Component message) {
        chatLog.add(message.getString());
        out.accept("[chat] " + message.getString());
    }
}
