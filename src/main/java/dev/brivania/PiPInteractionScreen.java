/*
 * A full-screen overlay that passes mouse and keyboard input to the browser shown in the
 * picture-in-picture rectangle, with navigation buttons and a URL box in a 34-pixel strip at the
 * top. On init it finds the PiP display and its view in ClientDisplays; either may be null, and
 * every handler checks first. Clicks in the strip go to the widgets first; clicks, drags and
 * scrolls inside the PiP are scaled to browser pixels and sent only when ClientDisplays.canControl
 * allows, otherwise status shows a view-only notice. Mouse buttons and keys sent as pressed are
 * tracked so that removing the screen releases them and drops browser focus. Submitting a URL
 * normalises and checks it, sends it to the server, then updates the local display and browser at
 * once.
 */
package dev.brivania;

import dev.brivania.core.DisplayRules;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class PiPInteractionScreen extends Screen {
    private static final int TOOLBAR_H = 34;
    /**
     * Key codes and mouse buttons pressed in the browser and not yet released; releaseBrowser
     * sends releases for whatever is left here.
     */
    private final Set<Integer> keys = new HashSet<>();
    private final Set<Integer> buttons = new HashSet<>();
    private ClientDisplays.View view;
    private Display display;
    private EditBox urlBox;
    // Set by Paste, so the URL box takes back the focus that the clicked button takes.
    private boolean refocusUrl;
    /**
     * Last mapped browser position, reused for releases so a release lands where the press or drag
     * last was.
     */
    private int lastX;
    private int lastY;
    private String status = "Click inside PiP to interact";

    public PiPInteractionScreen() {
        super(Component.m_237113_("BrivaNia PiP interaction"));
    }

    @Override public boolean m_7043_() { return false; }

    @Override protected void m_7856_() {
        display = ClientDisplays.pipDisplayId == null ? null : ClientDisplays.displays.get(ClientDisplays.pipDisplayId);
        view = display == null ? null : ClientDisplays.views.get(display.id);
        // Browser focus is only given to players allowed to control this display.
        if (view != null && ClientDisplays.canControl(display)) view.browser.setFocus(true);
        int x = 6, y = 6;
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> back()).m_252987_(x, y, 28, 20).m_253136_());
        x += 32;
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> forward()).m_252987_(x, y, 28, 20).m_253136_());
        x += 32;
        m_142416_(Button.m_253074_(Component.m_237113_("Reload"), b -> reload()).m_252987_(x, y, 50, 20).m_253136_());
        x += 54;
        m_142416_(Button.m_253074_(Component.m_237113_("Hard"), b -> hardReload()).m_252987_(x, y, 42, 20).m_253136_());
        x += 46;
        int goW = 34, pasteW = 44, layoutW = 92, doneW = 50;
        // The URL box gets the width left after the fixed buttons and 30 pixels of gaps, but never
        // less than 80; e.g. on a 640-wide screen x is 170 here, giving 640-170-34-44-92-50-30 =
        // 220.
        int urlW = Math.max(80, f_96543_ - x - goW - pasteW - layoutW - doneW - 30);
        urlBox = new EditBox(f_96547_, x, y, urlW, 20, Component.m_237113_("URL"));
        urlBox.m_94199_(DisplayRules.MAX_URL_LENGTH);
        urlBox.m_257771_(Component.m_237113_("https://..."));
        m_142416_(urlBox); x += urlW + 4;
        m_142416_(Button.m_253074_(Component.m_237113_("Go"), b -> goUrl()).m_252987_(x, y, goW, 20).m_253136_()); x += goW + 4;
        m_142416_(Button.m_253074_(Component.m_237113_("Paste"), b -> pasteUrl()).m_252987_(x, y, pasteW, 20).m_253136_()); x += pasteW + 4;
        m_142416_(Button.m_253074_(Component.m_237113_("Move/Resize"), b -> f_96541_.m_91152_(new PiPLayoutScreen())).m_252987_(x, y, layoutW, 20).m_253136_()); x += layoutW + 4;
        m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> m_7379_()).m_252987_(x, y, doneW, 20).m_253136_());
        syncUrl(true);
    }

    private boolean insidePiP(double mx, double my) {
        if (ClientDisplays.pipDisplayId == null) return false;
        int[] r = ClientDisplays.pipRect(f_96543_, f_96544_);
        // Half-open test against pipRect's x, y, width and height, recomputed for the current
        // screen size each call.
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }
    private int browserX(double mx) {
        if (view == null) return 0;
        int[] r = ClientDisplays.pipRect(f_96543_, f_96544_);
        // Scales by the fraction across the PiP: with a rectangle at x=100, width 200 and a
        // 1280-wide view, mx=150 gives 0.25*1280 = 320; the result is clamped to 0..w-1 and the
        // divisor to at least 1.
        double u = (mx - r[0]) / Math.max(1.0, r[2]);
        return Math.min(view.w - 1, Math.max(0, (int) Math.floor(u * view.w)));
    }
    private int browserY(double my) {
        if (view == null) return 0;
        int[] r = ClientDisplays.pipRect(f_96543_, f_96544_);
        double v = (my - r[1]) / Math.max(1.0, r[3]);
        return Math.min(view.h - 1, Math.max(0, (int) Math.floor(v * view.h)));
    }
    private void syncUrl(boolean force) {
        if (urlBox == null || view == null) return;
        // Without force it skips while the box has focus, so the per-tick refresh does not
        // overwrite what the user is typing; browser errors are ignored.
        if (!force && urlBox.m_93696_()) return;
        try { String u = view.browser.getURL(); if (u != null && !u.equals(urlBox.m_94155_())) urlBox.m_94144_(u); }
        catch (Throwable ignored) {}
    }

    private boolean ownerControl() {
        if (display == null) return false;
        // Sets the view-only status as a side effect, so every refused action shows the reason.
        if (!ClientDisplays.canControl(display)) {
            status = "VIEW ONLY — only the screen owner can control this public PiP";
            return false;
        }
        return true;
    }

    private void back() { if (ownerControl() && view != null) { view.browser.goBack(); status = "Back"; } }
    private void forward() { if (ownerControl() && view != null) { view.browser.goForward(); status = "Forward"; } }
    private void reload() { if (ownerControl() && view != null) { view.browser.reload(); status = "Reloading"; } }
    private void hardReload() { if (ownerControl() && view != null) { view.browser.hardReload(); status = "Hard reload — cache bypassed"; } }

    private void pasteUrl() {
        if (urlBox == null) return;
        String clip = f_96541_.f_91068_.m_90876_();
        if (clip == null || clip.isBlank()) return;
        urlBox.m_94144_(clip.trim()); m_7522_(urlBox); refocusUrl = true; status = "Pasted URL";
    }

    private void goUrl() {
        if (display == null || urlBox == null) return;
        if (!ownerControl()) return;
        String u = urlBox.m_94155_().trim();
        if (u.isEmpty()) return;
        if (!u.contains("://") && !u.equals("brivania:test")) u = "https://" + u;
        if (!DisplayRules.validUrl(u)) { status = "Invalid URL (http/https only)"; return; }
        InteractionScreen.rememberAddress(display, u);
        // The server is told first, then the local display record and browser are updated without
        // waiting for a reply.
        String url = u; BrivaNia.sendControl("url", display.id, t -> t.m_128359_("url", url));
        display.url = url;
        // Saved playback time, media source and scroll are reset so the new page does not resume
        // the old page's state.
        display.resumeTime = 0; display.resumeMediaSrc = ""; display.resumePlaying = false;
        display.resumeScrollX = 0; display.resumeScrollY = 0;
        if (view != null) try {
            view.url = url;
            view.browser.setResumeState(url, 0, false);
            view.browser.loadURL(ClientDisplays.resolveUrl(url));
        } catch (Throwable ignored) {}
        // Unfocusing lets the tick refresh copy the browser's URL into the box again.
        urlBox.m_93692_(false); status = "Loading " + url;
    }

    @Override public void m_86600_() { syncUrl(false); }

    @Override public void m_94757_(double x, double y) {
        // Hover moves go only to controllers and change no status.
        if (view == null || !insidePiP(x, y) || !ClientDisplays.canControl(display)) return;
        lastX = browserX(x); lastY = browserY(y); view.browser.sendMouseMove(lastX, lastY);
    }

    @Override public boolean m_6375_(double x, double y, int button) {
        // A click in the strip that hits no widget falls through to the PiP check below.
        if (y < TOOLBAR_H && super.m_6375_(x, y, button)) {
            if (refocusUrl) { refocusUrl = false; m_7522_(urlBox); }
            return true;
        }
        if (view != null && insidePiP(x, y)) {
            // For a viewer the click is still consumed, only updating status.
            if (!ownerControl()) return true;
            // Clearing widget focus sends following keystrokes to the browser instead of the URL
            // box.
            m_7522_(null); lastX = browserX(x); lastY = browserY(y); view.browser.setFocus(true);
            view.browser.sendMouseMove(lastX, lastY); view.browser.sendMousePress(lastX, lastY, button);
            buttons.add(button); status = "PiP focused"; return true;
        }
        return false;
    }

    @Override public boolean m_6348_(double x, double y, int button) {
        if (y < TOOLBAR_H && super.m_6348_(x, y, button)) return true;
        // A release is sent only for buttons whose press was sent, at the last mapped position,
        // even if the cursor has since left the PiP.
        if (view != null && buttons.remove(button)) { view.browser.sendMouseRelease(lastX, lastY, button); return true; }
        return false;
    }

    @Override public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        // Drags outside the PiP send no moves, though the button stays tracked until it is
        // released.
        if (view != null && buttons.contains(button) && insidePiP(x, y)) {
            lastX = browserX(x); lastY = browserY(y); view.browser.sendMouseMove(lastX, lastY); return true;
        }
        return super.m_7979_(x, y, button, dx, dy);
    }

    @Override public boolean m_6050_(double x, double y, double delta) {
        if (view != null && insidePiP(x, y)) {
            if (!ownerControl()) return true;
            int px = browserX(x), py = browserY(y);
            view.browser.sendMouseMove(px, py); view.browser.sendMouseWheel(px, py, delta, 0); return true;
        }
        return super.m_6050_(x, y, delta);
    }

    @Override public boolean m_7933_(int key, int scan, int mods) {
        // These shortcuts come before the URL-box and browser routing, so they work whatever has
        // focus.
        if (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_F8) { m_7379_(); return true; }
        if ((mods & GLFW.GLFW_MOD_CONTROL) != 0 && key == GLFW.GLFW_KEY_L) { syncUrl(true); m_7522_(urlBox); return true; }
        if (key == GLFW.GLFW_KEY_F5) {
            if ((mods & GLFW.GLFW_MOD_CONTROL) != 0) hardReload(); else reload();
            return true;
        }
        if ((mods & GLFW.GLFW_MOD_ALT) != 0 && key == GLFW.GLFW_KEY_LEFT) { back(); return true; }
        if ((mods & GLFW.GLFW_MOD_ALT) != 0 && key == GLFW.GLFW_KEY_RIGHT) { forward(); return true; }
        // While the URL box has focus, keys edit it and Enter submits; viewers can't type in it.
        if (urlBox != null && urlBox.m_93696_()) {
            if (!ownerControl()) return true;
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { goUrl(); return true; }
            return super.m_7933_(key, scan, mods);
        }
        if (view != null) {
            if (!ownerControl()) return true;
            // Remembered so releaseBrowser can release keys still held when the screen closes.
            view.browser.sendKeyPress(key, scan, mods); keys.add(key); return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override public boolean m_7920_(int key, int scan, int mods) {
        if (urlBox != null && urlBox.m_93696_()) return super.m_7920_(key, scan, mods);
        if (view != null) { if (!ownerControl()) return true; view.browser.sendKeyRelease(key, scan, mods); keys.remove(key); return true; }
        return false;
    }

    @Override public boolean m_5534_(char character, int mods) {
        if (urlBox != null && urlBox.m_93696_()) return super.m_5534_(character, mods);
        if (view != null) { if (!ownerControl()) return true; view.browser.sendKeyTyped(character, mods); return true; }
        return false;
    }

    private void releaseBrowser() {
        if (view != null) {
            for (int b : buttons) view.browser.sendMouseRelease(lastX, lastY, b);
            // Releases use a zero scan code and no modifiers because only key codes are tracked.
            for (int k : keys) view.browser.sendKeyRelease(k, 0, 0);
            view.browser.setFocus(false);
        }
        buttons.clear(); keys.clear();
    }

    /**
     * Runs when the screen is removed, so no browser button or key stays held down.
     */
    @Override public void m_7861_() { releaseBrowser(); }
    /**
     * Closing goes straight back to the game, not to whatever screen came before.
     */
    @Override public void m_7379_() { f_96541_.m_91152_(null); }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // The PiP is drawn first, then the strip background, help text and widgets above it, then
        // the cursor mark.
        ClientDisplays.renderPiP(g, f_96543_, f_96544_, false);
        g.m_280509_(0, 0, f_96543_, TOOLBAR_H, 0xD0101218);
        g.m_280056_(f_96547_, "PiP INTERACT | Click/scroll/type inside PiP | Esc/F8: return to game | F5: reload | Ctrl+F5: hard", 8, 28, 0xAEEFFF, false);
        super.m_88315_(g, mouseX, mouseY, partial);
        // An 11-by-3 bar and a 3-by-11 bar centred on the cursor show where input will land in the
        // PiP.
        if (insidePiP(mouseX, mouseY)) {
            int c = 0xFFF8FFFF;
            g.m_280509_(mouseX - 5, mouseY - 1, mouseX + 6, mouseY + 2, c);
            g.m_280509_(mouseX - 1, mouseY - 5, mouseX + 2, mouseY + 6, c);
        }
        if (!status.isBlank()) g.m_280056_(f_96547_, status, 8, f_96544_ - 14, 0xFFE08A, false);
    }
}
