/*
 * Client-side remote for one display at a time: it picks a target (the display being looked at,
 * the shared selection, or the first in favorite-then-name order), builds a four-tab panel of flat
 * buttons and text boxes, and turns presses into named control messages through
 * BrivaNia.sendControl or into local-only changes held in ClientDisplays. Every widget is placed
 * at absolute coordinates for the current scroll offset, so scrolling, tab switches and any change
 * to ClientDisplays.revision rebuild the whole widget set through refresh(), which first copies
 * typed text into string fields. The chosen tab and each tab's scroll offset are static, so they
 * carry over to the next instance of the screen. Drawing goes backdrop, cards, footer hint or
 * status, badges, then widgets and finally the scrollbar.
 */
package dev.brivania;

import dev.brivania.core.DisplayRules;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Compact controller that manipulates the selected/targeted display. */
@OnlyIn(Dist.CLIENT)
public final class RemoteControlScreen extends Screen {
    private enum Tab { HOME, ADJUST, WEB, MORE }
    private enum Tone { NORMAL, PRIMARY, GOOD, WARN, DANGER, GHOST }
    /**
     * Static, so a newly created screen opens on the tab that was last chosen in any earlier
     * instance.
     */
    private static Tab rememberedTab = Tab.HOME;
    /**
     * Scroll offset in pixels per tab, also static; values may exceed the current range and are
     * clamped on every read by scroll().
     */
    private static final EnumMap<Tab, Integer> rememberedScroll = new EnumMap<>(Tab.class);
    private Tab tab = rememberedTab;
    private UUID selectedId;
    private String status = "Ready";
    private String urlText = "";
    /** Movement and rotation step sizes, editable through the step text boxes. */
    private double moveStep = 1.0D;
    private double rotationStep = 5.0D;
    /**
     * Last ClientDisplays.revision this screen has built against; m_86600_ rebuilds whenever the
     * two differ.
     */
    private long seenRevision = -1L;
    private EditBox urlBox;
    private EditBox moveStepBox;
    private EditBox rotationStepBox;
    private EditBox scalePercentBox;
    /**
     * Text of the three step boxes, kept apart from the EditBox objects because those are replaced
     * on every rebuild and may not exist when their tab is hidden or scrolled out of view.
     */
    private String moveStepText = "1";
    private String rotationStepText = "5";
    private String scalePercentText = "10";
    /**
     * Card backgrounds for the current tab, stored with content-relative y so the draw pass can
     * offset them by the scroll value.
     */
    private final List<Card> cards = new ArrayList<>();
    /**
     * Only buttons with a non-blank hint, scanned each frame to find the hovered one for the
     * footer.
     */
    private final List<FlatButton> hintButtons = new ArrayList<>();
    private int contentHeight;
    private boolean scrollbarDragging;
    private double scrollbarDragOffset;

    /**
     * y and h are in content coordinates, measured from the top of the scrollable area before
     * scrolling.
     */
    private record Card(int y, int h, String title, String subtitle) {}

    public RemoteControlScreen() { super(Component.m_237113_("BrivaNia Remote")); }

    @Override public boolean m_7043_() { return false; }

    /**
     * A display under the crosshair takes priority over the shared selection; the shared one is
     * adopted only while it still exists in ClientDisplays.displays. refresh() then builds the
     * first widget set.
     */
    @Override protected void m_7856_() {
        Display looked = ClientDisplays.lookedAt();
        if (selectedId == null && looked != null) { select(looked); status = "Targeted " + looked.name; }
        else if (selectedId == null && ClientDisplays.selectedId != null && ClientDisplays.displays.containsKey(ClientDisplays.selectedId)) selectedId = ClientDisplays.selectedId;
        seenRevision = ClientDisplays.revision;
        // select() may already have filled urlText from the targeted display; otherwise it is
        // seeded from the live browser URL or the stored one.
        if (urlText.isEmpty()) urlText = currentUrl();
        refresh();
    }

    /**
     * The panel is at most 760 wide and 430 tall, centered by halving the leftover space on each
     * axis; content sits right of the 132-pixel sidebar with a 20-pixel gap.
     */
    private int panelW() { return Math.min(760, f_96543_ - 32); }
    private int panelH() { return Math.min(430, f_96544_ - 28); }
    private int panelX() { return (f_96543_ - panelW()) / 2; }
    private int panelY() { return (f_96544_ - panelH()) / 2; }
    private int headerH() { return 72; }
    private int sidebarW() { return 132; }
    private int footerH() { return 30; }
    private int contentX() { return panelX() + sidebarW() + 20; }
    /**
     * With a 760-wide panel, contentW is 760 - 132 - 32 = 596, the width every tab builder splits
     * into halves, thirds and quarters.
     */
    private int contentW() { return panelW() - sidebarW() - 32; }
    private int contentTop() { return panelY() + headerH() + 10; }
    private int contentBottom() { return panelY() + panelH() - footerH() - 8; }
    /**
     * With a 430-tall panel, contentTop is panelY + 82 and contentBottom is panelY + 392, giving a
     * 310-pixel viewport; the floor of 40 keeps it usable in very small windows.
     */
    private int viewportH() { return Math.max(40, contentBottom() - contentTop()); }
    /**
     * Example at a 310 viewport: ADJUST's 865-pixel content allows 555 pixels of scroll, HOME's
     * 318 allows 8, and any content shorter than the viewport gives 0.
     */
    private int maxScroll() { return Math.max(0, contentHeight - viewportH()); }
    private int scroll() { return Math.max(0, Math.min(maxScroll(), rememberedScroll.getOrDefault(tab, 0))); }

    /**
     * Favorites sort before others (key 0 versus 1), then by lower-cased name with Locale.ROOT so
     * ordering does not depend on the user's locale.
     */
    private List<Display> ordered() {
        ArrayList<Display> all = new ArrayList<>(ClientDisplays.displays.values());
        all.sort(Comparator.comparingInt((Display d) -> d.favorite ? 0 : 1).thenComparing(d -> d.name.toLowerCase(Locale.ROOT)));
        return all;
    }

    /**
     * Falls back from this screen's id to the shared ClientDisplays.selectedId to the first
     * ordered display; the last fallback calls select(), which also overwrites the shared
     * selection and urlText, so calling this from drawing code can change state. Returns null only
     * when there are no displays.
     */
    private Display selected() {
        if (selectedId != null) { Display d = ClientDisplays.displays.get(selectedId); if (d != null) return d; }
        if (ClientDisplays.selectedId != null) { Display d = ClientDisplays.displays.get(ClientDisplays.selectedId); if (d != null) { selectedId = d.id; return d; } }
        List<Display> all = ordered(); if (all.isEmpty()) return null; select(all.get(0)); return all.get(0);
    }

    /**
     * Keeps the local and shared selection in step and reloads urlText, preferring the live
     * browser URL; any Throwable from the browser is swallowed so a broken view falls back to the
     * stored d.url.
     */
    private void select(Display d) {
        selectedId = d == null ? null : d.id; ClientDisplays.selectedId = selectedId;
        if (d == null) { urlText = ""; return; }
        String current = d.url;
        ClientDisplays.View v = ClientDisplays.views.get(d.id);
        if (v != null) try { String u = v.browser.getURL(); if (u != null && !u.isBlank()) current = u; } catch (Throwable ignored) {}
        urlText = current == null ? "" : current;
    }

    /**
     * Each box is copied only if it exists, so a field keeps its last value when its box was not
     * built.
     */
    private void capture() {
        if (urlBox != null) urlText = urlBox.m_94155_();
        if (moveStepBox != null) moveStepText = moveStepBox.m_94155_();
        if (rotationStepBox != null) rotationStepText = rotationStepBox.m_94155_();
        if (scalePercentBox != null) scalePercentText = scalePercentBox.m_94155_();
    }

    /**
     * capture() must run before the rebuild or typed text would be lost; the box fields are nulled
     * so only boxes built in this pass are referenced by later handlers.
     */
    private void refresh() { capture(); m_169413_(); cards.clear(); hintButtons.clear(); urlBox = null; moveStepBox = null; rotationStepBox = null; scalePercentBox = null; buildWidgets(); }

    private void switchTab(Tab next) { capture(); rememberedTab = next; tab = next; rememberedScroll.putIfAbsent(next, 0); refresh(); }

    /**
     * Every button is registered through m_142416_; only those with a hint join hintButtons.
     */
    private FlatButton button(String label, int x, int y, int w, int h, Tone tone, boolean selected, String hint, Runnable press) {
        FlatButton b = new FlatButton(x, y, w, h, Component.m_237113_(label), tone, selected, hint, press);
        m_142416_(b);
        if (hint != null && !hint.isBlank()) hintButtons.add(b);
        return b;
    }

    /**
     * relY is content-relative; the widget is built only when its whole 22-pixel height fits in
     * the viewport, otherwise null is returned. Example: relY 42 with scroll 40 lands 2 pixels
     * below contentTop and is built; with scroll 50 it would be 8 above and is skipped.
     */
    private FlatButton contentButton(String label, int relY, int xOff, int w, Tone tone, boolean selected, String hint, Runnable press) {
        int y = contentTop() + relY - scroll();
        if (y < contentTop() || y + 22 > contentBottom()) return null;
        return button(label, contentX() + xOff, y, w, 22, tone, selected, hint, press);
    }

    /**
     * Same visibility rule as contentButton, so callers must expect null; max is the character
     * limit passed to m_94199_ before the value is set.
     */
    private EditBox contentEdit(String label, int relY, int xOff, int w, String value, int max) {
        int y = contentTop() + relY - scroll();
        if (y < contentTop() || y + 22 > contentBottom()) return null;
        EditBox e = new EditBox(f_96547_, contentX() + xOff, y, w, 22, Component.m_237113_(label));
        e.m_94199_(max); e.m_94144_(value); e.m_257771_(Component.m_237113_(label)); m_142416_(e); return e;
    }

    private void card(int y, int h, String title, String subtitle) { cards.add(new Card(y, h, title, subtitle)); }

    /**
     * contentHeight is reset and then set by the tab builder; the no-display branch returns before
     * the scroll clamp at the end, leaving that tab's stored offset untouched.
     */
    private void buildWidgets() {
        contentHeight = 0;
        int px = panelX(), py = panelY(), pw = panelW();
        Display d = selected();
        // The selector group is at most 300 wide and right-aligned 16 pixels from the panel edge:
        // two 28-pixel arrows with the target button between them, separated by 6-pixel gaps.
        int selectorW = Math.min(300, pw / 2);
        int sx = px + pw - selectorW - 16;
        button("‹", sx, py + 18, 28, 30, Tone.GHOST, false, "Previous display", () -> cycle(-1));
        button(d == null ? "NO DISPLAY" : "TARGET  " + shortText(d.name, 24), sx + 34, py + 18, selectorW - 68, 30, Tone.NORMAL, false, "Look at a screen and click to retarget", this::targetLooked);
        button("›", sx + selectorW - 28, py + 18, 28, 30, Tone.GHOST, false, "Next display", () -> cycle(1));

        // Sidebar tabs are stacked 42 pixels apart, leaving 10 pixels between the 32-pixel
        // buttons.
        int navX = px + 12, navY = py + 94, navW = sidebarW() - 24;
        nav("HOME", Tab.HOME, navX, navY, navW, "Daily controls"); navY += 42;
        nav("ADJUST", Tab.ADJUST, navX, navY, navW, "Move, rotate and scale"); navY += 42;
        nav("WEB", Tab.WEB, navX, navY, navW, "URL and browser controls"); navY += 42;
        nav("MORE", Tab.MORE, navX, navY, navW, "Extra input, flags and console");

        if (d == null) {
            contentHeight = 112; card(0, 112, "NO DISPLAY SELECTED", "Create a display or point the Remote at an existing screen.");
            contentButton("OPEN CONTROL CONSOLE", 56, 18, Math.max(120, contentW() - 36), Tone.PRIMARY, false, "Open full management", () -> f_96541_.m_91152_(new ControlPanelScreen(false)));
            return;
        }
        switch (tab) {
            case HOME -> buildHome(d); case ADJUST -> buildAdjust(d); case WEB -> buildWeb(d); case MORE -> buildMore(d);
        }
        // Writes back the clamped offset so a stale value from a longer layout does not linger
        // after the content shrinks.
        rememberedScroll.put(tab, Math.min(scroll(), maxScroll()));
    }

    private void nav(String label, Tab target, int x, int y, int w, String hint) {
        button(label, x, y, w, 32, target == tab ? Tone.PRIMARY : Tone.GHOST, target == tab, hint, () -> switchTab(target));
    }

    private void buildHome(Display d) {
        // Column maths at contentW 596: half = 271 with buttons at x 18 and 307, third = 178 with
        // buttons at 18, 204 and 390, leaving 8-pixel gaps between thirds.
        contentHeight = 318; int w = contentW(); int half = (w - 54) / 2; int third = (w - 62) / 3;
        card(0, 116, "QUICK CONTROL", "Daily actions without opening the full console.");
        contentButton("INTERACT  F8", 42, 18, half, Tone.PRIMARY, false, "Direct browser mouse/keyboard interaction", () -> f_96541_.m_91152_(new InteractionScreen()));
        // The lambda reads d.powered at press time and sends its negation; the label and tone come
        // from the state at build time and change only after a rebuild.
        contentButton(d.powered ? "POWER  ON" : "POWER  OFF", 42, 36 + half, half, d.powered ? Tone.GOOD : Tone.WARN, d.powered, "Start or stop this browser", () -> { BrivaNia.sendControl("power", d.id, t -> t.m_128379_("enabled", !d.powered)); status = "Power -> " + (!d.powered ? "ON" : "OFF"); });
        // Sends visible = d.hidden, which is the inverse of the current visibility, so one press
        // toggles it.
        contentButton(d.hidden ? "SHOW" : "HIDE", 72, 18, third, Tone.NORMAL, !d.hidden, "Toggle world rendering", () -> { BrivaNia.sendControl("visibility", d.id, t -> t.m_128379_("visible", d.hidden)); status = d.hidden ? "Screen shown" : "Screen hidden"; });
        contentButton("RESTART", 72, 26 + third, third, Tone.NORMAL, false, "Restart browser instance", () -> { BrivaNia.sendControl("restart_browser", d.id, t -> {}); status = "Browser restart requested"; });
        contentButton("QUALITY  " + qualityLabel(d), 72, 34 + third * 2, third, Tone.NORMAL, false, "Cycle quality presets", this::cycleQuality);
        card(128, 82, "AUDIO", "Fast volume controls.");
        contentButton("VOL  -", 170, 18, third, Tone.NORMAL, false, "Lower volume 10%", () -> volume(-0.1));
        contentButton(d.muted ? "UNMUTE" : "MUTE", 170, 26 + third, third, d.muted ? Tone.WARN : Tone.NORMAL, d.muted, "Mute selected display", () -> { BrivaNia.sendControl("mute", d.id, t -> t.m_128379_("enabled", !d.muted)); status = !d.muted ? "Muted" : "Unmuted"; });
        contentButton("VOL  +", 170, 34 + third * 2, third, Tone.NORMAL, false, "Raise volume 10%", () -> volume(0.1));
        // A display counts as a room only when it is not private and has a non-blank
        // audienceGroup; private wins over a set group.
        boolean grouped = !d.privateDisplay && d.audienceGroup != null && !d.audienceGroup.isBlank();
        String access = d.privateDisplay ? "PRIVATE — ONLY YOU" : grouped ? "ROOM — " + d.audienceGroup : "PUBLIC — EVERYONE";
        card(222, 96, "CINEMA ACCESS", "Current: " + access);
        contentButton("MANAGE ACCESS", 264, 18, w - 36, Tone.PRIMARY, false, "Open room groups and member management", () -> f_96541_.m_91152_(ControlPanelScreen.cinema()));
    }

    private void buildAdjust(Display d) {
        // The 865-pixel layout is taller than the default 310 viewport, so most rows here appear
        // only after scrolling and their buttons are rebuilt as they come into view.
        contentHeight = 865; int w = contentW(); int third = (w - 62) / 3; int half = (w - 54) / 2;
        card(0, 164, "POSITION", "Mouse wheel scrolls this page.");
        moveStepBox = contentEdit("Movement step (blocks)", 42, 18, w - 150, moveStepText, 16);
        contentButton("SET STEP", 42, w - 122, 104, Tone.PRIMARY, false, "Use the exact movement distance", this::applyMoveStep);
        // Movement buttons read moveStep when pressed, so a value set with SET STEP applies at
        // once without a rebuild.
        contentButton("UP", 72, 26 + third, third, Tone.NORMAL, false, "Move up", () -> moveLocal(0, moveStep, 0));
        contentButton("LEFT", 102, 18, third, Tone.NORMAL, false, "Move left", () -> moveLocal(-moveStep, 0, 0));
        contentButton("DOWN", 102, 26 + third, third, Tone.NORMAL, false, "Move down", () -> moveLocal(0, -moveStep, 0));
        contentButton("RIGHT", 102, 34 + third * 2, third, Tone.NORMAL, false, "Move right", () -> moveLocal(moveStep, 0, 0));
        contentButton("CLOSER", 132, 18, half, Tone.NORMAL, false, "Move toward player", () -> moveToward(moveStep));
        contentButton("FARTHER", 132, 36 + half, half, Tone.NORMAL, false, "Move away from player", () -> moveToward(-moveStep));

        card(176, 150, "ORIENTATION", "Common orientation fixes and fine rotation.");
        rotationStepBox = contentEdit("Rotation step (degrees)", 218, 18, w - 150, rotationStepText, 16);
        contentButton("SET STEP", 218, w - 122, 104, Tone.PRIMARY, false, "Use an exact rotation increment", this::applyRotationStep);
        contentButton("YAW  -", 248, 18, third, Tone.NORMAL, false, "Rotate left", () -> rotate(0, -rotationStep, 0));
        contentButton("FACE ME", 248, 26 + third, third, Tone.PRIMARY, false, "Face player", () -> action("face_me", "Facing you"));
        contentButton("YAW  +", 248, 34 + third * 2, third, Tone.NORMAL, false, "Rotate right", () -> rotate(0, rotationStep, 0));
        contentButton("UPRIGHT", 278, 18, half, Tone.NORMAL, false, "Remove pitch and roll", () -> action("upright", "Screen upright"));
        contentButton("RESET", 278, 36 + half, half, Tone.NORMAL, false, "Reset tilt and scale", () -> action("reset_transform", "Transform reset"));

        card(338, 226, "SIZE & SHAPE", "Scale, aspect ratio and horizontal screen curvature.");
        contentButton("SCALE  -10%", 380, 18, half, Tone.NORMAL, false, "Shrink uniformly", () -> scaleUniform(0.9D));
        contentButton("SCALE  +10%", 380, 36 + half, half, Tone.NORMAL, false, "Grow uniformly", () -> scaleUniform(1.1D));
        // aspect_lock is sent here and on the MORE tab with the same toggle logic, only the labels
        // and status texts differ.
        contentButton(d.aspectLocked ? "MANUAL RATIO LOCK  ON" : "MANUAL RATIO LOCK  OFF", 410, 18, w - 36, d.aspectLocked ? Tone.GOOD : Tone.WARN, d.aspectLocked, "Protect current aspect ratio during typed resizing", () -> { BrivaNia.sendControl("aspect_lock", d.id, t -> t.m_128379_("enabled", !d.aspectLocked)); status = !d.aspectLocked ? "Aspect ratio locked" : "Aspect ratio unlocked"; });
        // Four columns: q = (596 - 70) / 4 = 131 at contentW 596, placed at 18, 157, 296 and 435
        // with 8-pixel gaps.
        int q = (w - 70) / 4;
        contentButton("16:9", 440, 18, q, Tone.GHOST, false, "16 × 9 blocks", () -> resizePreset(16, 9));
        contentButton("32:18", 440, 26 + q, q, Tone.GHOST, false, "32 × 18 blocks", () -> resizePreset(32, 18));
        contentButton("80:45", 440, 34 + q * 2, q, Tone.GHOST, false, "80 × 45 blocks", () -> resizePreset(80, 45));
        contentButton("MAX 16:9", 440, 42 + q * 3, q, Tone.GOOD, false, "512 × 288 blocks", () -> resizePreset(512, 288));
        contentButton("FLAT", 470, 18, q, Tone.GHOST, !d.curved(), "Flat surface", () -> setCurve(0));
        // A preset shows as selected when the current curve is within 1 degree of it, so 29.5
        // still marks 30°.
        contentButton("30°", 470, 26 + q, q, Tone.GHOST, Math.abs(d.curveDegrees - 30D) < 1D, "Gentle curve", () -> setCurve(30));
        contentButton("60°", 470, 34 + q * 2, q, Tone.GHOST, Math.abs(d.curveDegrees - 60D) < 1D, "Monitor-style curve", () -> setCurve(60));
        contentButton("90°", 470, 42 + q * 3, q, Tone.GHOST, Math.abs(d.curveDegrees - 90D) < 1D, "Strong curve", () -> setCurve(90));
        contentButton("CURVE  -5°", 500, 18, half, Tone.NORMAL, false, "Reduce curvature", () -> adjustCurve(-5));
        contentButton("CURVE  +5°", 500, 36 + half, half, Tone.NORMAL, false, "Increase curvature", () -> adjustCurve(5));
        scalePercentBox = contentEdit("Scale change % (+/-)", 530, 18, w - 150, scalePercentText, 16);
        contentButton("APPLY %", 530, w - 122, 104, Tone.PRIMARY, false, "Exact percentage: positive grows, negative shrinks", this::applyScalePercent);

        card(576, 112, "TOOLS", "Placement and recovery.");
        contentButton("PLACE 8 BLOCKS AHEAD", 618, 18, half, Tone.NORMAL, false, "Place selected display ahead and face it toward you", () -> { BrivaNia.sendControl("place_in_front", d.id, t -> t.m_128347_("distance", 8D)); status = d.transformLocked ? "Screen is locked" : "Placed in front"; });
        contentButton("UNDO TRANSFORM", 618, 36 + half, half, Tone.NORMAL, false, "Undo transform", () -> action("undo_transform", "Transform undone"));

        card(700, 140, "WALL / FLOOR / CEILING", "Free-floating: face up or down, then adjust world height.");
        contentButton("WALL", 742, 18, third, Tone.NORMAL, false, "Vertical screen", () -> mountSurface("wall"));
        contentButton("FLOOR / SKY", 742, 26 + third, third, Tone.NORMAL, false, "Horizontal screen visible from above", () -> mountSurface("floor"));
        contentButton("CEILING", 742, 34 + third * 2, third, Tone.NORMAL, false, "Horizontal screen visible from below", () -> mountSurface("ceiling"));
        // The sign is multiplied by moveStep inside moveWorldVertical, so these move by the step,
        // not by one block.
        contentButton("LOWER", 772, 18, half, Tone.NORMAL, false, "Lower by your movement step", () -> moveWorldVertical(-1.0D));
        contentButton("RAISE", 772, 36 + half, half, Tone.NORMAL, false, "Raise by your movement step", () -> moveWorldVertical(1.0D));
    }

    private void buildWeb(Display d) {
        contentHeight = 520; int w = contentW(); int third = (w - 62) / 3; int half = (w - 54) / 2;
        card(0, 132, "BROWSER", "Navigation and direct interaction.");
        contentButton("BACK", 42, 18, third, Tone.NORMAL, false, "Browser back", () -> action("browser_back", "Back"));
        contentButton("FORWARD", 42, 26 + third, third, Tone.NORMAL, false, "Browser forward", () -> action("browser_forward", "Forward"));
        contentButton("RELOAD", 42, 34 + third * 2, third, Tone.NORMAL, false, "Reload page", () -> action("browser_reload", "Reloading"));
        contentButton("HARD RELOAD", 72, 18, half, Tone.WARN, false, "Bypass browser cache like Ctrl+F5", () -> action("browser_force_reload", "Hard reload"));
        contentButton("INTERACT  F8", 72, 36 + half, half, Tone.PRIMARY, false, "Direct browser interaction", () -> f_96541_.m_91152_(new InteractionScreen()));
        card(144, 124, "ADDRESS", "Paste or type a URL. Missing schemes use https:// automatically.");
        // The box is capped at DisplayRules.MAX_URL_LENGTH characters; if the row is scrolled out
        // of view urlBox stays null and GO does nothing.
        urlBox = contentEdit("https://...", 186, 18, w - 36, urlText, DisplayRules.MAX_URL_LENGTH);
        contentButton("PASTE", 218, 18, half, Tone.GHOST, false, "Paste clipboard", this::pasteUrl);
        contentButton("GO", 218, 36 + half, half, Tone.PRIMARY, false, "Load URL", this::goUrl);
        card(280, 116, "PERFORMANCE", "Browser resolution is independent from world shape.");
        int q = (w - 70) / 4;
        // Resolution buttons are marked selected by exact width and height, except 4K, which is
        // marked for any width of 3840 or more.
        contentButton("720p", 322, 18, q, Tone.GHOST, ClientDisplays.browserWidth(d) == 1280 && ClientDisplays.browserHeight(d) == 720, "1280 × 720", () -> resolution(1280, 720));
        contentButton("1080p", 322, 26 + q, q, Tone.GHOST, ClientDisplays.browserWidth(d) == 1920 && ClientDisplays.browserHeight(d) == 1080, "1920 × 1080", () -> resolution(1920, 1080));
        contentButton("1440p", 322, 34 + q * 2, q, Tone.GHOST, ClientDisplays.browserWidth(d) == 2560 && ClientDisplays.browserHeight(d) == 1440, "2560 × 1440", () -> resolution(2560, 1440));
        contentButton("4K", 322, 42 + q * 3, q, Tone.WARN, ClientDisplays.browserWidth(d) >= 3840, "3840 × 2160", () -> resolution(3840, 2160));
        contentButton("FPS CAP  " + ClientDisplays.browserFps(d), 352, 18, half, Tone.NORMAL, false, "Cycle FPS", this::cycleFps);
        contentButton("AUTO-SLEEP  " + sleepLabel(d.sleepDistance), 352, 36 + half, half, Tone.NORMAL, false, "Cycle sleep distance", this::cycleSleep);
        card(408, 84, "GPU UPSCALE", "Local GPU sharpening; does not change CEF decode resolution.");
        // The upscale mode is changed locally through ClientDisplays with no control message, so
        // the screen rebuilds itself to show the new label.
        contentButton("GPU UPSCALE  " + ClientDisplays.upscaleModeLabel(d), 452, 18, w - 36, Tone.NORMAL, ClientDisplays.upscaleMode(d) != 0, "OFF / BALANCED / SHARP", () -> { ClientDisplays.cycleUpscaleMode(d); status = "GPU Upscale -> " + ClientDisplays.upscaleModeLabel(d); refresh(); });
    }

    private void buildMore(Display d) {
        contentHeight = 716; int w = contentW(); int half = (w - 54) / 2; int third = (w - 62) / 3;
        card(0, 104, "INTERACTION VISUALS", "Pointer overlay options.");
        // These local toggles call refresh() directly, since no revision change would trigger a
        // rebuild for them.
        contentButton("POINTER  " + (InteractionScreen.pointerVisualsEnabled() ? "ON" : "OFF"), 42, 18, half, InteractionScreen.pointerVisualsEnabled() ? Tone.GOOD : Tone.GHOST, InteractionScreen.pointerVisualsEnabled(), "Show browser pointer", () -> { InteractionScreen.setPointerVisualsEnabled(!InteractionScreen.pointerVisualsEnabled()); status = "Pointer -> " + (InteractionScreen.pointerVisualsEnabled() ? "ON" : "OFF"); refresh(); });
        contentButton("LASER  " + (ClientDisplays.interactionLaser ? "ON" : "OFF"), 42, 36 + half, half, ClientDisplays.interactionLaser ? Tone.GOOD : Tone.GHOST, ClientDisplays.interactionLaser, "Show world-space laser", () -> { ClientDisplays.interactionLaser = !ClientDisplays.interactionLaser; status = "Laser -> " + (ClientDisplays.interactionLaser ? "ON" : "OFF"); refresh(); });
        card(116, 104, "LOCAL AUDIO", "Client-only audio shortcuts.");
        // Turning mute-all on clears any solo target; turning solo on or off clears mute-all, so
        // at most one of the two is active after either press.
        contentButton(ClientDisplays.muteAllAudio ? "UNMUTE ALL" : "MUTE ALL", 158, 18, half, ClientDisplays.muteAllAudio ? Tone.WARN : Tone.NORMAL, ClientDisplays.muteAllAudio, "Mute every display locally", () -> { ClientDisplays.muteAllAudio = !ClientDisplays.muteAllAudio; if (ClientDisplays.muteAllAudio) ClientDisplays.soloAudioId = null; status = ClientDisplays.muteAllAudio ? "All audio muted locally" : "Mute all OFF"; refresh(); });
        contentButton(d.id.equals(ClientDisplays.soloAudioId) ? "STOP SOLO" : "SOLO THIS SCREEN", 158, 36 + half, half, d.id.equals(ClientDisplays.soloAudioId) ? Tone.GOOD : Tone.NORMAL, d.id.equals(ClientDisplays.soloAudioId), "Hear only this screen", () -> { ClientDisplays.soloAudioId = d.id.equals(ClientDisplays.soloAudioId) ? null : d.id; ClientDisplays.muteAllAudio = false; status = ClientDisplays.soloAudioId == null ? "Solo OFF" : "Solo: " + d.name; refresh(); });
        boolean remoteGrouped = !d.privateDisplay && d.audienceGroup != null && !d.audienceGroup.isBlank();
        String remoteAccess = d.privateDisplay ? "PRIVATE — ONLY YOU" : remoteGrouped ? "ROOM — " + d.audienceGroup : "PUBLIC — EVERYONE";
        card(232, 168, "SCREEN SAFETY & ACCESS", "Current: " + remoteAccess + " • Cinema member management stays in one clear page.");
        contentButton(d.favorite ? "★ FAVORITE" : "☆ FAVORITE", 274, 18, third, Tone.NORMAL, d.favorite, "Favorite screens appear first", () -> { BrivaNia.sendControl("favorite", d.id, t -> t.m_128379_("enabled", !d.favorite)); status = !d.favorite ? "Favorite ON" : "Favorite OFF"; });
        contentButton(d.transformLocked ? "LOCKED" : "UNLOCKED", 274, 26 + third, third, d.transformLocked ? Tone.WARN : Tone.NORMAL, d.transformLocked, "Prevent transform changes", () -> { BrivaNia.sendControl("transform_lock", d.id, t -> t.m_128379_("enabled", !d.transformLocked)); status = !d.transformLocked ? "Transform locked" : "Transform unlocked"; });
        contentButton(d.aspectLocked ? "RATIO LOCK" : "RATIO FREE", 274, 34 + third * 2, third, d.aspectLocked ? Tone.GOOD : Tone.WARN, d.aspectLocked, "Protect aspect ratio during manual resize", () -> { BrivaNia.sendControl("aspect_lock", d.id, t -> t.m_128379_("enabled", !d.aspectLocked)); status = !d.aspectLocked ? "Aspect locked" : "Aspect unlocked"; });
        contentButton("MANAGE CINEMA ACCESS & MEMBERS", 304, 18, w - 36, Tone.PRIMARY, false, "Open the simple Cinema page for Private / Room / Public and member management", () -> f_96541_.m_91152_(ControlPanelScreen.cinema()));
        card(412, 96, "PERSONAL PIP", "Local-only: replaces the world screen only for you. Other players are unaffected.");
        // Closing PiP stays on this screen; opening it toggles PiP for d and switches straight to
        // PiPLayoutScreen.
        contentButton(ClientDisplays.isPiP(d) ? "CLOSE PIP" : "OPEN PIP", 454, 18, half, ClientDisplays.isPiP(d) ? Tone.GOOD : Tone.PRIMARY, ClientDisplays.isPiP(d), "Open PiP and replace the world screen locally", () -> { if (ClientDisplays.isPiP(d)) { ClientDisplays.closePiP(); status = "PiP closed"; refresh(); } else { ClientDisplays.togglePiP(d); f_96541_.m_91152_(new PiPLayoutScreen()); } });
        // Opens the layout editor in either case, first enabling PiP for d if it is not already
        // active.
        contentButton("MOVE / RESIZE", 454, 36 + half, half, Tone.NORMAL, false, "Drag PiP anywhere and resize from its bottom-right corner", () -> { if (!ClientDisplays.isPiP(d)) ClientDisplays.togglePiP(d); f_96541_.m_91152_(new PiPLayoutScreen()); });
        card(520, 90, "FULL MANAGEMENT", "Open the full console for screens, Cinema, Web and display settings.");
        contentButton("OPEN CONTROL CONSOLE", 562, 18, w - 36, Tone.PRIMARY, false, "Open full management", () -> f_96541_.m_91152_(new ControlPanelScreen(false)));
        card(622, 78, "SAFE DIAGNOSTICS", "Local counters only. Never records page URLs, video sources or player IDs.");
        contentButton("GENERATE ANONYMOUS REPORT", 662, 18, w - 36, Tone.GHOST, false, "Write a private-data-free diagnostic text file locally", () -> { status = ClientDisplays.saveDiagnosticReport(); refresh(); });
    }

    /**
     * Unlike m_7856_, a miss leaves the current selection in place and only updates the status.
     */
    private void targetLooked() {
        Display d = ClientDisplays.lookedAt(); if (d == null) { status = "Look at the FRONT of a screen"; return; }
        select(d); status = "Targeted " + d.name; refresh();
    }

    /**
     * If the selected id is not in the list the index starts at 0. Adding size before the modulo
     * keeps it non-negative: with 3 displays at index 0, delta -1 gives (0 - 1 + 3) % 3 = 2, the
     * last one.
     */
    private void cycle(int delta) {
        List<Display> all = ordered(); if (all.isEmpty()) { select(null); status = "No screens available"; refresh(); return; }
        int idx = 0; for (int i = 0; i < all.size(); i++) if (all.get(i).id.equals(selectedId)) { idx = i; break; }
        idx = (idx + delta + all.size()) % all.size(); select(all.get(idx)); status = "Selected " + all.get(idx).name; refresh();
    }

    /**
     * Accepts a comma as decimal mark ("2,5" gives 2.5). Returns null for text that does not
     * parse, for NaN or infinite values and for anything outside the inclusive range; a null
     * string also ends as null through the caught exception.
     */
    private static Double numeric(String value, double min, double max) {
        try {
            double number = Double.parseDouble(value.trim().replace(',', '.'));
            return Double.isFinite(number) && number >= min && number <= max ? number : null;
        } catch (RuntimeException ignored) { return null; }
    }

    /**
     * Reads the box directly when it exists so the value typed just before pressing is used; an
     * invalid value leaves the previous step in force.
     */
    private void applyMoveStep() {
        if (moveStepBox != null) moveStepText = moveStepBox.m_94155_();
        Double value = numeric(moveStepText, 0.01D, 128.0D);
        if (value == null) { status = "Movement step must be 0.01 - 128 blocks"; return; }
        moveStep = value; status = "Movement step: " + fmt(moveStep) + " blocks";
    }

    private void applyRotationStep() {
        if (rotationStepBox != null) rotationStepText = rotationStepBox.m_94155_();
        Double value = numeric(rotationStepText, 0.01D, 360.0D);
        if (value == null) { status = "Rotation step must be 0.01 - 360 degrees"; return; }
        rotationStep = value; status = "Rotation step: " + fmt(rotationStep) + " degrees";
    }

    /**
     * The percent becomes a multiplier: -50 gives 0.5, +10 gives 1.1, and the -99 floor gives
     * 0.01, so the factor is never zero or negative.
     */
    private void applyScalePercent() {
        if (scalePercentBox != null) scalePercentText = scalePercentBox.m_94155_();
        Double value = numeric(scalePercentText, -99.0D, 1000.0D);
        if (value == null) { status = "Scale change must be -99% to +1000%"; return; }
        scaleUniform(1.0D + value / 100.0D);
    }

    /**
     * Status reports the lock from the local copy; the request is sent either way.
     */
    private void mountSurface(String mode) {
        Display d = selected(); if (d == null) return;
        BrivaNia.sendControl("orient_surface", d.id, t -> t.m_128359_("mode", mode));
        status = d.transformLocked ? "Screen is locked" : "Mount -> " + mode.toUpperCase(Locale.ROOT);
    }

    /** Moves the screen along world Y by the movement step in the given direction. */
    private void moveWorldVertical(double sign) {
        Display d = selected(); if (d == null) return;
        BrivaNia.sendControl("move_world_y", d.id, t -> t.m_128347_("amount", sign * moveStep));
        status = d.transformLocked ? "Screen is locked" : (sign > 0.0D ? "Screen raised" : "Screen lowered");
    }

    private void moveLocal(double x, double y, double z) {
        Display d = selected(); if (d == null) return;
        BrivaNia.sendControl("move_local", d.id, t -> { t.m_128347_("x", x); t.m_128347_("y", y); t.m_128347_("z", z); });
        status = d.transformLocked ? "Screen is locked" : "Moved";
    }

    private void moveToward(double amount) {
        Display d = selected(); if (d == null) return;
        BrivaNia.sendControl("move_toward", d.id, t -> t.m_128347_("amount", amount));
        status = d.transformLocked ? "Screen is locked" : amount >= 0.0D ? "Moved closer" : "Moved farther";
    }

    private void rotate(double rx, double ry, double rz) {
        Display d = selected(); if (d == null) return;
        BrivaNia.sendControl("rotate_delta", d.id, t -> { t.m_128347_("rx", rx); t.m_128347_("ry", ry); t.m_128347_("rz", rz); });
        status = d.transformLocked ? "Screen is locked" : "Rotated";
    }

    /**
     * Both sides are clamped to 0.1..512 and the ratio is taken before scaling. Example: 480 × 270
     * with factor 1.1 gives 528 capped to 512 and 297; since width hit the cap, height becomes 512
     * / (16/9) = 288, keeping 16:9.
     */
    private void scaleUniform(double factor) {
        Display d = selected(); if (d == null) return;
        // factor is a plain multiplier; when one side hits the maximum, the other follows the original ratio.
        double w = d.width, h = d.height, max = 512.0;
        double ratio = w / Math.max(0.0001, h);
        w = Math.max(0.1, Math.min(max, w * factor));
        h = Math.max(0.1, Math.min(max, h * factor));
        if (w >= max - 0.001D) h = Math.min(max, w / ratio);
        if (h >= max - 0.001D) w = Math.min(max, h * ratio);
        double fw = w, fh = h;
        BrivaNia.sendControl("resize", d.id, t -> { t.m_128347_("width", fw); t.m_128347_("height", fh); t.m_128379_("preset", true); });
        status = d.transformLocked ? "Screen is locked" : "Uniform scale -> " + fmt(fw) + " × " + fmt(fh);
    }

    private void resizePreset(double w, double h) {
        Display d = selected(); if (d == null) return;
        BrivaNia.sendControl("resize", d.id, t -> { t.m_128347_("width", w); t.m_128347_("height", h); t.m_128379_("preset", true); });
        status = d.transformLocked ? "Screen is locked" : "Size -> " + fmt(w) + " × " + fmt(h);
    }

    /**
     * Input is clamped to 0..90, so adjustCurve at 88 plus 5 sends 90 and at 3 minus 5 sends 0,
     * reported as Flat.
     */
    private void setCurve(double degrees) {
        Display d = selected(); if (d == null) return;
        double value = Math.max(0.0D, Math.min(90.0D, degrees));
        BrivaNia.sendControl("curve", d.id, t -> t.m_128347_("degrees", value));
        status = d.transformLocked ? "Screen is locked" : Math.abs(value) < 0.01D ? "Screen -> Flat" : "Curve -> " + fmt(value) + "°";
    }

    private void adjustCurve(double delta) {
        Display d = selected(); if (d != null) setCurve(d.curveDegrees + delta);
    }

    /**
     * Volume is kept in 0..1 before sending: 0.95 + 0.1 is sent as 1.0 and shown as 100%.
     */
    private void volume(double delta) {
        Display d = selected(); if (d == null) return; double v = Math.max(0, Math.min(1, d.volume + delta));
        BrivaNia.sendControl("volume", d.id, t -> t.m_128347_("volume", v)); status = "Volume -> " + Math.round(v * 100) + "%";
    }

    private void action(String name, String message) { Display d = selected(); if (d != null) { BrivaNia.sendControl(name, d.id, t -> {}); status = message; } }

    private void resolution(int w, int h) {
        Display d = selected(); if (d == null) return;
        // 4K is applied only after confirmation; the callback hands this same screen back to
        // f_96541_.m_91152_ before applying, so state such as tab and selection is kept.
        if (w >= 3840) { f_96541_.m_91152_(new ConfirmScreen(ok -> { f_96541_.m_91152_(this); if (ok) sendResolution(d, w, h); }, Component.m_237113_("Use 4K browser resolution?"), Component.m_237113_("4K can reduce FPS on large displays."))); return; }
        sendResolution(d, w, h);
    }
    /**
     * Resolution is a local setting held in ClientDisplays, not a control message, so the screen
     * rebuilds itself to update the selected preset.
     */
    private void sendResolution(Display d, int w, int h) {
        ClientDisplays.setLocalResolution(d, w, h);
        status = "Local resolution -> " + w + "×" + h;
        refresh();
    }

    /**
     * Checks run in order and need exact matches except PERF and CINEMA: 1280 × 720 at 30 fps is
     * PERF, but 1280 × 720 at 60 fps matches none and falls to CUSTOM.
     */
    private String qualityLabel(Display d) {
        int w = ClientDisplays.browserWidth(d), h = ClientDisplays.browserHeight(d), fps = ClientDisplays.browserFps(d);
        if (w <= 1280 && h <= 720 && fps <= 30) return "PERF";
        if (w == 1920 && h == 1080 && fps >= 60) return "SMOOTH";
        if (w == 2560 && h == 1440 && fps >= 60) return "ULTRA";
        if (w >= 3840 && h >= 2160 && fps >= 60) return "CINEMA";
        return "CUSTOM";
    }

    /**
     * Presets cycle PERF, SMOOTH, ULTRA, CINEMA and back to PERF; any CUSTOM setup jumps to SMOOTH
     * 1080p60. This path sets 4K without the confirmation used by the resolution buttons.
     */
    private void cycleQuality() {
        Display d = selected(); if (d == null) return;
        String q = qualityLabel(d); int w, h, fps; String next;
        switch (q) {
            case "PERF" -> { w = 1920; h = 1080; fps = 60; next = "SMOOTH 1080p60"; }
            case "SMOOTH" -> { w = 2560; h = 1440; fps = 60; next = "ULTRA 1440p60"; }
            case "ULTRA" -> { w = 3840; h = 2160; fps = 60; next = "CINEMA 4K60"; }
            case "CINEMA" -> { w = 1280; h = 720; fps = 30; next = "PERFORMANCE 720p30"; }
            default -> { w = 1920; h = 1080; fps = 60; next = "SMOOTH 1080p60"; }
        }
        ClientDisplays.setLocalResolution(d, w, h);
        ClientDisplays.setLocalFps(d, fps);
        status = "Local quality -> " + next;
        refresh();
    }

    private void cycleFps() {
        // Cycle is 15, 30, 60, 120 then back to 15; values between steps round up, so 45 becomes
        // 60 and anything above 60 wraps to 15.
        Display d = selected(); if (d == null) return; int fps = ClientDisplays.browserFps(d); int next = fps <= 15 ? 30 : fps <= 30 ? 60 : fps <= 60 ? 120 : 15;
        ClientDisplays.setLocalFps(d, next);
        status = "Local FPS -> " + next;
        refresh();
    }

    private void cycleSleep() {
        // Cycle is off (0), 64, 128, 256, then off; negative distances count as off and 100 moves
        // to 128.
        Display d = selected(); if (d == null) return; double next = d.sleepDistance <= 0 ? 64 : d.sleepDistance <= 64 ? 128 : d.sleepDistance <= 128 ? 256 : 0;
        BrivaNia.sendControl("sleep_distance", d.id, t -> t.m_128347_("distance", next)); status = next <= 0 ? "Auto-sleep OFF" : "Auto-sleep -> " + fmt(next) + " blocks";
    }

    private static String sleepLabel(double d) { return d <= 0 ? "OFF" : fmt(d) + "m"; }

    /**
     * Same preference as select(): a non-blank live browser URL, else the stored d.url, else empty
     * when nothing is selected.
     */
    private String currentUrl() {
        Display d = selected(); if (d == null) return ""; ClientDisplays.View v = ClientDisplays.views.get(d.id);
        if (v != null) try { String u = v.browser.getURL(); if (u != null && !u.isBlank()) return u; } catch (Throwable ignored) {}
        return d.url;
    }

    /**
     * Pasting writes through the box so its own length limit applies, then reads the result back
     * into urlText.
     */
    private void pasteUrl() { if (urlBox == null) return; String clip = f_96541_.f_91068_.m_90876_(); if (clip != null && !clip.isBlank()) { urlBox.m_94144_(clip.trim()); urlText = urlBox.m_94155_(); status = "URL pasted"; } }

    private void goUrl() {
        Display d = selected(); if (d == null || urlBox == null) return; if (!ClientDisplays.canControl(d)) { status = "VIEW ONLY — only the screen owner can change the URL"; return; }
        String u = urlBox.m_94155_().trim(); if (u.isEmpty()) return; if (!u.contains("://") && !u.equals("brivania:test")) u = "https://" + u;
        if (!DisplayRules.validUrl(u)) { status = "Invalid URL (http/https only)"; return; }
        String url = u; BrivaNia.sendControl("url", d.id, t -> t.m_128359_("url", url)); d.url = url; d.resumeTime = 0D; d.resumeMediaSrc = ""; d.resumePlaying = false; urlText = url; status = "Loading URL";
    }

    private int scrollbarX() { return contentX() + contentW() - 11; }
    private int scrollbarTop() { return contentTop() + 4; }
    private int scrollbarBottom() { return contentBottom() - 4; }
    /**
     * Thumb length is the visible share of the track, at least 28 pixels. Example: a 302-pixel
     * track with 310 visible of 865 gives 302 × 310 / 865 = 108.
     */
    private int scrollbarThumbHeight() { int track = Math.max(1, scrollbarBottom() - scrollbarTop()); return Math.max(28, (int) (track * ((double) viewportH() / Math.max(viewportH(), contentHeight)))); }
    /**
     * The thumb travels over track minus thumb, in proportion to scroll / maxScroll, so it reaches
     * the bottom exactly at maximum scroll.
     */
    private int scrollbarThumbY() { if (maxScroll() <= 0) return scrollbarTop(); int track = Math.max(1, scrollbarBottom() - scrollbarTop()); int thumb = scrollbarThumbHeight(); return scrollbarTop() + (int) Math.round((track - thumb) * ((double) scroll() / maxScroll())); }
    /**
     * The hit area is wider than the 8-pixel track, 7 pixels left and 9 right, and both hit tests
     * are false when nothing can scroll.
     */
    private boolean overScrollbar(double x, double y) { return maxScroll() > 0 && x >= scrollbarX() - 7 && x <= scrollbarX() + 17 && y >= scrollbarTop() - 2 && y <= scrollbarBottom() + 2; }
    private boolean overScrollableBody(double x, double y) { return maxScroll() > 0 && x >= contentX() - 10 && x <= panelX() + panelW() - 6 && y >= contentTop() - 24 && y <= contentBottom() + 4; }
    /**
     * scrollbarDragOffset keeps the grab point under the pointer; q is clamped to 0..1 before
     * becoming a pixel offset, and the rebuild moves widgets to the new offset.
     */
    private void dragScrollbarTo(double y) {
        if (maxScroll() <= 0) return; int track = Math.max(1, scrollbarBottom() - scrollbarTop()); int thumb = scrollbarThumbHeight(); int travel = Math.max(1, track - thumb);
        double q = (y - scrollbarTop() - scrollbarDragOffset) / travel; q = Math.max(0.0D, Math.min(1.0D, q)); rememberedScroll.put(tab, (int) Math.round(q * maxScroll())); refresh();
    }

    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each unit of delta moves 38 pixels, positive delta scrolling up; the event is consumed
        // over the body even at a limit, and a rebuild happens only when the offset actually
        // changes.
        if (overScrollableBody(mouseX, mouseY)) { int next = (int) Math.round(scroll() - delta * 38.0D); next = Math.max(0, Math.min(maxScroll(), next)); if (next != scroll()) { rememberedScroll.put(tab, next); refresh(); } return true; }
        return super.m_6050_(mouseX, mouseY, delta);
    }
    /**
     * Pressing on the thumb keeps the grab offset; pressing elsewhere on the track uses half the
     * thumb height, centering the thumb under the pointer before jumping there.
     */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { if (button == 0 && overScrollbar(mouseX, mouseY)) { int ty = scrollbarThumbY(), th = scrollbarThumbHeight(); scrollbarDragging = true; scrollbarDragOffset = (mouseY >= ty && mouseY <= ty + th) ? (mouseY - ty) : th / 2.0D; dragScrollbarTo(mouseY); return true; } return super.m_6375_(mouseX, mouseY, button); }
    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { if (button == 0 && scrollbarDragging) { dragScrollbarTo(mouseY); return true; } return super.m_7979_(mouseX, mouseY, button, dragX, dragY); }
    @Override public boolean m_6348_(double mouseX, double mouseY, int button) { if (button == 0 && scrollbarDragging) { scrollbarDragging = false; return true; } return super.m_6348_(mouseX, mouseY, button); }

    /**
     * A display removed elsewhere clears selectedId here, so the rebuild's call to selected()
     * falls back to the shared or first display.
     */
    @Override public void m_86600_() { if (seenRevision != ClientDisplays.revision) { seenRevision = ClientDisplays.revision; if (selectedId != null && !ClientDisplays.displays.containsKey(selectedId)) selectedId = null; refresh(); } }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        int px = panelX(), py = panelY(), pw = panelW(), ph = panelH();
        g.m_280509_(px, py, px + pw, py + ph, 0xBC10151D);
        g.m_280509_(px, py, px + pw, py + 2, 0xEE43D7C7);
        g.m_280509_(px, py + headerH(), px + pw, py + headerH() + 1, 0xB82C3542);
        g.m_280509_(px + sidebarW(), py + headerH(), px + sidebarW() + 1, py + ph - footerH(), 0xB82C3542);
        g.m_280509_(px, py + ph - footerH(), px + pw, py + ph - footerH() + 1, 0xB82C3542);
        g.m_280056_(f_96547_, "BRIVANIA", px + 18, py + 18, 0xFF65E7D8, false);
        g.m_280056_(f_96547_, "REMOTE CONTROL", px + 18, py + 34, 0xFFE0E7EF, false);
        Display d = selected(); if (d != null) {
            // Size shown is width and height multiplied by d.scale; browser size and fps come from
            // ClientDisplays, the local values the WEB tab edits.
            String meta = fmt(d.width * d.scale) + " × " + fmt(d.height * d.scale) + " blocks" + "   •   " + ClientDisplays.browserWidth(d) + "×" + ClientDisplays.browserHeight(d) + "   •   " + ClientDisplays.browserFps(d) + " fps LOCAL" + (d.curved() ? "   •   curve " + Math.round(d.curveDegrees) + "°" : "") + (d.privateDisplay ? "   •   PRIVATE" : "");
            g.m_280056_(f_96547_, meta, px + 18, py + 52, 0xFF9CA9B8, false);
        }
        String page = switch (tab) { case HOME -> "HOME"; case ADJUST -> "ADJUST"; case WEB -> "WEB"; case MORE -> "MORE"; };
        g.m_280056_(f_96547_, page, contentX(), py + 82, 0xFFE8EEF6, false);
        // Card drawing sits between m_280588_ with the content rectangle and m_280618_, and cards
        // entirely outside the viewport are skipped before any drawing.
        g.m_280588_(contentX(), contentTop(), contentX() + contentW(), contentBottom());
        for (Card c : cards) {
            int y = contentTop() + c.y - scroll(); if (y + c.h < contentTop() || y > contentBottom()) continue;
            int x = contentX();
            g.m_280509_(x, y, x + contentW(), y + c.h, 0xA818212C);
            g.m_280509_(x, y, x + 3, y + c.h, 0xD02D4A58);
            g.m_280056_(f_96547_, c.title, x + 14, y + 12, 0xFFF0F5FA, false);
            if (c.subtitle != null && !c.subtitle.isBlank()) g.m_280056_(f_96547_, shortText(c.subtitle, 74), x + 14, y + 26, 0xFFB0BBC8, false);
        }
        g.m_280618_();
        // Footer shows the hovered button's hint, otherwise the current status.
        String footer = status;
        // Takes the first button in hintButtons order that has f_93624_ set and reports m_5953_
        // for the pointer.
        for (FlatButton b : hintButtons) if (b.f_93624_ && b.m_5953_(mouseX, mouseY) && b.hint != null && !b.hint.isBlank()) { footer = b.hint; break; }
        g.m_280056_(f_96547_, shortText(footer, 90), px + 16, py + ph - footerH() + 11, 0xFFD0D8E1, false);
        // Badges are laid out right to left: each call returns its left edge minus a 5-pixel gap
        // for the next, and empty texts take no space. Only the ON/OFF badge is always drawn.
        if (d != null) { int bx = px + pw - 16; bx = badge(g, bx, py + ph - footerH() + 7, d.transformLocked ? "LOCK" : "", "WARN"); bx = badge(g, bx, py + ph - footerH() + 7, d.aspectLocked ? "RATIO" : "", "GOOD"); bx = badge(g, bx, py + ph - footerH() + 7, d.privateDisplay ? "PRIVATE" : "", "GOOD"); bx = badge(g, bx, py + ph - footerH() + 7, d.curved() ? "CURVE" : "", "GOOD"); bx = badge(g, bx, py + ph - footerH() + 7, d.favorite ? "FAV" : "", "GOOD"); badge(g, bx, py + ph - footerH() + 7, d.powered ? "ON" : "OFF", d.powered ? "GOOD" : "WARN"); }
        // Widgets are drawn after the panel and cards so they sit on top; the scrollbar comes last
        // and sits above everything.
        super.m_88315_(g, mouseX, mouseY, partial);
        if (maxScroll() > 0) {
            int x = scrollbarX(), top = scrollbarTop(), bottom = scrollbarBottom(), th = scrollbarThumbHeight(), ty = scrollbarThumbY();
            // Uses the same widened area as overScrollbar, and stays highlighted for the whole
            // drag even when the pointer leaves it.
            boolean hot = scrollbarDragging || (mouseX >= x - 7 && mouseX <= x + 17 && mouseY >= top - 2 && mouseY <= bottom + 2);
            g.m_280509_(x, top, x + 8, bottom, hot ? 0xB02B3744 : 0x9026313D);
            g.m_280509_(x + 1, ty, x + 7, ty + th, hot ? 0xFF65E7D8 : 0xE843D7C7);
        }
    }

    /**
     * Width is the text width plus 10, giving 5 pixels of padding each side; any kind other than
     * "GOOD" uses the warning colors.
     */
    private int badge(GuiGraphics g, int right, int y, String text, String kind) {
        if (text == null || text.isEmpty()) return right; int w = f_96547_.m_92895_(text) + 10; int x = right - w; int bg = "GOOD".equals(kind) ? 0xB8193D38 : 0xB84A3522; int fg = "GOOD".equals(kind) ? 0xFF69E2D3 : 0xFFFFCA80;
        g.m_280509_(x, y, right, y + 16, bg); g.m_280056_(f_96547_, text, x + 5, y + 4, fg, false); return x - 5;
    }

    private static double nextMoveStep(double current) { if (current < 0.15D) return 0.25D; if (current < 0.5D) return 1.0D; if (current < 2.0D) return 5.0D; return 0.1D; }
    private static double nextRotationStep(double current) { if (current < 2.0D) return 5.0D; if (current < 10.0D) return 15.0D; if (current < 30.0D) return 45.0D; if (current < 60.0D) return 90.0D; return 1.0D; }
    /**
     * Whole numbers within 1e-8 print without decimals (2.0 gives "2"); others print with two
     * decimals under Locale.ROOT, so 1.5 gives "1.50" with a dot.
     */
    private static String fmt(double d) { if (Math.abs(d - Math.rint(d)) < 0.00000001D) return Long.toString(Math.round(d)); return String.format(Locale.ROOT, "%.2f", d); }
    /**
     * Result never exceeds max for max of 4 or more: a 30-character name with max 24 keeps 21
     * characters plus "...".
     */
    private static String shortText(String s, int max) { if (s == null) return ""; return s.length() > max ? s.substring(0, Math.max(1, max - 3)) + "..." : s; }

    /**
     * Stores its tone, selected mark, hint and action; press runs only when f_93623_ is set, and
     * when it is clear the tone colors are replaced by a muted set.
     */
    private static final class FlatButton extends AbstractButton {
        private final Tone tone; private final boolean selected; private final Runnable press; private final String hint;
        FlatButton(int x, int y, int w, int h, Component label, Tone tone, boolean selected, String hint, Runnable press) { super(x, y, w, h, label); this.tone = tone; this.selected = selected; this.hint = hint; this.press = press; }
        @Override public void m_5691_() { if (f_93623_) press.run(); }
        @Override protected void m_168797_(NarrationElementOutput output) { m_168802_(output); }
        /**
         * Border is a full rectangle with the background inset by 1 pixel; selected buttons add a
         * 3-pixel accent strip on the left. Label y uses (height - 8) / 2, so a 22-pixel button
         * puts text 7 pixels down.
         */
        @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
            boolean hover = m_198029_(); int bg, border, fg;
            switch (tone) {
                case PRIMARY -> { bg = hover ? 0xD0267C74 : 0xC0205F5A; border = 0xE843D7C7; fg = 0xFFF2FFFD; }
                case GOOD -> { bg = hover ? 0xD0285F55 : 0xC0214B44; border = 0xE852CDBD; fg = 0xFFE8FFFB; }
                case WARN -> { bg = hover ? 0xD06B4A29 : 0xC0503820; border = 0xE8D9A45D; fg = -7496; }
                case DANGER -> { bg = hover ? 0xD0713639 : 0xC0542B2E; border = 0xE8D76A70; fg = -7966; }
                case GHOST -> { bg = hover ? 0xC827323F : 0xA81A232E; border = selected ? 0xE843D7C7 : 0xB8344151; fg = selected ? 0xFFEFFFFC : 0xFFD0D8E1; }
                default -> { bg = hover ? 0xD033404F : 0xB826313D; border = selected ? 0xE843D7C7 : 0xC03B4858; fg = 0xFFF0F4F8; }
            }
            if (!f_93623_) { bg = 0x801B222B; border = 0x902A333E; fg = 0xFF697583; }
            g.m_280509_(m_252754_(), m_252907_(), m_252754_()+f_93618_, m_252907_()+f_93619_, border);
            g.m_280509_(m_252754_()+1, m_252907_()+1, m_252754_()+f_93618_-1, m_252907_()+f_93619_-1, bg);
            if (selected) g.m_280509_(m_252754_()+1,m_252907_()+1,m_252754_()+4,m_252907_()+f_93619_-1,0xE843D7C7);
            g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_()+f_93618_/2, m_252907_()+(f_93619_-8)/2, fg);
        }
    }
}
