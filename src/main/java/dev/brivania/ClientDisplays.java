/*
 * Keeps the client's copy of the displays sent by the server, runs an offscreen browser session
 * for each powered display that is near enough, and draws those sessions' textures onto world
 * surfaces and into a picture-in-picture rectangle on the HUD. receive replaces the display map
 * from each snapshot and closes views whose display is gone or unpowered. The level render handler
 * then creates, resizes, retunes and closes views on every frame while drawing them. Shared static
 * state (selection, solo audio, the audio-range preview, the PiP id and layout, the interaction
 * hit) is read by both render paths and by the screens, and clear resets it on logout or dimension
 * change. Local resolution, fps and upscale settings come from two property stores and override
 * the display's own values.
 */
package dev.brivania;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import de.keksuccino.rinku.Rinku;

import dev.brivania.core.AudioRangeGuide;
import dev.brivania.core.BrowserRestoreState;
import dev.brivania.core.BrowserSession;
import dev.brivania.core.BrowserSessionFactory;
import dev.brivania.core.ClientQualityStore;
import dev.brivania.core.DiagnosticsReport;
import dev.brivania.core.DisplayRules;
import dev.brivania.core.GpuUpscalePrefs;
import dev.brivania.core.PiPBounds;
import dev.brivania.core.RinkuPaintRate;
import dev.brivania.core.ScreenAccessPolicy;
import dev.brivania.core.SharedMediaStateData;
import dev.brivania.platform.rinku.RinkuBrowserFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import org.joml.Matrix4f;
import org.joml.Quaterniond;
import org.joml.Vector4f;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/** Client-only display cache, Rinku offscreen painting, and world-space rendering. */
@Mod.EventBusSubscriber(modid = "brivania", value = Dist.CLIENT)
public final class ClientDisplays {
    /**
     * displays is a LinkedHashMap, so hit testing and rendering visit displays in snapshot order.
     * views holds the live browser sessions under the same ids, and receive and render drop a view
     * whenever its display is missing, unpowered, sleeping or too far away.
     */
    static final Map<UUID, Display> displays = new LinkedHashMap<>(); static final Map<UUID, View> views = new HashMap<>();
    /**
     * dimension stays empty until the first snapshot, and render draws only while the level's
     * dimension string equals it. revision is incremented on display and local-setting changes so
     * other code can notice them.
     */
    private static String dimension = ""; static long revision = 0; static UUID selectedId;
    /**
     * When set, render forces the volume of every other display to zero.
     */
    static UUID soloAudioId;
    /**
     * Display whose full-volume and silent distances are shown by the HUD panel and the in-world
     * overlay.
     */
    static UUID audioRangePreviewId;
    /**
     * Forces every display's volume to zero in render, on top of solo and per-display muting.
     */
    static boolean muteAllAudio;
    /**
     * When true, drawInteractionPointer also draws a line from just ahead of the camera to the hit
     * point.
     */
    static boolean interactionLaser = true;
    /**
     * pipX starts at Integer.MAX_VALUE and pipWidth at 0, the same values resetPiPLayout restores.
     * They are passed raw to PiPBounds.resolve, which produces the actual rectangle.
     * nextBrowserCreateNanos is the earliest System.nanoTime at which render may create another
     * browser. inverseViewProjection is captured in render for screenRay.
     */
    static UUID pipDisplayId; private static int pipX = Integer.MAX_VALUE, pipY = 48, pipWidth = 0; private static final int PIP_MIN_WIDTH = 110, PIP_MAX_WIDTH = 900, PIP_HANDLE = 12; private static Display.Hit interactionHit; private static Matrix4f inverseViewProjection; private static long nextBrowserCreateNanos; private static final Minecraft MC = Minecraft.m_91087_();
    /**
     * False for a null display, so callers can pass a missing lookup directly.
     */
    static boolean audioRangePreviewing(Display d) {
        return d != null && d.id.equals(audioRangePreviewId);
    }

    /**
     * Toggling the display already previewed turns the preview off, a different display moves it
     * there, and null clears it.
     */
    static void toggleAudioRangePreview(Display d) {
        audioRangePreviewId = audioRangePreviewing(d) ? null : (d == null ? null : d.id);
        revision++;
    }

    /**
     * Counts powered displays and those whose local resolution is at least 1920 wide and 1080
     * high. For example, 2560x1080 counts but 1280x2160 does not. The totals go to
     * DiagnosticsReport.write under the game directory together with the view count and flags. The
     * result is always a status string, and an IOException becomes a failure message instead of
     * propagating.
     */
    static String saveDiagnosticReport() {
        int powered = 0;
        int high = 0;
        for (Display d : displays.values()) {
            if (d.powered)
                powered++;
            if (browserWidth(d) >= 1920 && browserHeight(d) >= 1080)
                high++;
        }
        try {
            String file = DiagnosticsReport.write(FMLPaths.GAMEDIR.get(), "forge", "1.20.1", displays.size(), powered,
                    views.size(), high, Rinku.isInitialized(), audioRangePreviewId != null,
                    ClientOnlyScreens.active());
            return "Saved diagnostic: " + file;
        } catch (IOException error) {
            return "Could not write diagnostic report";
        }
    }
    // Upper bound for the paint rate of a browser that is being presented.
    private static final int MAX_CEF_PRESENTATION_FPS = 120; private static final BrowserSessionFactory<Integer> BROWSERS = new RinkuBrowserFactory(); private static final ClientQualityStore LOCAL_QUALITY = new ClientQualityStore(() -> FMLPaths.CONFIGDIR.get().resolve("brivania-client-quality.properties")); private static final GpuUpscalePrefs UPSCALING = new GpuUpscalePrefs(() -> FMLPaths.CONFIGDIR.get().resolve("brivania-upscale.properties"));
    /**
     * Width, height and fps are looked up in the local quality store by display id, with the
     * display's own values passed as defaults. browserFps then clamps the result through
     * RinkuPaintRate and returns its default for a null display. upscaleMode is 0 for null, and
     * cycling bumps revision.
     */
    static int browserWidth(Display d){ return LOCAL_QUALITY.width(d.id,d.browserWidth); } static int browserHeight(Display d){ return LOCAL_QUALITY.height(d.id,d.browserHeight); } static int browserFps(Display d){ return d==null ? RinkuPaintRate.DEFAULT_FPS : RinkuPaintRate.clamp(LOCAL_QUALITY.fps(d.id,d.fpsLimit)); } static int upscaleMode(Display d){ return d==null?0:UPSCALING.get(d.id); } static String upscaleModeLabel(Display d){ return GpuUpscalePrefs.label(upscaleMode(d)); } static void cycleUpscaleMode(Display d){ if(d!=null){ UPSCALING.cycle(d.id); revision++; } }
    /**
     * The store's returned Quality, not the requested size, is applied, so a live view is resized
     * immediately to what was actually stored. The current fps is passed along so the entry keeps
     * it.
     */
    static void setLocalResolution(Display d,int width,int height){ if(d==null)return; ClientQualityStore.Quality q=LOCAL_QUALITY.setResolution(d.id,width,height,browserFps(d)); View v=views.get(d.id); if(v!=null){v.w=q.width();v.h=q.height();v.browser.resize(v.w,v.h);} revision++; }
    /**
     * Setting appliedFps to -1 makes render resend the fps limit on the next frame, because no
     * target rate is ever -1.
     */
    static void setLocalFps(Display d,int fps){ if(d==null)return; LOCAL_QUALITY.setFps(d.id,fps,browserWidth(d),browserHeight(d)); View v=views.get(d.id); if(v!=null)v.appliedFps=-1; revision++; }
    /**
     * performance is 1280x720 at 30 fps, cinema is 3840x2160 at 30 fps, and any other name gives
     * 1920x1080 at 60 fps. Resolution is set first so setLocalFps stores the new size alongside
     * the fps.
     */
    static void setLocalProfile(Display d,String profile){ if(d==null)return; switch(profile){case"performance"->{setLocalResolution(d,1280,720);setLocalFps(d,30);}case"cinema"->{setLocalResolution(d,3840,2160);setLocalFps(d,30);}default->{setLocalResolution(d,1920,1080);setLocalFps(d,60);}} }
    /**
     * Passes a null player UUID when no player exists and leaves the decision to
     * ScreenAccessPolicy.
     */
    static boolean canControl(Display d) { return d != null && ScreenAccessPolicy.canControl(MC.f_91074_ == null ? null : MC.f_91074_.m_20148_(), d.ownerUuid); }
    /** Ray from the camera through the given point of the Minecraft viewport. */
    static Vec3 screenRay(double x,double y,int width,int height){ if(inverseViewProjection==null) return MC.f_91074_.m_20154_(); Vector4f v=new Vector4f((float)(2.0*x/width-1.0),(float)(1.0-2.0*y/height),0f,1f).mul(inverseViewProjection); return new Vec3(v.x/v.w,v.y/v.w,v.z/v.w).m_82541_(); }

    /**
     * A snapshot from another dimension first runs clear, which closes every view. The display map
     * is then replaced wholesale from the decoded store.
     */
    public static void receive(BrivaNia.Snapshot message) {
        if (!dimension.equals(message.dimension())) clear();
        dimension = message.dimension(); DisplayStore store = DisplayStore.load(message.data());
        displays.clear(); displays.putAll(store.displays); revision++;
        // A view survives only if its display is still present and powered. Other views have their
        // browser closed inside removeIf before the entry is dropped, so no session outlives its
        // map entry.
        views.entrySet().removeIf(entry -> { Display d = displays.get(entry.getKey()); if (d != null && d.powered) return false; entry.getValue().browser.close(); return true; });
        // Ids that point at displays no longer in the snapshot are reset so later lookups do not
        // find stale targets.
        if (selectedId != null && !displays.containsKey(selectedId)) selectedId = null;
        if (soloAudioId != null && !displays.containsKey(soloAudioId)) soloAudioId = null;
        if (audioRangePreviewId != null && !displays.containsKey(audioRangePreviewId)) audioRangePreviewId = null;
        if (pipDisplayId != null && !displays.containsKey(pipDisplayId)) pipDisplayId = null;
    }
    /**
     * Closes every browser session and resets all ids and the creation throttle, so the first
     * display after a reconnect gets a browser without waiting. It also clears ClientAudience.
     */
    static void clear(){ views.values().forEach(v->v.browser.close()); views.clear(); displays.clear(); dimension=""; selectedId=null; soloAudioId=null; audioRangePreviewId=null; pipDisplayId=null; interactionHit=null; nextBrowserCreateNanos=0L; ClientAudience.clear(); revision++; }
    @SubscribeEvent public static void login(ClientPlayerNetworkEvent.LoggingIn e) { ClientOnlyScreens.connect(); }
    /**
     * ClientOnlyScreens is disconnected before clear tears down the views and display state.
     */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut e) { ClientOnlyScreens.disconnect(); clear(); }
    /**
     * Runs ClientOnlyScreens.tick once per client tick, in the END phase only.
     */
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent e) { if (e.phase == TickEvent.Phase.END) ClientOnlyScreens.tick(); }

    /**
     * Acts only on the initial press, with no screen open and a player present. F7 opens the
     * remote control screen. F8 opens the PiP interaction screen while a PiP is active, otherwise
     * the world interaction screen.
     */
    @SubscribeEvent public static void key(InputEvent.Key e) {
        if (e.getAction() != GLFW.GLFW_PRESS || MC.f_91080_ != null || MC.f_91074_ == null) return;
        if (e.getKey() == GLFW.GLFW_KEY_F7) MC.m_91152_(new RemoteControlScreen());
        else if (e.getKey() == GLFW.GLFW_KEY_F8) MC.m_91152_(pipDisplayId != null ? new PiPInteractionScreen() : new InteractionScreen());
    }
    /**
     * Casts from the camera position against every powered display that is neither hidden nor the
     * PiP source, up to 2048 blocks, and keeps the nearest hit. Because the comparison is strict,
     * a tie keeps the display that comes first in map order. Returns null when nothing is hit.
     */
    static Display.Hit hit(Vec3 ray) {
        if (MC.f_91074_ == null) return null;
        Display.Hit best = null; Vec3 origin = MC.f_91063_.m_109153_().m_90583_();
        for (Display d : displays.values()) {
            if (!d.powered || d.hidden || isPiP(d)) continue;
            Display.Hit h = d.hit(origin, ray, 2048.0); if (h != null && (best == null || h.distance() < best.distance())) best = h;
        }
        return best;
    }
    /**
     * Uses MC.f_91074_.m_20154_() as the ray direction and returns only the display of the nearest
     * hit.
     */
    static Display lookedAt() { if (MC.f_91074_ == null) return null; Display.Hit hit=hit(MC.f_91074_.m_20154_()); return hit==null?null:hit.display(); }
    static void select(Display d) { selectedId = d == null ? null : d.id; }
    /**
     * Returns null both when nothing is selected and when the selected id has left the map.
     */
    static Display selected() { return selectedId == null ? null : displays.get(selectedId); }
    /* Hit point where the interaction pointer is drawn on a display. */
    static void setInteractionHit(Display.Hit hit){ interactionHit=hit; } static void clearInteractionHit(){ interactionHit=null; }
    /**
     * True if either hand holds the remote item. The HUD status line and the world selection
     * border appear only then.
     */
    private static boolean holdingRemote() { if (MC.f_91074_ == null) return false; ItemStack main = MC.f_91074_.m_21205_(), off = MC.f_91074_.m_21206_(); return main.m_150930_(BrivaNia.REMOTE.get()) || off.m_150930_(BrivaNia.REMOTE.get()); }
    static boolean isPiP(Display d) { return d != null && d.id.equals(pipDisplayId); }
    /**
     * Toggling the current PiP display closes it, while any other display replaces it. A negative
     * stored x is reset to Integer.MAX_VALUE before the window opens.
     */
    static void togglePiP(Display d) { if (isPiP(d)) { pipDisplayId = null; return; } pipDisplayId = d == null ? null : d.id; if (pipDisplayId != null && pipX < 0) { pipX = Integer.MAX_VALUE; } }
    static void closePiP() { pipDisplayId = null; } static void resetPiPLayout() { pipX = Integer.MAX_VALUE; pipY = 48; pipWidth = 0; }
    /**
     * Opens the layout editor only while a PiP display is chosen.
     */
    static void openPiPEditor() { if (pipDisplayId != null) MC.m_91152_(new PiPLayoutScreen()); }
    static int pipX() { return pipX; } static int pipY() { return pipY; } static int pipWidth() { return pipWidth; } static int pipResizeHandle() { return PIP_HANDLE; }
    /**
     * Prefers the live view's size, then the local quality size, then 16:9. Math.max(1, h) guards
     * against division by zero. For example, a 1280x720 view gives about 1.778.
     */
    private static double pipAspect(){ Display d=pipDisplayId==null?null:displays.get(pipDisplayId); View v=d==null?null:views.get(pipDisplayId); if(v!=null) return (double)v.w/Math.max(1,v.h); return d==null?16.0/9.0:(double)browserWidth(d)/Math.max(1,browserHeight(d)); }
    /**
     * Keeps the current resolved width r[2] and stores the position PiPBounds.resolve returns for
     * the requested x and y, not the raw input.
     */
    static void setPiPPosition(int x,int y,int sw,int sh){ int[] r=pipRect(sw,sh); int[] moved=PiPBounds.resolve(sw,sh,pipAspect(),r[2],x,y,0); pipX=moved[0]; pipY=moved[1]; }
    /**
     * Clamps the width to 110..900, so 50 becomes 110 and 1200 becomes 900. It then re-resolves
     * the rectangle and stores its position so the position stays consistent with the new width.
     */
    static void setPiPWidth(int width,int sw,int sh){ pipWidth=Math.max(PIP_MIN_WIDTH,Math.min(PIP_MAX_WIDTH,width)); int[] r=pipRect(sw,sh); pipX=r[0]; pipY=r[1]; }
    /**
     * Returns {x, y, width, height}, which renderPiP unpacks in that order.
     */
    static int[] pipRect(int sw,int sh){ return PiPBounds.resolve(sw,sh,pipAspect(),pipWidth,pipX,pipY,0); }
    /**
     * Load is pixels times fps divided by 30. For example, 1280x720 at 30 fps is 921,600 (LOW),
     * 1920x1080 at 60 fps is 4,147,200 (MEDIUM), and 3840x2160 at 30 fps is 8,294,400 (HEAVY).
     * 9,000,000 and above is EXTREME.
     */
    static String performanceLabel(Display d){ long px=(long)Math.max(1,browserWidth(d))*Math.max(1,browserHeight(d)); double load=px*(Math.max(1,browserFps(d))/30.0); if(load<1_500_000) return "LOW"; if(load<4_500_000) return "MEDIUM"; if(load<9_000_000) return "HEAVY"; return "EXTREME"; }
    /**
     * The PiP and the audio panel are drawn only when no screen is open. The status line further
     * requires the remote in hand and a selected display.
     */
    @SubscribeEvent public static void hud(RenderGuiOverlayEvent.Post e) {
        if (MC.f_91074_ == null) return; if (MC.f_91080_ == null) renderPiP(e.getGuiGraphics(), e.getWindow().m_85445_(), e.getWindow().m_85446_(), false);
        if(MC.f_91080_==null&&audioRangePreviewId != null)drawAudioRangeGuide(e.getGuiGraphics());
        if (MC.f_91080_ != null || !holdingRemote()) return; Display d = selected(); if (d == null) return;
        double distance = MC.f_91063_.m_109153_().m_90583_().m_82554_(d.center);
        String state = d.powered ? "ON" : "OFF", lock = d.transformLocked ? " | LOCKED" : "", fav = d.favorite ? " | \u2605" : "", hidden = d.hidden ? " | HIDDEN" : "", muted = d.muted ? " | MUTED" : "", solo = soloAudioId != null && soloAudioId.equals(d.id) ? " | SOLO" : "";
        String curve = d.curved() ? " | CURVE " + Math.round(d.curveDegrees) + "\u00b0" : "";
        // Shows the fps last sent to the live view, which is positive once render has applied it.
        // Otherwise it falls back to the configured rate, since appliedFps is -1 until then.
        View view=views.get(d.id); int cefFps=view!=null&&view.appliedFps>0?view.appliedFps:browserFps(d);
        // fmt prints whole world sizes without decimals, so a 4x2.5 display reads "4x2.50".
        String line = d.name + " | " + fmt(d.width) + "x" + fmt(d.height) + " | " + browserWidth(d) + "x" + browserHeight(d) + " | BROWSER " + cefFps + "fps | " + performanceLabel(d) + " | " + Math.round(distance) + "m | " + state + curve + lock + fav + hidden + muted + solo;
        int x = 8, y = e.getWindow().m_85446_() - 38;
        GuiGraphics guiGraphics=e.getGuiGraphics();
        // The background is padded 3 pixels left and above and 4 pixels right and below the text,
        // which is 9 pixels high.
        guiGraphics.m_280509_(x - 3, y - 3, x + MC.f_91062_.m_92895_(line) + 4, y + 9 + 4, 0xA0101218);
        e.getGuiGraphics().m_280056_(MC.f_91062_, line, x, y, 0xD8F6FF, false);
    }
    /**
     * Draws only for displays with distanceAudio. The 174x47 panel sits 8 pixels from the right
     * edge but never left of x=6.
     */
    private static void drawAudioRangeGuide(GuiGraphics g){
        Display d=audioRangePreviewId==null?null:displays.get(audioRangePreviewId);
        if(d==null||!d.distanceAudio) return;
        int w=174,h=47,x=Math.max(6,MC.m_91268_().m_85445_()-w-8),y=32;
        // Names longer than 18 characters become their first 15 characters plus "...", which is 18
        // characters in total.
        String name=d.name.length()>18?d.name.substring(0,15)+"...":d.name;
        g.m_280509_(x,y,x+w,y+h,0xD8111820);
        g.m_280509_(x,y,x+w,y+1,0xFF72DACC);
        g.m_280056_(MC.f_91062_,"AUDIO  "+name,x+7,y+5,0xFFF2F6FA,false);
        g.m_280509_(x+8,y+20,x+13,y+25,0xFF39F198);
        g.m_280056_(MC.f_91062_,"Full  "+AudioRangeGuide.blocks(d.fullVolumeDistance)+" blocks",x+20,y+18,0xFFEEF4F6,false);
        g.m_280509_(x+8,y+34,x+13,y+39,0xFFFFAB43);
        g.m_280056_(MC.f_91062_,"Silent "+AudioRangeGuide.blocks(d.zeroVolumeDistance)+" blocks",x+20,y+32,0xFFEEF4F6,false);
    }
    /**
     * Draws nothing unless the PiP display exists, is powered and has a view whose texture id is
     * nonzero. In editing mode a 1-pixel outline is drawn just outside the rectangle.
     */
    static void renderPiP(GuiGraphics g, int sw, int sh, boolean editing) {
        if (pipDisplayId == null) return; Display d = displays.get(pipDisplayId); View v = d == null ? null : views.get(pipDisplayId); if (d == null || v == null || !d.powered) return;
        int textureId = v.browser.texture(); if (textureId == 0) return;
        int[] r = pipRect(sw, sh); int x = r[0], y = r[1], w = r[2], h = r[3];
        if (editing) { g.m_280509_(x - 1, y - 1, x + w + 1, y, 0xFF43D7C7); g.m_280509_(x - 1, y + h, x + w + 1, y + h + 1, 0xFF43D7C7); g.m_280509_(x - 1, y, x, y + h, 0xFF43D7C7); g.m_280509_(x + w, y, x + w + 1, y + h, 0xFF43D7C7); }
        // The shader, texture unit 0, color, depth mask and depth, blend and cull flags are
        // captured so the finally block can restore them even if drawing throws.
        ShaderInstance shader = RenderSystem.getShader(); int previous = RenderSystem.getShaderTexture(0); float[] previousColor = RenderSystem.getShaderColor().clone(); boolean previousDepthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK); boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST), blend = GL11.glIsEnabled(GL11.GL_BLEND), cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        try {
            // With depth testing and depth writes off, the quad lands over the HUD whatever depth
            // the world left. The upscale shader is chosen from the view's size and the display's
            // mode.
            RenderSystem.disableDepthTest(); RenderSystem.depthMask(false); RenderSystem.disableCull(); RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); GpuUpscaleShader.select(v.w,v.h,upscaleMode(d)); RenderSystem.setShaderTexture(0, textureId); RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
            Matrix4f matrix = g.m_280168_().m_85850_().m_252922_(); BufferBuilder buf = Tesselator.m_85913_().m_85915_(); buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
            // Texture coordinates run (0,0) at the top left to (1,1) at the bottom right, matching
            // the world surface, where v is 1 at the bottom edge.
            vertex2d(buf, matrix, x, y, 0F, 0F); vertex2d(buf, matrix, x + w, y, 1F, 0F); vertex2d(buf, matrix, x + w, y + h, 1F, 1F); vertex2d(buf, matrix, x, y + h, 0F, 1F);
            BufferUploader.m_231202_(buf.m_231175_());
            // The resize handle is drawn after the quad so it sits on top, in a PIP_HANDLE-sized
            // square at the bottom-right corner.
            if (editing) { g.m_280509_(x + w - PIP_HANDLE, y + h - PIP_HANDLE, x + w, y + h, 0xEE43D7C7); g.m_280509_(x + w - PIP_HANDLE + 3, y + h - PIP_HANDLE + 3, x + w, y + h, 0xFFFFFFFF); }
        } finally { RenderSystem.setShaderTexture(0, previous); if (shader != null) RenderSystem.setShader(() -> shader); RenderSystem.setShaderColor(previousColor[0], previousColor[1], previousColor[2], previousColor[3]); RenderSystem.depthMask(previousDepthMask); if (depth) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest(); if (cull) RenderSystem.enableCull(); else RenderSystem.disableCull(); if (blend) RenderSystem.enableBlend(); else RenderSystem.disableBlend(); }
    }
    private static void vertex2d(BufferBuilder b, Matrix4f m, int x, int y, float u, float v) { b.m_252986_(m, x, y, 0F).m_7421_(u, v).m_5752_(); }

    /**
     * Runs only at the AFTER_TRANSLUCENT_BLOCKS stage, in the snapshot's dimension, once Rinku is
     * initialized. For each display per frame it culls by distance, tests bounds against the
     * frustum, checks sleep, updates the session's size, URL, commands, paint rate and volume, and
     * then draws.
     */
    @SubscribeEvent public static void render(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || MC.f_91073_ == null || !MC.f_91073_.m_46472_().m_135782_().toString().equals(dimension)) return;
        if (!Rinku.isInitialized()) return;
        Vec3 camera = e.getCamera().m_90583_();
        // Inverse of projection times pose, kept for screenRay. Vertices are drawn relative to the
        // camera, so this space has the camera at its origin.
        inverseViewProjection = new Matrix4f(e.getProjectionMatrix()).mul(e.getPoseStack().m_85850_().m_252922_()).invert();
        boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE), blend = GL11.glIsEnabled(GL11.GL_BLEND), depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST), mask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        ShaderInstance sharedShader = RenderSystem.getShader(); int sharedTexture = RenderSystem.getShaderTexture(0); float[] sharedColor = RenderSystem.getShaderColor().clone();
        try {
            // Depth testing and writes are on so screens occlude and are occluded by the world.
            // Blend is off because the surfaces are opaque.
            RenderSystem.enableDepthTest(); RenderSystem.depthMask(true); RenderSystem.disableCull(); RenderSystem.disableBlend(); RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
            for (Display d : displays.values()) {
                // Displays beyond 2048 blocks plus half their diagonal are skipped, and their views
                // closed as those of unpowered and sleeping displays are, so they are created again
                // on coming back. For example, width 4 and height 3 at scale 1 give a radius of
                // 2.5. The PiP source is never skipped.
                double distance = camera.m_82554_(d.center); boolean pipSource = isPiP(d); double radius = Math.hypot(d.width * d.scale, d.height * d.scale) / 2.0; if (!pipSource && distance > 2048.0 + radius) { View far = views.remove(d.id); if (far != null) far.browser.close(); continue; }
                // Samples the four corners plus the top and bottom midpoints at u=0.5, so a curved
                // screen's bulge falls inside the box. The box is grown by 0.12 on every side
                // before the frustum test. front is computed only for visible displays.
                Quaterniond rotation = d.rotation(); double halfH = d.height*d.scale/2.0; Vec3 a=d.surface(rotation,0,-halfH,0), b=d.surface(rotation,1,-halfH,0), c=d.surface(rotation,1,halfH,0), f=d.surface(rotation,0,halfH,0), midBottom=d.surface(rotation,.5,-halfH,0), midTop=d.surface(rotation,.5,halfH,0); double minX=Math.min(Math.min(Math.min(a.f_82479_,b.f_82479_),Math.min(c.f_82479_,f.f_82479_)),Math.min(midBottom.f_82479_,midTop.f_82479_)), minY=Math.min(Math.min(Math.min(a.f_82480_,b.f_82480_),Math.min(c.f_82480_,f.f_82480_)),Math.min(midBottom.f_82480_,midTop.f_82480_)), minZ=Math.min(Math.min(Math.min(a.f_82481_,b.f_82481_),Math.min(c.f_82481_,f.f_82481_)),Math.min(midBottom.f_82481_,midTop.f_82481_)); double maxX=Math.max(Math.max(Math.max(a.f_82479_,b.f_82479_),Math.max(c.f_82479_,f.f_82479_)),Math.max(midBottom.f_82479_,midTop.f_82479_)), maxY=Math.max(Math.max(Math.max(a.f_82480_,b.f_82480_),Math.max(c.f_82480_,f.f_82480_)),Math.max(midBottom.f_82480_,midTop.f_82480_)), maxZ=Math.max(Math.max(Math.max(a.f_82481_,b.f_82481_),Math.max(c.f_82481_,f.f_82481_)),Math.max(midBottom.f_82481_,midTop.f_82481_)); AABB bounds=new AABB(minX,minY,minZ,maxX,maxY,maxZ).m_82400_(0.12); boolean visible=e.getFrustum().m_113029_(bounds); boolean front=visible&&d.isFront(camera,rotation);
                // A sleepDistance of 0 or less disables sleeping, and the PiP source never sleeps.
                // For example, a sleepDistance of 64 with the camera 70 blocks away closes the
                // view.
                View v = views.get(d.id); boolean sleeping = !pipSource && d.sleepDistance > 0 && distance > d.sleepDistance;
                if (d.powered && !sleeping) {
                    // A changed browserGeneration discards the old session. The creation step
                    // below may rebuild it on this same frame if the throttle allows.
                    if (v != null && v.generation != d.browserGeneration) { v.browser.close(); views.remove(d.id); v = null; }
                    // Browser construction is throttled; existing sessions are never delayed.
                    long createNow=System.nanoTime();
                    // At most 12 views, and at most one new view every 250 ms. Five displays
                    // coming into range get browsers at 0, 250, 500, 750 and 1000 ms. Until then
                    // they get texture 0 and draw as solid panels.
                    if (v == null && views.size() < 12 && createNow >= nextBrowserCreateNanos) {
                        // Generation and command sequence are copied from the display so a fresh
                        // session does not replay the command that is already current.
                        v = new View(); v.w = browserWidth(d); v.h = browserHeight(d); v.url=d.url; v.generation=d.browserGeneration; v.lastCommandSeq=d.browserCommandSeq;
                        // The 5 s viewport and 8 s media grace deadlines let onBrowserState ignore
                        // early near-zero scroll and time reports while the restore is still being
                        // applied.
                        v.browser=BROWSERS.create(d.id,resolveUrl(d.url),v.w,v.h,d.url,d.resumeTime,d.resumePlaying); v.browser.setResumeViewport(d.resumeScrollX,d.resumeScrollY); v.restoreViewportGraceUntilNanos=System.nanoTime()+5_000_000_000L; v.restoreMediaGraceUntilNanos=System.nanoTime()+8_000_000_000L; views.put(d.id, v);
                        // Saved media state is pushed only when there is something to resume: a
                        // time above 0.05 s, playing set, or a non-blank source.
                        if(d.resumeTime>0.05||d.resumePlaying||d.resumeMediaSrc!=null&&!d.resumeMediaSrc.isBlank()) v.browser.applySharedMediaState(d.resumeMediaSrc,d.resumeTime,d.resumePlaying); nextBrowserCreateNanos=createNow+250_000_000L; BrivaNia.LOG.info("BrivaNia browser created {} ({})",d.name,d.id);
                    }
                    if (v != null) {
                        // Sizes pass through DisplayRules every frame, and the browser is resized
                        // only when the clamped size changes, which can include the first frame
                        // after creation.
                        int w=DisplayRules.safeBrowserWidth(browserWidth(d)), h=DisplayRules.safeBrowserHeight(browserHeight(d));
                        if (v.w != w || v.h != h) { v.w = w; v.h = h; v.browser.resize(w, h); }
                        // The resume state is set before loading, so the new page receives the
                        // display's time and playing flag.
                        if (!v.url.equals(d.url)) {
                            v.url = d.url; v.browser.setResumeState(d.url,d.resumeTime,d.resumePlaying); v.browser.loadURL(resolveUrl(d.url));
                        }
                        // Commands are triggered by a change in sequence number. An unknown
                        // command string is consumed without action.
                        if (v.lastCommandSeq != d.browserCommandSeq) {
                            v.lastCommandSeq = d.browserCommandSeq;
                            switch (d.browserCommand) { case "browser_back" -> v.browser.goBack(); case "browser_forward" -> v.browser.goForward(); case "browser_reload" -> v.browser.reload(); case "browser_force_reload" -> v.browser.hardReload(); }
                        }
                        // Hidden, offscreen or back-facing surfaces are not presented and paint at a minimal rate.
                        boolean shouldPresent=pipSource||(!d.hidden&&visible&&front);
                        // The presentation flag is sent only when it changes. It starts true in
                        // View, so a session created offscreen is switched off on its first frame.
                        if(v.presentationActive!=shouldPresent){ v.browser.setPresentationActive(shouldPresent); v.presentationActive=shouldPresent; }
                        // A presented view paints at min(120, fps) and any other view at min(2,
                        // fps). For example, 60 fps becomes 2 while the view is hidden, and a 1
                        // fps setting stays 1.
                        int targetFps = shouldPresent ? Math.min(MAX_CEF_PRESENTATION_FPS, browserFps(d)) : Math.min(2, browserFps(d));
                        if (v.appliedFps != targetFps) { v.browser.setFpsLimit(targetFps); v.appliedFps = targetFps; }
                        // The PiP source uses its own volume clamped to 0..1, or 0 if muted,
                        // regardless of distance, while world displays use
                        // effectiveVolume(camera). Mute-all and solo then override. The volume is
                        // resent on first use (NaN is not finite), on a change of more than 0.002,
                        // or every 2 s. So 0.500 to 0.501 waits for the periodic refresh.
                        double volume=pipSource?(d.muted?0.0:Math.max(0.0,Math.min(1.0,d.volume))):d.effectiveVolume(camera); if(muteAllAudio||(soloAudioId!=null&&!soloAudioId.equals(d.id))) volume=0.0; long audioNow=System.nanoTime(); if(!Double.isFinite(v.appliedVolume)||Math.abs(v.appliedVolume-volume)>.002||audioNow-v.lastAudioRefreshNanos>=2_000_000_000L){ v.browser.setMasterVolume(volume); v.appliedVolume=volume; v.lastAudioRefreshNanos=audioNow; }
                    }
                } else if (v != null) { v.browser.close(); views.remove(d.id); v = null; }
                // The session update above runs even for the PiP source and offscreen displays,
                // but they skip world drawing. Hidden displays draw only the selection border, and
                // only while the remote is held and they are selected. A powered display without a
                // view draws with texture 0, which means as a solid panel.
                if (pipSource || !visible) continue; Matrix4f matrix=e.getPoseStack().m_85850_().m_252922_(); BufferBuilder buf=Tesselator.m_85913_().m_85915_(); if(d.hidden){ if(holdingRemote()&&d.id.equals(selectedId))drawSelectionBorder(buf,matrix,camera,d,rotation); continue; } int t=0; if(d.powered&&v!=null) t=v.browser.texture(); drawDisplaySurface(buf,matrix,camera,d,rotation,t); if(holdingRemote()&&d.id.equals(selectedId)) drawSelectionBorder(buf,matrix,camera,d,rotation);
            }
            Display preview=audioRangePreviewId==null?null:displays.get(audioRangePreviewId);
            // The in-world range overlay is drawn after all surfaces and only for distance-audio
            // displays.
            if(preview!=null&&preview.distanceAudio)AudioRangeOverlay.draw(e.getPoseStack().m_85850_().m_252922_(),camera,preview);
            // The pointer is drawn last. drawInteractionPointer disables depth testing itself so
            // the marker shows on top.
            if(interactionHit!=null){ Display d=interactionHit.display(); drawInteractionPointer(e.getPoseStack().m_85850_().m_252922_(),camera,d,interactionHit.u(),interactionHit.v()); }
        } catch (RuntimeException ex) { BrivaNia.LOG.warn("BrivaNia world screen render failed: {}", ex.getClass().getSimpleName()); } finally { RenderSystem.setShaderTexture(0, sharedTexture); if (sharedShader != null) RenderSystem.setShader(() -> sharedShader); RenderSystem.setShaderColor(sharedColor[0], sharedColor[1], sharedColor[2], sharedColor[3]); RenderSystem.depthMask(mask); if (cull) RenderSystem.enableCull(); else RenderSystem.disableCull(); if (blend) RenderSystem.enableBlend(); else RenderSystem.disableBlend(); if (depth) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest(); }
    }
    /**
     * Tests the segment's mid-height point. The camera counts as in front when (camera minus
     * point) dotted with the surface normal is at least 0, so an edge-on view counts as front.
     */
    private static boolean segmentFront(Display d,Quaterniond rotation,Vec3 camera,double u){ Vec3 point=d.surface(rotation,u,0,0); Vec3 normal=d.surfaceNormal(rotation,u); return camera.m_82546_(point).m_82526_(normal)>=0; }
    /** Draws the browser texture on front-facing segments and a solid color on the rest, relative to the camera. */
    private static void drawDisplaySurface(BufferBuilder buf,Matrix4f matrix,Vec3 camera,Display d,Quaterniond rotation,int textureId){
        // Works in two passes over curveSegments() slices, with every vertex relative to the
        // camera. The first pass textures the front-facing slices when a texture exists. The
        // second fills the rest with solid color: back slices in lighter gray (82,86,94) and front
        // slices without a texture in dark gray (26,29,34). A pass that added no quad still ends
        // its buffer, without uploading it.
        double hh=d.height*d.scale/2.0; int segments=d.curveSegments();
        // Texture v is 1 on the bottom edge (-hh) and 0 on the top edge (hh), matching the PiP
        // quad's orientation.
        if(textureId!=0){ GpuUpscaleShader.select(browserWidth(d),browserHeight(d),upscaleMode(d)); RenderSystem.setShaderTexture(0,textureId); buf.m_166779_(VertexFormat.Mode.QUADS,DefaultVertexFormat.f_85817_); boolean any=false; for(int i=0;i<segments;i++){ float u0=(float)i/segments,u1=(float)(i+1)/segments,mid=(u0+u1)*0.5f; if(!segmentFront(d,rotation,camera,mid)) continue; vertex(buf,matrix,d.surface(rotation,u0,-hh,0).m_82546_(camera),u0,1); vertex(buf,matrix,d.surface(rotation,u1,-hh,0).m_82546_(camera),u1,1); vertex(buf,matrix,d.surface(rotation,u1,hh,0).m_82546_(camera),u1,0); vertex(buf,matrix,d.surface(rotation,u0,hh,0).m_82546_(camera),u0,0); any=true; } if(any) BufferUploader.m_231202_(buf.m_231175_()); else buf.m_231175_(); }
        RenderSystem.setShader(GameRenderer::m_172811_); buf.m_166779_(VertexFormat.Mode.QUADS,DefaultVertexFormat.f_85815_); boolean any=false; for(int i=0;i<segments;i++){ double u0=(double)i/segments,u1=(double)(i+1)/segments,mid=(u0+u1)*0.5; boolean frontSegment=segmentFront(d,rotation,camera,mid); if(frontSegment&&textureId!=0) continue; int r=frontSegment?26:82,g=frontSegment?29:86,b=frontSegment?34:94; solidVertex(buf,matrix,d.surface(rotation,u0,-hh,0).m_82546_(camera),r,g,b); solidVertex(buf,matrix,d.surface(rotation,u1,-hh,0).m_82546_(camera),r,g,b); solidVertex(buf,matrix,d.surface(rotation,u1,hh,0).m_82546_(camera),r,g,b); solidVertex(buf,matrix,d.surface(rotation,u0,hh,0).m_82546_(camera),r,g,b); any=true; } if(any) BufferUploader.m_231202_(buf.m_231175_()); else buf.m_231175_();
    }
    /**
     * v counts from the top, so y=(0.5-v)*height*scale puts v=0 at the top edge. z=0.035 lifts the
     * marker above the surface and the selection border. Size is clamped to 0.04..0.18. For a 4x3
     * display at scale 1, 3*0.008=0.024 gives 0.04, and du=0.04/4=0.01 in u. The edge u values are
     * clamped to 0..1.
     */
    private static void drawInteractionPointer(Matrix4f matrix,Vec3 camera,Display d,double u,double v){
        Quaterniond rotation=d.rotation(); double y=(0.5-v)*d.height*d.scale, z=0.035,size=Math.max(.04,Math.min(.18,Math.min(d.width,d.height)*d.scale*0.008)),du=size/Math.max(0.1,d.width*d.scale); Vec3 hit=d.surface(rotation,u,y,z); BufferBuilder buf=Tesselator.m_85913_().m_85915_(); RenderSystem.disableDepthTest(); RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.setShader(GameRenderer::m_172811_); buf.m_166779_(VertexFormat.Mode.QUADS,DefaultVertexFormat.f_85815_);
        Vec3 p1=d.surface(rotation,Math.max(0,u-du),y-size,z).m_82546_(camera),p2=d.surface(rotation,Math.min(1,u+du),y-size,z).m_82546_(camera),p3=d.surface(rotation,Math.min(1,u+du),y+size,z).m_82546_(camera),p4=d.surface(rotation,Math.max(0,u-du),y+size,z).m_82546_(camera);
        pointerVertex(buf,matrix,p1,55,225,255,245); pointerVertex(buf,matrix,p2,55,225,255,245); pointerVertex(buf,matrix,p3,55,225,255,245); pointerVertex(buf,matrix,p4,55,225,255,245); BufferUploader.m_231202_(buf.m_231175_());
        // The line runs from 0.2 along MC.f_91074_.m_20154_() ahead of the camera to the hit
        // point, fading from alpha 110 to 210.
        if(interactionLaser){ RenderSystem.setShader(GameRenderer::m_172757_); buf.m_166779_(VertexFormat.Mode.LINES,DefaultVertexFormat.f_166851_); Vec3 start=MC.f_91063_.m_109153_().m_90583_().m_82549_(MC.f_91074_.m_20154_().m_82490_(0.2)); Vec3 s=start.m_82546_(camera),h=hit.m_82546_(camera); lineVertex(buf,matrix,s,60,220,255,110); lineVertex(buf,matrix,h,60,220,255,210); BufferUploader.m_231202_(buf.m_231175_()); }
        // Leaves depth testing on and blend off, the state render set up for surfaces.
        RenderSystem.enableDepthTest(); RenderSystem.disableBlend();
    }
    /**
     * Line vertices carry a fixed (0,1,0) normal because the line format includes a normal
     * element.
     */
    private static void lineVertex(BufferBuilder b,Matrix4f m,Vec3 v,int r,int g,int bl,int a){ b.m_252986_(m,(float)v.f_82479_,(float)v.f_82480_,(float)v.f_82481_).m_6122_(r,g,bl,a).m_5601_(0f,1f,0f).m_5752_(); }
    private static void pointerVertex(BufferBuilder b,Matrix4f m,Vec3 v,int r,int g,int bl,int a){ b.m_252986_(m,(float)v.f_82479_,(float)v.f_82480_,(float)v.f_82481_).m_6122_(r,g,bl,a).m_5752_(); }
    /**
     * Top and bottom bands follow every segment so the border bends with a curved screen. Side
     * strips cover only u 0..du and 1-du..1. For a 4x3 display at scale 1, 3*0.006=0.018 gives
     * pad=0.035 and du=0.00875. z=0.025 sits below the pointer's 0.035.
     */
    private static void drawSelectionBorder(BufferBuilder buf,Matrix4f matrix,Vec3 camera,Display d,Quaterniond rotation){ double hh=d.height*d.scale/2,pad=Math.max(.035,Math.min(.16,Math.min(d.width,d.height)*d.scale*0.006)),z=0.025,du=Math.min(.05,pad/Math.max(.1,d.width*d.scale)); RenderSystem.setShader(GameRenderer::m_172811_); buf.m_166779_(VertexFormat.Mode.QUADS,DefaultVertexFormat.f_85815_); int segments=d.curveSegments(); for(int i=0;i<segments;i++){ double u0=(double)i/segments,u1=(double)(i+1)/segments; selectionSurfaceQuad(buf,matrix,camera,d,rotation,u0,u1,hh,hh+pad,z); selectionSurfaceQuad(buf,matrix,camera,d,rotation,u0,u1,-hh-pad,-hh,z); } selectionSurfaceQuad(buf,matrix,camera,d,rotation,0,du,-hh,hh,z); selectionSurfaceQuad(buf,matrix,camera,d,rotation,1-du,1,-hh,hh,z); BufferUploader.m_231202_(buf.m_231175_()); }
    private static void selectionSurfaceQuad(BufferBuilder b,Matrix4f m,Vec3 camera,Display d,Quaterniond rotation,double u0,double u1,double y0,double y1,double z){ selectionVertex(b,m,d.surface(rotation,u0,y0,z).m_82546_(camera)); selectionVertex(b,m,d.surface(rotation,u1,y0,z).m_82546_(camera)); selectionVertex(b,m,d.surface(rotation,u1,y1,z).m_82546_(camera)); selectionVertex(b,m,d.surface(rotation,u0,y1,z).m_82546_(camera)); }
    private static void selectionVertex(BufferBuilder b,Matrix4f m,Vec3 v){ b.m_252986_(m,(float)v.f_82479_,(float)v.f_82480_,(float)v.f_82481_).m_6122_(45,220,255,255).m_5752_(); }
    private static void solidVertex(BufferBuilder b,Matrix4f m,Vec3 v,int r,int g,int bl){ b.m_252986_(m,(float)v.f_82479_,(float)v.f_82480_,(float)v.f_82481_).m_6122_(r,g,bl,255).m_5752_(); }
    private static void vertex(BufferBuilder b, Matrix4f m, Vec3 v, float u, float w) { b.m_252986_(m, (float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_).m_7421_(u, w).m_5752_(); }
    /**
     * Values within 1e-8 of a whole number print without decimals, so 2.0 gives "2" and 2.5 gives
     * "2.50". Locale.ROOT keeps '.' as the separator.
     */
    private static String fmt(double d) { return Math.abs(d - Math.rint(d)) < .00000001 ? Long.toString(Math.round(d)) : String.format(Locale.ROOT, "%.2f", d); }

    /**
     * Handles state reported by a browser session, but only for displays this client can control.
     * A page URL is kept only if BrowserRestoreState.safePageUrl accepts it. A media source must
     * be http(s) and within MAX_URL_LENGTH, otherwise it becomes empty. changed means a new,
     * non-empty, different URL.
     */
    static void onBrowserState(UUID id,String currentUrl,String mediaSrc,boolean hasMedia,double time,boolean playing,double scrollX,double scrollY) {
        Display d=displays.get(id); if(d==null||!canControl(d)) return; String url=BrowserRestoreState.safePageUrl(currentUrl)?currentUrl:""; String src=mediaSrc==null||!(mediaSrc.startsWith("https://")||mediaSrc.startsWith("http://"))||mediaSrc.length()>DisplayRules.MAX_URL_LENGTH?"":mediaSrc; boolean changed=!url.isEmpty()&&!url.equals(d.url); if(!url.isEmpty()) d.url=url; View v=views.get(id);
        if(hasMedia){
            // Within the 8 s media grace on the same page, a reported time under 0.5 s while the
            // saved time exceeds 1 s is treated as the seek not having happened yet. For example,
            // a saved 95 s with a report of 0.0 two seconds after creation keeps 95 s.
            boolean pendingSeek=v!=null&&!changed&&System.nanoTime()<v.restoreMediaGraceUntilNanos&&time<.5&&d.resumeTime>1.0;
            // Time is clamped to 0..604800 seconds.
            if(!pendingSeek){d.resumeTime=Math.max(0.0,Math.min(604800,time));d.resumePlaying=playing;}
            if(!src.isEmpty())d.resumeMediaSrc=src;
        }else if(changed){d.resumeTime=0.0;d.resumeMediaSrc="";d.resumePlaying=false;}
        // Updating v.url to the page the browser already reached keeps render's URL comparison
        // from reloading it.
        if(v!=null&&!url.isEmpty()){v.url=url;v.browser.setResumeState(url,d.resumeTime,d.resumePlaying);}
        boolean restoreGrace=v!=null&&!changed&&System.nanoTime()<v.restoreViewportGraceUntilNanos;
        // Negative scroll means not reported. During the viewport grace, a report under 0.5 does
        // not replace a saved offset above 0.5. For example, a saved 1200 with a report of 0 is
        // kept, but a report of 300 is stored.
        if(scrollX>=0&&(!restoreGrace||!(scrollX<.5)||!(d.resumeScrollX>.5)))d.resumeScrollX=BrowserRestoreState.scroll(scrollX);
        if(scrollY>=0&&(!restoreGrace||!(scrollY<.5)||!(d.resumeScrollY>.5)))d.resumeScrollY=BrowserRestoreState.scroll(scrollY);
        // Copied into locals so the lambda below captures effectively final values.
        double savedX=d.resumeScrollX,savedY=d.resumeScrollY;
        // Sends the resulting state as a "browser_state" control message. The time is the saved
        // resume time, which may differ from the reported time during a pending seek.
        BrivaNia.sendControl("browser_state",id,t->{if(!url.isEmpty())t.m_128359_("url",url);t.m_128379_("hasMedia",hasMedia);if(hasMedia){t.m_128359_("mediaSrc",d.resumeMediaSrc==null?"":d.resumeMediaSrc);t.m_128347_("time",d.resumeTime);t.m_128379_("playing",playing);}if(scrollX>=0)t.m_128347_("scrollX",savedX);if(scrollY>=0)t.m_128347_("scrollY",savedY);});
    }

    /**
     * Applies another party's media state only to displays this client cannot control. The URL is
     * trimmed and must be http(s). Time and playing are taken as given, and the source must be
     * http(s) within MAX_URL_LENGTH. With a view, a new URL is loaded; otherwise only the resume
     * state is refreshed, and media state is pushed when hasMedia is set.
     */
    static void applySharedMediaState(SharedMediaStateData m) { Display d=displays.get(m.displayId()); if(d==null||canControl(d))return; String url=m.url()==null?"":m.url().trim(); if(!(url.startsWith("https://")||url.startsWith("http://")))url=""; if(!url.isEmpty()&&!url.equals(d.url))d.url=url; String src=m.mediaSrc()==null?"":m.mediaSrc().trim(); d.resumeTime=m.timeSeconds(); d.resumeMediaSrc=src.length()<=DisplayRules.MAX_URL_LENGTH&&(src.startsWith("https://")||src.startsWith("http://"))?src:""; d.resumePlaying=m.playing(); View v=views.get(d.id);if(v==null)return; if(!url.isEmpty()&&!url.equals(v.url)){v.url=url;v.browser.setResumeState(url,d.resumeTime,d.resumePlaying);v.browser.loadURL(resolveUrl(url));}else v.browser.setResumeState(d.url,d.resumeTime,d.resumePlaying); if(m.hasMedia())v.browser.applySharedMediaState(d.resumeMediaSrc,d.resumeTime,d.resumePlaying); }
    /**
     * Maps only the exact string "brivania:test" to TestPage.url() and returns any other URL
     * unchanged.
     */
    static String resolveUrl(String url) { return url.equals("brivania:test") ? TestPage.url() : url; }
    /**
     * Live state of one display's session. w, h, generation and lastCommandSeq record what the
     * browser last received. appliedFps=-1 and appliedVolume=NaN force the first send. The grace
     * deadlines are System.nanoTime values.
     */
    static class View {
        BrowserSession<Integer> browser; String url; int w, h; long generation, lastCommandSeq; int appliedFps = -1; boolean presentationActive=true; double appliedVolume=Double.NaN; long lastAudioRefreshNanos; long restoreViewportGraceUntilNanos; long restoreMediaGraceUntilNanos;
    }
}
