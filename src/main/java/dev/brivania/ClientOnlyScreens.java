/*
 * Runs a private, client-side mode for screens when the client is connected to a remote server
 * that lacks the mod's network channel, and keeps the displays in files for each server and
 * dimension under the game directory. connect() picks the mode and resets the shared static state.
 * tick() loads the current dimension's file into ClientDisplays whenever the dimension changes.
 * apply() edits displays from an action name and NBT arguments, and saveNow() writes them back
 * through a temporary file. Because all state is static and shared, connect() must run before the
 * others, and disconnect() saves once more before clearing it.
 */
package dev.brivania;

import dev.brivania.core.DisplayRules;

import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLPaths;

@OnlyIn(Dist.CLIENT)
public final class ClientOnlyScreens {
    private static final Minecraft MC = Minecraft.m_91087_();
    /**
     * Undo history for each display, as NBT snapshots keyed by display id. remember() appends to
     * it and undo_transform pops the newest entry. It is cleared on every dimension change and
     * every connect or disconnect, so undo never crosses those.
     */
    private static final Map<UUID, ArrayDeque<CompoundTag>> UNDO = new HashMap<>();
    private static boolean active;
    /**
     * The first 24 hex characters of a SHA-256 of the server address, used to name the save
     * directory for that server. It is empty outside local mode.
     */
    private static String serverKey = "";
    /**
     * The dimension id whose file is currently loaded. Empty means nothing is loaded yet, which
     * blocks saveNow() and makes the next tick() do a load.
     */
    private static String loadedDimension = "";
    /**
     * Blocks saveNow() for the rest of this dimension. tick() clears it when it loads the next
     * dimension.
     */
    private static boolean loadFailed;
    /**
     * The System.nanoTime() of the last completed save, read by checkpoint() for its ten-second
     * throttle.
     */
    private static long lastSaveNanos;
    private static String lastError = "";

    private ClientOnlyScreens() {}
    public static boolean active() { return active; }
    /**
     * Returns "none" in place of an empty string, so callers always get text they can show.
     */
    public static String lastError() { return lastError.isEmpty() ? "none" : lastError; }
    /**
     * True only when a connection exists and the remote side reports the mod's channel, which
     * means the server handles displays itself.
     */
    public static boolean serverSupported() {
        return MC.m_91403_() != null && BrivaNia.CHANNEL.isRemotePresent(MC.m_91403_().m_104910_());
    }

    public static void connect() {
        // Local mode needs a connection, a false result from the second client check, and a server
        // without the channel. Any other case selects server-controlled mode.
        active = MC.m_91403_() != null && !MC.m_91091_() && !serverSupported();
        // This session state is reset before the mode is known, so undo history and errors from a
        // previous server never carry over.
        loadedDimension = "";
        UNDO.clear();
        lastSaveNanos = 0L;
        lastError = "";
        if (active) {
            String server = MC.m_91089_() == null ? "" : MC.m_91089_().f_105363_;
            // Local persistence is keyed by server address; without one, local mode is not started.
            if (server == null || server.isBlank()) {
                active = false;
                lastError = "Server identity unavailable; local mode not started";
                return;
            }
            // Lowercasing and trimming make addresses that differ only in case or surrounding
            // spaces share one directory. The hash gives a fixed 24-character name.
            serverKey = hash(server.toLowerCase(Locale.ROOT).trim());
            BrivaNia.LOG.info("BrivaNia: client-only mode enabled (no matching server channel)");
            // Loads the current dimension at once if a level and a player already exist; otherwise
            // a later tick() does it.
            tick();
        }                else {
            serverKey = "";
            BrivaNia.LOG.info("BrivaNia: shared/server-controlled mode selected");
        }
}
    public static void disconnect() {
        // Saves before clearing, so edits made since the last checkpoint are written under the old
        // server key.
        if (active) saveNow();
        active = false; serverKey = ""; loadedDimension = ""; UNDO.clear();
    }

    public static void tick() {
        if (!active || MC.f_91073_ == null || MC.f_91074_ == null) return;
        String dimension = MC.f_91073_.m_46472_().m_135782_().toString();
        // Only a dimension change does any work. Repeat calls in the same dimension return here,
        // which keeps the call that apply() makes before each action cheap.
        if (dimension.equals(loadedDimension)) return;
        // The previous dimension is saved before loadedDimension changes, because savePath() reads
        // that field.
        if (!loadedDimension.isEmpty()) saveNow();
        loadedDimension = dimension; UNDO.clear(); loadFailed = false;
        try {
            Path path = savePath();
            // A missing file is not an error: it gives an empty root, so a first visit to a
            // dimension starts with no displays.
            CompoundTag root = Files.isRegularFile(path) ? NbtIo.m_128937_(path.toFile()) : new CompoundTag();
            ClientDisplays.receive(new BrivaNia.Snapshot(dimension, root));
            BrivaNia.LOG.info("BrivaNia: restored {} local screens", ClientDisplays.displays.size());
        } catch (Exception ex) {
            // After a read failure this dimension still receives an empty snapshot, and the reason
            // is kept for lastError(). Nothing is saved over the unreadable file.
            loadFailed = true;
            ClientDisplays.receive(new BrivaNia.Snapshot(dimension, new CompoundTag()));
            lastError = "Failed to read local displays: " + ex.getClass().getSimpleName();
            BrivaNia.LOG.warn("Failed to load client-only displays", ex);
        }
    }

    private static Path savePath() {
        // The dimension id is hashed like the server key, giving a path of the form
        // brivania-local, then 24 hex characters, then 24 hex characters plus .dat.
        String dimensionKey = hash(loadedDimension);
        return FMLPaths.GAMEDIR.get().resolve("brivania-local").resolve(serverKey).resolve(dimensionKey + ".dat");
    }
    private static String hash(String input) {
        try {
            byte[] data = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
            // SHA-256 gives 32 bytes, which is 64 hex characters; only the first 24 characters (96
            // bits) are kept.
            return HexFormat.of().formatHex(data).substring(0, 24);
        } catch (Exception ex) { throw new IllegalStateException("SHA-256 unavailable", ex); }
    }

    public static void saveNow() {
        // Nothing is written until a dimension has been loaded, nor after its file failed to read.
        if (!active || loadedDimension.isEmpty() || loadFailed) return;
        try {
            // Directories are created on every save, because a new server key or dimension may not
            // have a folder yet.
            Path path = savePath(); Files.createDirectories(path.getParent());
            ListTag list = new ListTag();
            // All displays are written into one "displays" list, which is the root that tick()
            // later passes back in a snapshot.
            for (Display d : ClientDisplays.displays.values()) list.add(d.save());
            CompoundTag root = new CompoundTag(); root.m_128365_("displays", list);
            // Writing to a .tmp sibling first and then moving it means a write that stops halfway
            // leaves the previous file whole.
            Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
            NbtIo.m_128944_(root, temporary.toFile());
            // An atomic replace is tried first. Where the file system cannot do one, a plain
            // replacing move is used.
            try { Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }            catch (AtomicMoveNotSupportedException ignored) { Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING); }
            // Only a completed save resets the checkpoint timer. After a failure the error is
            // recorded, and the next checkpoint tries again.
            lastSaveNanos = System.nanoTime();
        } catch (Exception ex) {
            lastError = "Unable to save local screens: " + ex.getClass().getSimpleName();
            BrivaNia.LOG.warn("Failed to save client-only displays", ex);
        }    }
    /**
     * Saves at most once per ten seconds (10_000_000_000 ns). This serves browser_state updates,
     * which never force a save themselves.
     */
    private static void checkpoint() { if (System.nanoTime() - lastSaveNanos > 10_000_000_000L) saveNow(); }
    /**
     * Snapshots the display before a change. Past ten entries the oldest is dropped, so at most
     * ten steps can be undone.
     */
    private static void remember(Display d) { var q = UNDO.computeIfAbsent(d.id, id -> new ArrayDeque<>()); q.addLast(d.save()); while (q.size() > 10) q.removeFirst(); }
    private static double clamp(double value, double min, double max) { return DisplayRules.clampFinite(value, min, max); }
    /**
     * The name match ignores case, so "Lobby" and "lobby" clash. It scans every display in turn.
     */
    private static Display byName(String name) { for (Display d : ClientDisplays.displays.values()) if (d.name.equalsIgnoreCase(name)) return d; return null; }

    public static void apply(String action, UUID id, CompoundTag t) {
        if (!active || MC.f_91074_ == null || MC.f_91073_ == null) return;
        // tick() runs first, so a pending dimension change loads that dimension's displays before
        // the action looks anything up.
        tick();
        try {
            if ("create".equals(action)) {
                String name = t.m_128461_("name").trim();
                // Creation is skipped without a message for an invalid name, for a name that
                // matches another one ignoring case, or when 64 displays already exist.
                if (!DisplayRules.validName(name) || byName(name) != null || ClientDisplays.displays.size() >= 64) return;
                Display d = new Display(); d.name = name; d.width = clamp(t.m_128459_("width"),.1,512); d.height = clamp(t.m_128459_("height"),.1,512); d.ownerUuid = MC.f_91074_.m_20148_(); d.privateDisplay = true;
                Vec3 look = MC.f_91074_.m_20154_(), flat = new Vec3(look.f_82479_, 0, look.f_82481_);
                // The look vector is flattened onto the horizontal plane. Looking straight up or
                // down leaves almost zero length, so +Z is used in place of normalizing a
                // near-zero vector.
                flat = flat.m_82556_() < 1.0E-8 ? new Vec3(0,0,1) : flat.m_82541_();
                // The center is placed 12 units ahead of the player's eye position along that flat
                // direction.
                d.center = MC.f_91074_.m_146892_().m_82549_(flat.m_82490_(12)); d.ry = -MC.f_91074_.m_146908_() + 180;
                // This branch returns before the shared save at the end, so it bumps revision and
                // saves here itself.
                ClientDisplays.displays.put(d.id, d); ClientDisplays.selectedId = d.id; ClientDisplays.revision++; saveNow(); return;
            }
            Display d = ClientDisplays.displays.get(id);
            // Every other action needs an existing display owned by the local player; anything
            // else is ignored.
            if (d == null || !MC.f_91074_.m_20148_().equals(d.ownerUuid)) return;
            // browser_state is the only action that is not treated as a mutation: it only
            // checkpoints, and never bumps revision or forces a save.
            boolean mutate = !"browser_state".equals(action);
            switch (action) {
                case "delete" -> { ClientDisplays.displays.remove(id); UNDO.remove(id); }
                // Renaming to the same name in a different case is allowed, because the match
                // found is d itself.
                case "rename" -> { String name = t.m_128461_("name").trim(); Display existing = byName(name); if(!DisplayRules.validName(name) || existing != null && existing != d) return; d.name = name; }
            // The copy gets a new id, is unlocked and private, and is placed beside the source
            // along its local x axis. The offset is the scaled width plus one, at least 1; for
            // example, width 16 at scale 1 gives 17.
            case "duplicate" -> { if (ClientDisplays.displays.size() >= 64) return; String name = t.m_128461_("name").trim(); if(!DisplayRules.validName(name) || byName(name) != null) return; Display copy = d.duplicate(name); copy.id = UUID.randomUUID(); copy.ownerUuid = MC.f_91074_.m_20148_(); copy.privateDisplay = true; copy.center = d.center.m_82549_(d.localDirection(Math.max(1, d.width * d.scale + 1), 0, 0)); copy.transformLocked = false; ClientDisplays.displays.put(copy.id, copy); }
                case "favorite" -> d.favorite = t.m_128471_("enabled");
            // Local displays have no audience, so every privacy or audience action leaves the
            // display private with no group.
            case "privacy", "audience_private", "audience_public", "audience_group" -> { d.privateDisplay = true; d.audienceGroup = ""; }
                case "transform_lock" -> d.transformLocked = t.m_128471_("enabled");
                case "aspect_lock" -> d.aspectLocked = t.m_128471_("enabled");
                case "power" -> d.powered = t.m_128471_("enabled");
                case "restart_browser" -> d.browserGeneration++;
                case "mute" -> d.muted = t.m_128471_("enabled");
                case "fps_limit" -> { d.fpsLimit = DisplayRules.normalizeBrowserFps(t.m_128451_("fps")); ClientDisplays.setLocalFps(d, d.fpsLimit); }
                case "visibility" -> d.hidden = !t.m_128471_("visible");
                // A zero or negative distance stores 0. Any other value is clamped to 16..2048, so
                // 5 becomes 16.
                case "sleep_distance" -> { double distance = t.m_128459_("distance"); d.sleepDistance = distance<=0 ? 0 : clamp(distance,16,2048); }
                // Transform actions follow one pattern: return if the display is transform-locked,
                // otherwise push an undo snapshot before changing it.
                case "curve" -> { if (d.transformLocked) return; remember(d); d.curveDegrees = clamp(t.m_128459_("degrees"),0,90); }
                case "browser_back", "browser_forward", "browser_reload", "browser_force_reload" -> { d.browserCommand = action; d.browserCommandSeq++; }
            case "browser_state" -> { checkpoint(); return; }
            // Only the curve counts as a transform here, so a locked display still takes the audio
            // and visibility settings. The zero-volume distance is clamped to at least one above
            // the full-volume distance.
            case "paste_settings" -> { d.volume = clamp(t.m_128459_("volume"),0,1); d.muted = t.m_128471_("muted"); d.distanceAudio = t.m_128471_("distanceAudio"); d.fullVolumeDistance = clamp(t.m_128459_("fullVolumeDistance"),0,2048); d.zeroVolumeDistance = clamp(t.m_128459_("zeroVolumeDistance"),d.fullVolumeDistance+1,4096); d.aspectLocked = t.m_128471_("aspectLocked"); d.hidden = t.m_128471_("hidden"); double curve = clamp(t.m_128459_("curveDegrees"),0,90); if (!d.transformLocked && curve != d.curveDegrees) { remember(d); d.curveDegrees = curve; } }
            case "move_local" -> { if (d.transformLocked) return; remember(d); d.center = d.center.m_82549_(d.localDirection(clamp(t.m_128459_("x"),-64,64), clamp(t.m_128459_("y"),-64,64), clamp(t.m_128459_("z"),-64,64))); }
                // Moves along the line from the center toward the player's eye, and a negative
                // amount moves away. If the two points coincide nothing moves, but an undo
                // snapshot is still taken.
                case "move_toward" -> { if (d.transformLocked) return; remember(d); Vec3 h = MC.f_91074_.m_146892_().m_82546_(d.center); if (h.m_82556_()>1.0E-8) d.center = d.center.m_82549_(h.m_82541_().m_82490_(clamp(t.m_128459_("amount"),-64,64))); }
                // The distance defaults to 8 when the tag has no distance key, then is clamped to
                // 1..128. The fallback for the flat direction matches create.
                case "place_in_front" -> { if (d.transformLocked) return; remember(d); double amount = clamp(t.m_128441_("distance")?t.m_128459_("distance"):8,1,128); Vec3 look = MC.f_91074_.m_20154_(), flat = new Vec3(look.f_82479_,0,look.f_82481_); flat = flat.m_82556_()<1.0E-8 ? new Vec3(0,0,1) : flat.m_82541_(); d.center = MC.f_91074_.m_146892_().m_82549_(flat.m_82490_(amount)); d.rx=d.rz=0; d.ry=-MC.f_91074_.m_146908_()+180; }
                // For floor or ceiling, the value copied into rz comes from rz when abs(rx) is
                // over 89 and ry is near 0, and from ry otherwise. Wall mode sets ry from the
                // player and zeroes rz.
                case "orient_surface" -> { if(d.transformLocked) return; String mode=t.m_128461_("mode"); if(!(mode.equals("wall")||mode.equals("floor")||mode.equals("ceiling"))) return; remember(d); double ry=Math.abs(d.rx)>89&&Math.abs(d.ry)<.001?d.rz:d.ry; d.rx = mode.equals("floor")?-90:mode.equals("ceiling")?90:0; if(mode.equals("wall")){d.ry=-MC.f_91074_.m_146908_()+180;d.rz=0;} else {d.ry=0;d.rz=ry;} }
                // Zero or non-finite amounts return before remember(), so they add no undo step.
                case "move_world_y" -> { if (d.transformLocked) return; double amount=clamp(t.m_128459_("amount"),-1024,1024); if(!Double.isFinite(amount)||amount==0) return; remember(d); d.center=d.center.m_82520_(0,amount,0); }
                // When rx is within 0.001 of ±90 and ry is near 0, both the ry and rz deltas are
                // added to rz; otherwise each delta goes to its own field.
                case "rotate_delta" -> { if (d.transformLocked) return; remember(d); double rx=clamp(t.m_128459_("rx"),-180,180), ry=clamp(t.m_128459_("ry"),-180,180), rz=clamp(t.m_128459_("rz"),-180,180); boolean horizontal=Math.abs(Math.abs(d.rx)-90)<.001&&Math.abs(d.ry)<.001; if(horizontal){ d.rx+=rx; d.rz+=ry+rz; } else { d.rx+=rx; d.ry+=ry; d.rz+=rz; } }
                // reset_transform also sets scale back to 1. Neither action changes ry.
                case "upright" -> { if (d.transformLocked) return; remember(d); d.rx = 0; d.rz = 0; }                case "reset_transform" -> { if (d.transformLocked) return; remember(d); d.rx = 0; d.rz = 0; d.scale = 1; }
                case "face_me" -> { if (d.transformLocked) return; remember(d); d.rx = 0; d.rz = 0; d.ry = -MC.f_91074_.m_146908_() + 180; }
                // Undo replaces the whole display with the snapshot, so non-transform changes made
                // after it was taken are rolled back too.
                case "undo_transform" -> { if (d.transformLocked) return; var q=UNDO.get(id); if(q==null||q.isEmpty()) return; Display old=Display.load(q.removeLast()); ClientDisplays.displays.put(id, old); }
                // With aspect lock on and no preset flag, the side that changed more wins and the
                // other follows the current ratio. For example, 16x9 given width 32 and height 9
                // becomes 32x18.
                case "resize" -> { if (d.transformLocked) return; remember(d); double w = clamp(t.m_128459_("width"), 0.1, 512), h = clamp(t.m_128459_("height"), 0.1, 512); if(d.aspectLocked&&!t.m_128471_("preset")){double r=Math.max(.0001,d.width/Math.max(.0001,d.height)); if(Math.abs(w-d.width)>=Math.abs(h-d.height))h=clamp(w/r,.1,512); else w=clamp(h*r,.1,512);} d.width=w; d.height=h; }
                // The factor is clamped to 0.25..4, and each side is clamped to 0.1..512 on its
                // own, so the ratio can drift at those limits.
                case "resize_scale" -> { if (d.transformLocked) return; remember(d); double f=clamp(t.m_128459_("factor"),.25,4); d.width=clamp(d.width*f,.1,512); d.height=clamp(d.height*f,.1,512); }
                // The product is computed as a long so that large widths times heights cannot
                // overflow int before the comparison with the pixel cap.
                case "resolution" -> { int w=DisplayRules.safeBrowserWidth(t.m_128451_("width")), h=DisplayRules.safeBrowserHeight(t.m_128451_("height")); if((long)w*h>DisplayRules.MAX_BROWSER_PIXELS) return; d.browserWidth=w; d.browserHeight=h; ClientDisplays.setLocalResolution(d, w, h); }
                // A new URL clears the saved playback and scroll state, so the new page does not
                // resume at the old page's position.
                case "url" -> { String value = t.m_128461_("url").trim(); if(!DisplayRules.validUrl(value)) return; d.url = value; d.resumeTime = 0; d.resumeMediaSrc = ""; d.resumePlaying = false; d.resumeScrollX = 0; d.resumeScrollY = 0; }
                case "testpage" -> { d.url = "brivania:test"; d.resumeTime = 0; d.resumeMediaSrc = ""; d.resumePlaying = false; d.resumeScrollX = 0; d.resumeScrollY = 0; }
                case "volume" -> d.volume = clamp(t.m_128459_("volume"), 0, 1);
                case "distance_audio" -> d.distanceAudio = t.m_128471_("enabled");
                case "audio_range" -> { d.fullVolumeDistance = clamp(t.m_128459_("full"),0,2048); d.zeroVolumeDistance = clamp(t.m_128459_("zero"),d.fullVolumeDistance+1,4096); }
                // Unknown actions return before the shared revision bump and save.
                default -> { return; }
            }
            // One shared bump and save for every mutating branch that did not return early.
            if (mutate) { ClientDisplays.revision++; saveNow(); }
        } catch (Exception ex) { lastError = "Local action failed (" + action.replaceAll("[^a-z_]", "") + "): " + ex.getClass().getSimpleName(); BrivaNia.LOG.warn("BrivaNia local action failed: {}", action, ex); }
    }
}
