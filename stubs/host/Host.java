// Stand-in host: plays Minecraft's and Forge's part in one process. It loads the mods found on the
// class path as Forge does, runs an integrated server and the one local client, and performs a
// player's actions. HostConsole reads those actions from standard input; tests call them directly.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import de.keksuccino.rinku.Rinku;
import de.keksuccino.rinku.RinkuBrowser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

public final class Host {
    private static final List<Path> MOD_ROOTS = new ArrayList<>();
    private static final List<Object> MODS = new ArrayList<>();
    public static final List<BuildCreativeModeTabContentsEvent> CREATIVE_TABS = new ArrayList<>();

    private final Minecraft mc = Minecraft.m_91087_();
    private final Path runDir;
    private final Consumer<String> out;
    private final List<Recipe<?>> recipes = new ArrayList<>();
    public MinecraftServer server;
    private String localName;
    private boolean vanilla;
    private double mouseX;
    private double mouseY;
    public GuiGraphics lastScreenRender;
    public GuiGraphics lastHud;
    /** The last frame's draws, and those its HUD overlay made. */
    private List<BufferUploader.Draw> lastDraws = List.of(), hudDraws = List.of();

    public Host(Path runDir, Consumer<String> out) {
        this.runDir = runDir;
        this.out = out;
        boot();
        FMLPaths.setGameDir(runDir);
        mc.f_91069_ = runDir.toFile();
        mc.out = out;
    }

    /** Loads the mods once per process, as Forge does at game start. */
    private static synchronized void boot() {
        if (!MODS.isEmpty()) return;
        try {
            Rinku.init();
            com.mojang.blaze3d.systems.RenderSystem.setRenderThread(Thread.currentThread());
            Items.f_41852_.m_5456_();
            IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
            List<Class<?>> mods = new ArrayList<>();
            for (URI uri : Collections.list(Host.class.getClassLoader().getResources("META-INF/mods.toml")).stream().map(Host::uri).toList()) {
                Path root = uri.getScheme().equals("jar")
                        ? FileSystems.newFileSystem(uri, Map.of()).getPath("/")
                        : Path.of(uri).getParent().getParent();
                MOD_ROOTS.add(root);
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                        String name = root.relativize(file).toString().replace('/', '.').replace(".class", "");
                        Class<?> type = Class.forName(name, false, Host.class.getClassLoader());
                        if (type.isAnnotationPresent(Mod.class)) mods.add(type);
                        Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                        if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                        }
                    }
                }
            }
            for (Class<?> mod : mods) MODS.add(mod.getConstructor().newInstance());
            // Forge posts a RegisterEvent for every registry; here only blocks, items and recipe
            // serializers get one, in that order.
            modBus.post(new RegisterEvent(ForgeRegistries.BLOCKS));
            modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));
            modBus.post(new RegisterEvent(ForgeRegistries.RECIPE_SERIALIZERS));
            for (var key : CreativeModeTabs.ALL) {
                BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key);
                modBus.post(event);
                CREATIVE_TABS.add(event);
            }
            // The shader resource provider looks only in the mods' own assets folders, not in the
            // game's resources or resource packs as the game's provider does.
            modBus.post(new RegisterShadersEvent(location -> resource("assets", location)));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static URI uri(java.net.URL url) {
        try {
            return url.toURI();
        } catch (java.net.URISyntaxException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** A file of the loaded mods under assets/ or data/. */
    private static Optional<Resource> resource(String kind, ResourceLocation location) {
        for (Path root : MOD_ROOTS) {
            Path file = root.resolve(kind).resolve(location.m_135827_()).resolve(location.m_135815_());
            if (Files.isRegularFile(file)) return Optional.of(new Resource(() -> Files.newInputStream(file)));
        }
        return Optional.empty();
    }

    // ---- server ----

    public void startServer() {
        server = new MinecraftServer(runDir.resolve("world"), out);
        recipes.clear();
        for (Path root : MOD_ROOTS) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> files = Files.walk(data)) {
                // Only JSON files directly inside a folder named recipes are read, and only from
                // the mods' data; the game also loads its own and data pack recipes, including
                // those in subfolders.
                for (Path file : files.filter(f -> f.getParent().getFileName().toString().equals("recipes")
                        && f.toString().endsWith(".json")).toList()) {
                    String namespace = data.relativize(file).getName(0).toString();
                    JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                    RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(json.get("type").getAsString()));
                    String name = file.getFileName().toString().replace(".json", "");
                    if (serializer == null) out.accept("[server] unknown recipe type " + json.get("type"));
                    else recipes.add(serializer.m_6729_(new ResourceLocation(namespace, name), json));
                }
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        out.accept("[server] started, " + recipes.size() + " recipe(s)");
    }

    public void stopServer() {
        if (server == null) return;
        for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_())) leave(p.m_36316_().getName());
        server.saveAll();
        server = null;
        out.accept("[server] stopped");
    }

    /** Leaves a server without the mod, then stops the integrated server: what quitting the game does. */
    public void shutdown() {
        if (vanilla) leave(localName);
        stopServer();
    }

    /** Saves and stops the server, starts it again from its files, and rejoins the same players. */
    public void restart() {
        List<String> names = new ArrayList<>();
        if (!vanilla && localName != null && player(localName) != null) names.add(localName);
        if (server != null) for (ServerPlayer p : server.m_6846_().m_11314_()) if (!names.contains(p.m_36316_().getName())) names.add(p.m_36316_().getName());
        stopServer();
        startServer();
        for (String name : names) join(name);
    }

    public ServerPlayer player(String name) {
        return server == null ? null : server.m_6846_().m_11255_(name);
    }

    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private Path playerFile(UUID id) {
        return server.worldDir().resolve("playerdata").resolve(id + ".dat");
    }

    public void join(String name) {
        if (server == null) startServer();
        if (player(name) != null) {
            out.accept(name + " is already online");
            return;
        }
        GameProfile profile = new GameProfile(uuidOf(name), name);
        ServerPlayer p = new ServerPlayer(server, server.m_129783_(), profile);
        p.m_6034_(0, 64, 0);
        Path file = playerFile(profile.getId());
        if (Files.isRegularFile(file)) {
            try {
                CompoundTag data = NbtIo.m_128937_(file.toFile());
                p.setPersistentData(data.m_128469_("ForgeData"));
                p.m_150109_().m_36035_(data.m_128437_("Inventory", 10));
                // Position and rotation are read as separate X, Y, Z, YRot and XRot doubles, the
                // way leave() writes them; the game's player files use Pos and Rotation lists
                // instead.
                p.m_6034_(data.m_128459_("X"), data.m_128459_("Y"), data.m_128459_("Z"));
                p.m_146922_((float) data.m_128459_("YRot"));
                p.m_146926_((float) data.m_128459_("XRot"));
                ServerLevel level = server.m_129880_(ResourceKey.of("dimension", new ResourceLocation(data.m_128461_("Dimension"))));
                if (level != null) p.setServerLevel(level);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        server.m_6846_().m_11314_().add(p);
        // Only a player who joins while the client has no player gets the client and a connection;
        // later ones exist only on the server, with no client of their own.
        boolean local = mc.f_91074_ == null;
        if (local) {
            Connection connection = new Connection(NetworkRegistry.channelVersions());
            connection.serverPlayer = p;
            p.connection = connection;
            connectClient(connection, null, p.m_284548_().m_46472_(), profile);
        }
        out.accept("[server] " + name + " joined the game");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        pump();
    }

    private void connectClient(Connection connection, ServerData serverData, ResourceKey<Level> dimension, GameProfile profile) {
        if (!NetworkRegistry.clientAccepts(connection.remoteChannels())) {
            out.accept("[client] connection refused: channel versions differ");
            return;
        }
        localName = profile.getName();
        vanilla = serverData != null;
        mc.setConnection(new ClientPacketListener(connection), serverData, serverData == null);
        mc.f_91073_ = new ClientLevel(dimension);
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, profile);
        syncLocal();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    private void disconnectClient() {
        if (mc.f_91074_ == null) return;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        mc.m_91152_(null);
        mc.setConnection(null, null, false);
        mc.f_91074_ = null;
        mc.f_91073_ = null;
        vanilla = false;
    }

    public void leave(String name) {
        ServerPlayer p = player(name);
        if (p == null) {
            if (vanilla && name.equalsIgnoreCase(localName)) disconnectClient();
            else out.accept(name + " is not online");
            pump();
            return;
        }
        p.m_9230_();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        CompoundTag data = new CompoundTag();
        data.m_128365_("ForgeData", p.getPersistentData());
        data.m_128365_("Inventory", p.m_150109_().m_36026_(new ListTag()));
        data.m_128347_("X", p.m_20182_().f_82479_);
        data.m_128347_("Y", p.m_20182_().f_82480_);
        data.m_128347_("Z", p.m_20182_().f_82481_);
        data.m_128347_("YRot", p.m_146908_());
        data.m_128347_("XRot", p.m_146909_());
        data.m_128359_("Dimension", p.m_284548_().m_46472_().m_135782_().toString());
        try {
            Files.createDirectories(playerFile(p.m_20148_()).getParent());
            NbtIo.m_128944_(data, playerFile(p.m_20148_()).toFile());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        server.m_6846_().m_11314_().remove(p);
        if (p.connection != null) {
            disconnectClient();
            p.connection = null;
        }
        out.accept("[server] " + name + " left the game");
        pump();
    }

    /** Reconnects the local client to a server at that address that has no brivania channel. */
    public void vanilla(String address) {
        String name = localName == null ? "Player" : localName;
        ServerPlayer p = player(name);
        if (p != null && p.connection != null) leave(name);
        else disconnectClient();
        connectClient(new Connection(Map.of()), new ServerData("Server", address), Level.f_46428_, new GameProfile(uuidOf(name), name));
        out.accept("[client] joined " + address + " (no brivania channel)");
        pump();
    }

    public void changeDimension(String name, String id) {
        ResourceKey<Level> key = ResourceKey.of("dimension", new ResourceLocation(id));
        ServerPlayer p = player(name);
        if (p != null) {
            ServerLevel level = server.m_129880_(key);
            if (level == null) {
                out.accept("No such dimension: " + id);
                return;
            }
            p.setServerLevel(level);
        }
        if (name.equalsIgnoreCase(localName) && mc.f_91074_ != null && (p == null ? vanilla : p.connection != null)) {
            mc.f_91073_ = new ClientLevel(key);
            mc.f_91074_.setLevel(mc.f_91073_);
        }
        if (p != null) MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(p));
        out.accept(name + " is now in " + id);
        pump();
    }

    public void respawn(String name) {
        ServerPlayer p = player(name);
        if (p == null) return;
        // As Forge does, the respawned player keeps only the persisted sub-tag of its persistent data.
        CompoundTag kept = new CompoundTag();
        if (p.getPersistentData().m_128441_(Player.PERSISTED_NBT_TAG))
            kept.m_128365_(Player.PERSISTED_NBT_TAG, p.getPersistentData().m_128423_(Player.PERSISTED_NBT_TAG));
        // Unlike a real respawn, the same player object stays, with its inventory, position and
        // dimension untouched; only its persistent data is trimmed.
        p.setPersistentData(kept);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
        out.accept(name + " respawned");
        pump();
    }

    // ---- a player's actions ----

    /** The player an action names: the local one for null. */
    public Player actor(String name) {
        String who = name == null ? localName : name;
        if (who == null) return null;
        ServerPlayer p = player(who);
        if (p != null) return p;
        return vanilla && who.equalsIgnoreCase(localName) ? mc.f_91074_ : null;
    }

    /** Copies the local player's server-side state onto the client's player. */
    private void syncLocal() {
        LocalPlayer local = mc.f_91074_;
        ServerPlayer p = local == null ? null : player(local.m_36316_().getName());
        if (p == null || p.connection == null) return;
        local.m_6034_(p.m_20182_().f_82479_, p.m_20182_().f_82480_, p.m_20182_().f_82481_);
        local.m_146922_(p.m_146908_());
        local.m_146926_(p.m_146909_());
        local.m_20260_(p.m_6144_());
        local.setInventory(p.m_150109_());
    }

    private void moved(Player p) {
        if (p != mc.f_91074_) syncLocal();
    }

    public void command(String name, String command) {
        Player p = actor(name);
        if (p == null) {
            out.accept("No such player");
            return;
        }
        if (!(p instanceof ServerPlayer sp)) {
            // A server without the mod knows none of its commands.
            p.m_213846_(net.minecraft.network.chat.Component.m_237113_("Unknown or incomplete command"));
        } else {
            server.m_129892_().m_230957_(new CommandSourceStack(sp, sp.m_284548_(), sp.m_20182_(), server), command);
        }
        pump();
    }

    public void look(String name, float yaw, float pitch) {
        Player p = actor(name);
        // The values are set straight on the acting player with no packets sent, as the game would
        // send them; moved() then copies server state to the client's player when the actor is not
        // that client player.
        p.m_146922_(yaw);
        p.m_146926_(pitch);
        moved(p);
    }

    public void teleport(String name, double x, double y, double z) {
        Player p = actor(name);
        p.m_6034_(x, y, z);
        moved(p);
    }

    public void sneak(String name, boolean down) {
        Player p = actor(name);
        p.m_20260_(down);
        moved(p);
    }

    public static Item item(String name) {
        if (name.equals("air")) return Items.f_41852_;
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("brivania", name));
        if (item == null) item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(name));
        if (item == null) throw new IllegalArgumentException("Unknown item " + name);
        return item;
    }

    public void hold(String name, String itemName) {
        Player p = actor(name);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item(itemName)));
        moved(p);
    }

    /** Uses the control console block, on the client and then on the server. */
    public void useConsole() {
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("brivania", "control_console"));
        // The console is used at a fixed spot, 0 64 2, with no check of what the level holds there
        // or of the player's reach.
        BlockPos pos = new BlockPos(0, 64, 2);
        BlockHitResult hit = new BlockHitResult(new Vec3(0.5, 64.5, 2), pos);
        // The server side is called directly rather than through a packet, and only when the local
        // player has a connection.
        out.accept("use console: " + block.m_6227_(block.m_49966_(), mc.f_91073_, pos, mc.f_91074_, InteractionHand.MAIN_HAND, hit));
        ServerPlayer p = player(localName);
        if (p != null && p.connection != null) block.m_6227_(block.m_49966_(), p.m_284548_(), pos, p, InteractionHand.MAIN_HAND, hit);
        pump();
    }

    /** Uses the held remote, on the client and then on the server. */
    public void useRemote() {
        Item remote = item("remote");
        InteractionHand hand = mc.f_91074_.m_21205_().m_150930_(remote) ? InteractionHand.MAIN_HAND
                : mc.f_91074_.m_21206_().m_150930_(remote) ? InteractionHand.OFF_HAND : null;
        if (hand == null) {
            out.accept("use remote: not holding a remote");
            return;
        }
        out.accept("use remote: " + remote.m_7203_(mc.f_91073_, mc.f_91074_, hand).result());
        ServerPlayer p = player(localName);
        if (p != null && p.connection != null) remote.m_7203_(p.m_284548_(), p, hand);
        pump();
    }

    /** Puts the items into a crafting grid and gives the player what the server's recipes make of it. */
    public void craft(String name, List<String> items) {
        Player p = actor(name);
        CraftingContainer grid = new CraftingContainer(3, 3);
        for (int i = 0; i < items.size() && i < 9; i++) grid.m_6836_(i, new ItemStack(item(items.get(i))));
        // Every loaded recipe is tried in load order, whatever its type, and the first that
        // accepts the grid wins; the game looks up crafting recipes only.
        for (Recipe<?> recipe : recipes) {
            @SuppressWarnings("unchecked") Recipe<CraftingContainer> r = (Recipe<CraftingContainer>) recipe;
            if (r.m_8004_(3, 3) && r.m_5818_(grid, p.m_9236_())) {
                ItemStack result = r.m_5874_(grid, RegistryAccess.EMPTY);
                // Nothing is consumed: the grid is filled from item names, not taken from the
                // inventory, and only a copy of the result is added.
                p.m_36356_(result.m_41777_());
                out.accept("crafted " + result);
                return;
            }
        }
        out.accept("nothing crafted");
    }

    public List<String> inventory(String name) {
        Player p = actor(name);
        List<String> lines = new ArrayList<>();
        List<ItemStack> items = new ArrayList<>(p.m_150109_().f_35974_);
        items.add(p.m_150109_().offhand);
        for (ItemStack stack : items) {
            if (stack.m_41619_()) continue;
            lines.add(stack.toString() + (stack == p.m_21205_() ? " (main hand)" : ""));
            CompoundTag tag = stack.m_41783_();
            if (tag == null || !tag.m_128441_("pages")) continue;
            lines.add("  \"" + tag.m_128461_("title") + "\" by " + tag.m_128461_("author"));
            ListTag pages = tag.m_128437_("pages", 8);
            for (int i = 0; i < pages.size(); i++) {
                lines.add("  page " + (i + 1) + ":");
                describe(net.minecraft.network.chat.Component.Serializer.m_130701_(pages.m_128778_(i)), lines);
            }
        }
        if (lines.isEmpty()) lines.add("(empty)");
        return lines;
    }

    private static void describe(net.minecraft.network.chat.Component c, List<String> lines) {
        var click = c.m_7383_().m_131182_();
        String text = c.text().replace("\n", " ").trim();
        if (click != null) lines.add("    " + text + " -> " + click.m_130622_().name().toLowerCase() + " " + click.m_130623_());
        else if (!text.isEmpty()) lines.add("    " + text);
        for (net.minecraft.network.chat.Component sibling : c.m_7360_()) describe(sibling, lines);
    }

    // ---- the client: frames and input ----

    /** Runs the packets and client tasks that wait, until none is left. */
    public void pump() {
        // The game handles queued packets and tasks as part of its ticks and frames and never
        // stops; here everything queued runs at once, and 100,000 steps without the queues running
        // dry throw.
        for (int i = 0; i < 100_000; i++) {
            if (!Connection.handleNext() && !mc.runNextTask()) return;
        }
        throw new IllegalStateException("Packets keep coming");
    }

    public void frame() {
        int from = BufferUploader.DRAWS.size();
        // One client tick runs per frame here, while the game ticks twenty times a second, apart
        // from its frame rate.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        pump();
        LocalPlayer p = mc.f_91074_;
        if (p != null && mc.f_91073_ != null) {
            Vec3 eyes = p.m_146892_();
            mc.f_91063_.m_109153_().setup(eyes);
            // The field of view is fixed at 70 degrees and the far plane at 1024, whatever the
            // player's settings and render distance.
            Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70),
                    (float) mc.m_91268_().m_85445_() / mc.m_91268_().m_85446_(), 0.05f, 1024f);
            Matrix4f pose = new Matrix4f().rotationX((float) Math.toRadians(p.m_146909_()))
                    .rotateY((float) Math.toRadians(p.m_146908_() + 180f));
            Frustum frustum = new Frustum(pose, projection);
            frustum.m_113002_(eyes.f_82479_, eyes.f_82480_, eyes.f_82481_);
            // Only the AFTER_TRANSLUCENT_BLOCKS stage is posted; the game posts a
            // RenderLevelStageEvent for each of its render stages.
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                    new PoseStack(pose), projection, mc.f_91063_.m_109153_(), frustum));
            lastHud = new GuiGraphics();
            int hudFrom = BufferUploader.DRAWS.size();
            // A single Post event stands for the whole HUD; Forge posts Pre and Post around each
            // overlay.
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(mc.m_91268_(), lastHud));
            hudDraws = List.copyOf(BufferUploader.DRAWS.subList(hudFrom, BufferUploader.DRAWS.size()));
        }
        renderScreen();
        pump();
        lastDraws = List.copyOf(BufferUploader.DRAWS.subList(from, BufferUploader.DRAWS.size()));
    }

    /** The text the last frame's HUD drew, then its textured rectangles. */
    public List<String> describeHud() {
        List<String> lines = new ArrayList<>(lastHud == null ? List.of() : lastHud.texts);
        for (BufferUploader.Draw d : hudDraws) {
            if (d.texture0() == 0 || d.positions().isEmpty()) continue;
            float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
            for (Vector3f v : d.positions()) {
                x0 = Math.min(x0, v.x); y0 = Math.min(y0, v.y); x1 = Math.max(x1, v.x); y1 = Math.max(y1, v.y);
            }
            lines.add("picture at " + (int) x0 + "," + (int) y0 + " size " + (int) (x1 - x0) + "x" + (int) (y1 - y0) + " texture " + d.texture0());
        }
        if (lines.isEmpty()) lines.add("(nothing drawn)");
        return lines;
    }

    public List<String> describeDraws() {
        List<String> lines = new ArrayList<>();
        for (BufferUploader.Draw d : lastDraws)
            lines.add(d.mode() + " " + d.vertexCount() + " vertices, shader " + d.shader().getName() + " " + d.uniforms() + ", texture " + d.texture0());
        if (lines.isEmpty()) lines.add("(no draws)");
        return lines;
    }

    private void renderScreen() {
        Screen screen = mc.f_91080_;
        if (screen == null) return;
        GuiGraphics g = new GuiGraphics();
        screen.m_88315_(g, (int) mouseX, (int) mouseY, 0f);
        lastScreenRender = g;
    }

    public void key(String name, int modifiers) {
        int key = keyCode(name);
        Screen screen = mc.f_91080_;
        if (screen == null) {
            // The scan code is 0 and no key binding is handled; Forge posts this event even while
            // a screen is open, which this host does not.
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, GLFW.GLFW_PRESS, modifiers));
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, GLFW.GLFW_RELEASE, modifiers));
        } else {
            screen.m_7933_(key, 0, modifiers);
            if (mc.f_91080_ != null) mc.f_91080_.m_7920_(key, 0, modifiers);
        }
        pump();
    }

    static int keyCode(String name) {
        String key = name.toUpperCase(java.util.Locale.ROOT);
        if (key.length() == 1 && Character.isLetterOrDigit(key.charAt(0))) return key.charAt(0);
        return switch (key) {
            case "F5" -> GLFW.GLFW_KEY_F5;
            case "F7" -> GLFW.GLFW_KEY_F7;
            case "F8" -> GLFW.GLFW_KEY_F8;
            case "ESCAPE", "ESC" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "DELETE" -> GLFW.GLFW_KEY_DELETE;
            case "LEFT" -> GLFW.GLFW_KEY_LEFT;
            case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
            case "UP" -> GLFW.GLFW_KEY_UP;
            case "DOWN" -> GLFW.GLFW_KEY_DOWN;
            case "HOME" -> GLFW.GLFW_KEY_HOME;
            case "END" -> GLFW.GLFW_KEY_END;
            case "PAGE_UP" -> GLFW.GLFW_KEY_PAGE_UP;
            case "PAGE_DOWN" -> GLFW.GLFW_KEY_PAGE_DOWN;
            default -> throw new IllegalArgumentException("Unknown key " + name);
        };
    }

    public void click(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        Screen screen = mc.f_91080_;
        if (screen == null) return;
        screen.m_94757_(x, y);
        // Press and release arrive together at one point, with no mouse events in between.
        screen.m_6375_(x, y, button);
        if (mc.f_91080_ != null) mc.f_91080_.m_6348_(x, y, button);
        pump();
    }

    /** Presses the left button at one point, drags to another and releases it there. */
    public void drag(double x1, double y1, double x2, double y2) {
        mouseX = x2;
        mouseY = y2;
        Screen screen = mc.f_91080_;
        if (screen == null) return;
        screen.m_94757_(x1, y1);
        screen.m_6375_(x1, y1, 0);
        // The whole movement comes as a single drag call; the game sends one for each mouse
        // movement.
        if (mc.f_91080_ != null) mc.f_91080_.m_7979_(x2, y2, 0, x2 - x1, y2 - y1);
        if (mc.f_91080_ != null) mc.f_91080_.m_6348_(x2, y2, 0);
        pump();
    }

    /** Clicks the first visible widget whose label holds the text, at its centre. */
    public boolean clickLabel(String text) {
        Screen screen = mc.f_91080_;
        if (screen == null) return false;
        for (AbstractWidget w : screen.widgets()) {
            if (w.f_93624_ && w.m_6035_() != null && w.m_6035_().getString().contains(text)) {
                click(w.m_252754_() + w.f_93618_ / 2.0, w.m_252907_() + w.f_93619_ / 2.0, 0);
                return true;
            }
        }
        return false;
    }

    public void scroll(double x, double y, double delta) {
        mouseX = x;
        mouseY = y;
        if (mc.f_91080_ != null) mc.f_91080_.m_6050_(x, y, delta);
        pump();
    }

    public void type(String text) {
        // Each character is passed on alone with modifiers 0, with no key press or release around
        // it, unlike real typing.
        for (char c : text.toCharArray()) if (mc.f_91080_ != null) mc.f_91080_.m_5534_(c, 0);
        pump();
    }

    public List<String> describeScreen() {
        Screen screen = mc.f_91080_;
        if (screen == null) return List.of("(no screen)");
        renderScreen();
        List<String> lines = new ArrayList<>();
        lines.add("screen: " + screen.m_96636_().getString());
        for (AbstractWidget w : screen.widgets()) {
            if (!w.f_93624_) continue;
            lines.add("  [" + (w.m_6035_() == null ? "" : w.m_6035_().getString()) + "]" + (w.f_93623_ ? "" : " (inactive)"));
        }
        lines.add("  drawn: " + String.join(" | ", lastScreenRender.texts));
        return lines;
    }

    /** The browser that shows the named screen on this client. */
    public RinkuBrowser browser(String screenName) {
        try {
            Field displays = Class.forName("dev.brivania.ClientDisplays").getDeclaredField("displays");
            displays.setAccessible(true);
            for (Object d : ((Map<?, ?>) displays.get(null)).values()) {
                if (!screenName.equals(d.getClass().getField("name").get(d))) continue;
                Object id = d.getClass().getField("id").get(d);
                for (RinkuBrowser b : Rinku.getClient().browsers()) {
                    Field displayId = b.getClass().getDeclaredField("displayId");
                    displayId.setAccessible(true);
                    if (id.equals(displayId.get(b))) return b;
                }
            }
            return null;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The page in that screen's browser sends a state report. */
    public boolean page(String screenName, String report) {
        RinkuBrowser browser = browser(screenName);
        boolean taken = browser != null && browser.pageReport(report);
        out.accept(taken ? "page report taken" : "page report not taken");
        pump();
        return taken;
    }

    public List<String> describeBrowsers() {
        List<String> lines = new ArrayList<>();
        for (RinkuBrowser b : Rinku.getClient().browsers()) {
            String volume = "-";
            for (String script : b.scripts()) {
                int at = script.indexOf("const v=");
                if (at >= 0) volume = script.substring(at + 8, script.indexOf(';', at));
            }
            lines.add("browser " + b.getURL() + " " + b.width() + "x" + b.height() + " " + b.frameRate() + "fps volume "
                    + volume + (b.isAudioMuted() ? " muted" : "") + (b.isFocused() ? " focused" : ""));
            lines.add("  history " + b.history() + " at " + b.historyIndex() + ", reloads " + b.reloadCount()
                    + ", hard reloads " + b.hardReloadCount());
            lines.add("  input " + b.inputLog());
            lines.add("  scripts " + b.scripts().size());
        }
        if (lines.isEmpty()) lines.add("(no browsers)");
        return lines;
    }

    public Minecraft client() { return mc; }
    public String localName() { return localName; }
}
