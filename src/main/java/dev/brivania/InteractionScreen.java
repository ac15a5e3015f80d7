/*
 * Turns the whole screen into a browser controller: a toolbar laid out by f_96543_ sits on top,
 * and pointer events below it are raycast through pick to the display under the cursor and
 * forwarded to that display's browser view. A click on a controllable display makes its view
 * `focused`, and from then on keys and characters go to that browser unless the URL box has focus.
 * releaseBrowser sends a release for every held key and button before focus moves or the screen
 * closes. Per-display tab lists live in the shared static TABS store, and the tick hook records
 * live addresses into it and rebuilds the toolbar when the tab row is out of date.
 */
package dev.brivania;

import dev.brivania.core.BrowserTabStore;
import dev.brivania.core.DisplayRules;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Whole-screen browser control: a command bar on top and live interaction
 * everywhere else, routed by raycast to the display under the pointer.
 * Click into a screen to focus it and type freely. Esc or F8 closes the
 * screen, even while the URL bar is focused.
 */
public class InteractionScreen extends Screen {
    /**
     * TOOLBAR_H is the bar height with only the button row, and DETAILS_H is the height with the
     * two status lines; toolbarHeight adds the tab row and the narrow-window control row on top of
     * these.
     */
    private static final int TOOLBAR_H = 30;
    private static final int DETAILS_H = 60;
    /**
     * These toggles are static, so they are shared by every instance, but the constructor resets
     * them so each opening starts collapsed.
     */
    private static boolean showDetails = false;
    private static boolean showTabs = false;
    /**
     * tabOffset is the index of the first tab button drawn; buildTabRow clamps it to the range
     * 0..count-visible on every rebuild.
     */
    private int tabOffset = 0;
    /**
     * revealActiveTab is cleared by the tab arrow buttons for exactly one rebuild, so a manual
     * scroll is not undone by snapping back to the active tab.
     */
    private boolean revealActiveTab = true;
    /**
     * These three fields record what the tab row was last built from, and the tick hook compares
     * them with the store to decide whether to rebuild. The -1 count never matches a real
     * snapshot.
     */
    private UUID renderedTabsFor;
    private int renderedTabCount = -1;
    private int renderedActiveTab = -1;
    /**
     * TABS is static, so tabs survive closing and reopening this screen; the supplier resolves the
     * properties path against f_91069_ only when the store asks for it.
     */
    private static final BrowserTabStore TABS = new BrowserTabStore(() ->
            Minecraft.m_91087_().f_91069_.toPath().resolve("config/brivania-tabs.properties"));
    /**
     * Lets other client code record a display's new address without an open screen; a null
     * display, a display the player cannot control or an invalid URL is ignored without any
     * message.
     */
    static void rememberAddress(Display display, String url) {
        if (display != null && ClientDisplays.canControl(display) && DisplayRules.validUrl(url))
            TABS.replace(display.id, url);
    }
    /**
     * When false, pick results are neither published through ClientDisplays nor drawn as the
     * crosshair; pointer events are still forwarded.
     */
    private static boolean pointerVisuals = true;

    /**
     * focused and focusedDisplay are set together on a click and cleared together in
     * releaseBrowser, so a non-null focused always has its display alongside it.
     */
    private ClientDisplays.View focused;
    private Display focusedDisplay;
    /**
     * hoverHit holds the latest pick result, refreshed every frame and on each pointer event;
     * activeView and activeDisplay fall back to it when nothing is focused.
     */
    private Display.Hit hoverHit;
    /**
     * keys and buttons hold the codes pressed into the focused browser and not yet released, so
     * releaseBrowser can send the matching releases and no input stays stuck down.
     */
    private final Set<Integer> keys = new HashSet<>();
    private final Set<Integer> buttons = new HashSet<>();
    /**
     * lastX and lastY are the last pixel coordinates on the focused view; releases reuse them
     * because a release can arrive after the pointer has left the display.
     */
    private int lastX, lastY;

    private EditBox urlBox;
    // Set by Paste, so the URL box takes back the focus that the clicked button takes.
    private boolean refocusUrl;
    private String status = "Move over a web display and click to focus";

    /**
     * The constructor resets the shared toggles so a fresh screen shows only the top bar.
     */
    public InteractionScreen() {
        super(Component.m_237113_("BrivaNia interaction"));
        showDetails = false;
        showTabs = false;
    }

    @Override public boolean m_7043_() { return false; }

    static boolean pointerVisualsEnabled() { return pointerVisuals; }

    /**
     * Disabling clears the published hit at once; otherwise the last marker would stay on the
     * display until the next pick.
     */
    static void setPointerVisualsEnabled(boolean enabled) {
        pointerVisuals = enabled;
        if (!enabled) ClientDisplays.clearInteractionHit();
    }

    @Override
    protected void m_7856_() {
        // Widgets are placed left to right with a running x. Each optional button appears only
        // when f_96543_ reaches its threshold, and x advances by the button width plus a 4-unit
        // gap.
        int x = 6;
        int y = 6;
        if (this.f_96543_ >= 225) {
            m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> back()).m_252987_(x, y, 30, 20).m_253136_());
            x += 34;
        }
        if (this.f_96543_ >= 260) {
            m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> forward()).m_252987_(x, y, 30, 20).m_253136_());
            x += 34;
        }
        if (this.f_96543_ >= 360) {
            m_142416_(Button.m_253074_(Component.m_237113_("Reload"), b -> reload()).m_252987_(x, y, 52, 20).m_253136_());
            x += 56;
        }
        if (this.f_96543_ >= 550) {
            m_142416_(Button.m_253074_(Component.m_237113_("Hard"), b -> hardReload()).m_252987_(x, y, 44, 20).m_253136_());
            x += 48;
        }

        int go = 36;
        int infoW = 42;
        int tabW = 44;
        // A width of 0 means the button does not fit on the top bar, and the details row adds it
        // instead when extraControlsRow holds.
        int paste = this.f_96543_ >= 430 ? 48 : 0;
        int ptrW = this.f_96543_ >= 620 ? 86 : 0;
        int lasW = this.f_96543_ >= 720 ? 78 : 0;
        // reserved is the space needed for everything to the right of the URL box, gaps and
        // margins included. For f_96543_ = 400, the buttons <, > and Reload fit, so x reaches 130;
        // reserved is 4+40+48+42+6+52 = 192, which leaves urlW = 78.
        int reserved = 4 + (go + 4) + (tabW + 4) + infoW + 6
                + (paste > 0 ? paste + 4 : 0)
                + (ptrW > 0 ? ptrW + 4 : 0)
                + (lasW > 0 ? lasW + 4 : 0);
        // The URL box never gets narrower than 50.
        int urlW = Math.max(50, this.f_96543_ - x - reserved);
        urlBox = new EditBox(this.f_96547_, x, y, urlW, 20, Component.m_237113_("URL"));
        urlBox.m_94199_(DisplayRules.MAX_URL_LENGTH);
        urlBox.m_257771_(Component.m_237113_("https://..."));
        m_142416_(urlBox);
        x += urlW + 4;
        m_142416_(Button.m_253074_(Component.m_237113_("Go"), b -> goUrl()).m_252987_(x, y, go, 20).m_253136_());
        x += go + 4;
        if (paste > 0) {
            m_142416_(Button.m_253074_(Component.m_237113_("Paste"), b -> pasteUrl()).m_252987_(x, y, paste, 20).m_253136_());
            x += paste + 4;
        }
        if (ptrW > 0) {
            // The label is fixed when the button is built, so the toggle calls refreshToolbar to
            // rebuild it with the new text.
            m_142416_(Button.m_253074_(Component.m_237113_(pointerVisuals ? "Pointer ON" : "Pointer OFF"), b -> {
                setPointerVisualsEnabled(!pointerVisuals);
                refreshToolbar();
            }).m_252987_(x, y, ptrW, 20).m_253136_());
            x += ptrW + 4;
        }
        if (lasW > 0) {
            m_142416_(Button.m_253074_(Component.m_237113_(ClientDisplays.interactionLaser ? "Laser ON" : "Laser OFF"), b -> {
                ClientDisplays.interactionLaser = !ClientDisplays.interactionLaser;
                refreshToolbar();
            }).m_252987_(x, y, lasW, 20).m_253136_());
            x += lasW + 4;
        }
        m_142416_(Button.m_253074_(Component.m_237113_(showTabs ? "Tabs-" : "Tabs"), b -> {
            showTabs = !showTabs;
            refreshToolbar();
        }).m_252987_(x, y, tabW, 20).m_253136_());
        x += tabW + 4;
        m_142416_(Button.m_253074_(Component.m_237113_(showDetails ? "Hide" : "Info"), b -> {
            showDetails = !showDetails;
            refreshToolbar();
        }).m_252987_(x, y, infoW, 20).m_253136_());
        // The tab row is built after the top bar so its buttons follow the toolbar's own.
        if (showTabs) buildTabRow();

        // The second row holds only the controls that the top bar dropped. It sits at 61 under a
        // tab row, and at 33 without one.
        if (showDetails && extraControlsRow()) {
            int ex = 6;
            int ey = showTabs ? 61 : 33;
            if (paste == 0) {
                m_142416_(Button.m_253074_(Component.m_237113_("Paste"), b -> pasteUrl()).m_252987_(ex, ey, 48, 20).m_253136_());
                ex += 52;
            }
            if (ptrW == 0) {
                m_142416_(Button.m_253074_(Component.m_237113_(pointerVisuals ? "Pointer ON" : "Pointer OFF"), b -> {
                    setPointerVisualsEnabled(!pointerVisuals);
                    refreshToolbar();
                }).m_252987_(ex, ey, 86, 20).m_253136_());
                ex += 90;
            }
            if (lasW == 0) {
                m_142416_(Button.m_253074_(Component.m_237113_(ClientDisplays.interactionLaser ? "Laser ON" : "Laser OFF"), b -> {
                    ClientDisplays.interactionLaser = !ClientDisplays.interactionLaser;
                    refreshToolbar();
                }).m_252987_(ex, ey, 78, 20).m_253136_());
            }
        }
        // Forcing the sync fills the new box even if it would count as focused; refreshToolbar
        // then puts back any text that was typed before the rebuild.
        syncUrl(true);
    }


    /**
     * The tab actions and the tab row work on whatever activeDisplay picks: the focused display,
     * then the hovered one, then the selected one.
     */
    private Display tabDisplay() { return activeDisplay(); }

    /**
     * Prefers the browser's current address because the page may have navigated on its own. An
     * exception or an invalid live value falls back to the display's stored url, and a null
     * display gives the default start page.
     */
    private String tabLiveUrl(Display display) {
        if (display == null) return "https://www.google.com/";
        ClientDisplays.View view = ClientDisplays.views.get(display.id);
        if (view != null) {
            try {
                String live = view.browser.getURL();
                if (DisplayRules.validUrl(live)) return live;
            } catch (Exception ignored) {}
        }
        return display.url;
    }

    /**
     * Without a display the row is left empty, and the rendered state is recorded as count 0 and
     * active -1 so the tick hook can tell when a display appears.
     */
    private void buildTabRow() {
        Display display = tabDisplay();
        int x = 6;
        int y = 33;
        renderedTabsFor = display == null ? null : display.id;
        if (display == null) {
            renderedTabCount = 0;
            renderedActiveTab = -1;
            return;
        }
        BrowserTabStore.Snapshot snap = TABS.snapshot(display.id, display.url);
        renderedTabCount = snap.urls().size();
        renderedActiveTab = snap.active();
        int count = snap.urls().size();
        // Between 1 and 5 tabs are shown at 58 units each after the controls are taken off. For
        // f_96543_ = 400 that is (400-176)/58 = 3. With 7 tabs, maxOffset is 4; if the active tab
        // has index 5 and the offset is 0, the offset becomes 5-3+1 = 3, which shows buttons 4, 5
        // and *6.
        int visible = Math.max(1, Math.min(5, (this.f_96543_ - 176) / 58));
        int maxOffset = Math.max(0, count - visible);
        tabOffset = Math.max(0, Math.min(tabOffset, maxOffset));
        if (revealActiveTab) {
            if (snap.active() < tabOffset) tabOffset = snap.active();
            if (snap.active() >= tabOffset + visible) tabOffset = Math.max(0, snap.active() - visible + 1);
        }
        // Resetting the flag right after use limits an arrow press to skipping the reveal only
        // once.
        revealActiveTab = true;
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
            tabOffset = Math.max(0, tabOffset - 1); revealActiveTab = false; refreshToolbar();
        }).m_252987_(x, y, 18, 20).m_253136_());
        x += 21;
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
            // maxOffset is captured from this build; the next rebuild clamps the offset again in
            // case the count has changed.
            tabOffset = Math.min(maxOffset, tabOffset + 1); revealActiveTab = false; refreshToolbar();
        }).m_252987_(x, y, 18, 20).m_253136_());
        x += 21;
        for (int i = tabOffset; i < Math.min(count, tabOffset + visible); i++) {
            int index = i;
            // Labels are 1-based, and the active tab is marked with a leading star.
            String label = (index == snap.active() ? "*" : "") + (index + 1);
            m_142416_(Button.m_253074_(Component.m_237113_(label), b -> selectTab(index)).m_252987_(x, y, 54, 20).m_253136_());
            x += 58;
        }
        // Both + and G open the default start page in a new tab; YT opens a second fixed address.
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> newTab("https://www.google.com/")).m_252987_(x, y, 22, 20).m_253136_());
        x += 26;
        m_142416_(Button.m_253074_(Component.m_237113_("X"), b -> closeTab()).m_252987_(x, y, 22, 20).m_253136_());
        x += 26;
        m_142416_(Button.m_253074_(Component.m_237113_("G"), b -> newTab("https://www.google.com/")).m_252987_(x, y, 24, 20).m_253136_());
        x += 28;
        m_142416_(Button.m_253074_(Component.m_237113_("YT"), b -> newTab("https://www.youtube.com/")).m_252987_(x, y, 28, 20).m_253136_());
    }

    /**
     * Switches the display to another tab's address. Held input is released first so it does not
     * leak into the new page, and the url control is sent to the server. The local copy's resume
     * fields are zeroed so the new page does not restore the old playback or scroll. Because
     * releaseBrowser clears focus, the user must click the display again to type into it.
     */
    private void navigateTab(Display display, String url) {
        if (display == null || !ClientDisplays.canControl(display) || !DisplayRules.validUrl(url)) return;
        releaseBrowser();
        BrivaNia.sendControl("url", display.id, t -> t.m_128359_("url", url));
        display.url = url;
        display.resumeTime = 0D;
        display.resumeMediaSrc = "";
        display.resumePlaying = false;
        display.resumeScrollX = 0D;
        display.resumeScrollY = 0D;
        ClientDisplays.View view = ClientDisplays.views.get(display.id);
        if (view != null) {
            try {
                // Browser failures are swallowed; the display record and the server control are
                // already updated, so the screen can still catch up later.
                view.url = url;
                view.browser.setResumeState(url, 0D, false);
                view.browser.loadURL(ClientDisplays.resolveUrl(url));
            } catch (Exception ignored) {}
        }
        ClientDisplays.select(display);
        if (urlBox != null) {
            urlBox.m_94144_(url);
            urlBox.m_93692_(false);
        }
        status = "Switched tab";
    }

    /**
     * The size check happens before the add so the user gets a status message instead of a silent
     * refusal. The current tab's live address goes along with the new one so the store sees where
     * the old tab had navigated.
     */
    private void newTab(String url) {
        if (!ownerControl()) return;
        Display display = tabDisplay();
        if (display == null) return;
        BrowserTabStore.Snapshot before = TABS.snapshot(display.id, display.url);
        if (before.urls().size() >= BrowserTabStore.MAX_TABS) {
            status = "Maximum 8 tabs";
            return;
        }
        TABS.add(display.id, tabLiveUrl(display), url);
        navigateTab(display, url);
        refreshToolbar();
    }

    /**
     * Compares the active index before and after, so clicking the tab that is already active
     * updates the store but does not reload the page.
     */
    private void selectTab(int index) {
        if (!ownerControl()) return;
        Display display = tabDisplay();
        if (display == null) return;
        BrowserTabStore.Snapshot before = TABS.snapshot(display.id, display.url);
        BrowserTabStore.Snapshot after = TABS.select(display.id, tabLiveUrl(display), index);
        if (before.active() != after.active()) navigateTab(display, after.urls().get(after.active()));
        refreshToolbar();
    }

    /**
     * Closing is refused while only one tab remains, so a snapshot always has an active entry to
     * navigate to.
     */
    private void closeTab() {
        if (!ownerControl()) return;
        Display display = tabDisplay();
        if (display == null) return;
        BrowserTabStore.Snapshot before = TABS.snapshot(display.id, display.url);
        if (before.urls().size() == 1) {
            status = "Keep at least one tab";
            return;
        }
        // Close the active tab and show whichever tab the store makes active.
        BrowserTabStore.Snapshot after = TABS.close(display.id, tabLiveUrl(display), before.active());
        navigateTab(display, after.urls().get(after.active()));
        refreshToolbar();
    }

    /**
     * floorMod wraps in both directions: with 4 tabs and active 0, a step of -1 selects index 3,
     * and with active 3 a step of +1 selects 0.
     */
    private void cycleTab(int direction) {
        if (!ownerControl()) return;
        Display display = tabDisplay();
        if (display == null) return;
        BrowserTabStore.Snapshot snap = TABS.snapshot(display.id, display.url);
        selectTab(Math.floorMod(snap.active() + direction, snap.urls().size()));
    }

    /**
     * The text and focus are read before m_169413_ because the old box is discarded. The text is
     * put back after m_7856_ because its syncUrl(true) overwrites the new box.
     */
    private void refreshToolbar() {
        // Rebuilding the widgets recreates the URL box; carry its text and
        // focus over to the new one.
        String preservedUrl = urlBox == null ? null : urlBox.m_94155_();
        boolean wasFocused = urlBox != null && urlBox.m_93696_();
        m_169413_();
        m_7856_();
        if (urlBox != null && preservedUrl != null) {
            urlBox.m_94144_(preservedUrl);
            if (wasFocused) m_7522_(urlBox);
        }
    }

    // Narrow windows move the controls that do not fit the top bar into a
    // second row shown with the details.
    private boolean extraControlsRow() {
        // Below 720 at least the laser toggle is missing from the top bar, so this threshold
        // matches where lasW becomes 0.
        return this.f_96543_ < 720;
    }

    /**
     * Every pointer handler uses this height as the line between toolbar and interaction area. For
     * example, details on, a narrow window and tabs on give 88 + 28 = 116.
     */
    private int toolbarHeight() {
        return (showDetails ? (extraControlsRow() ? 88 : DETAILS_H) : TOOLBAR_H) + (showTabs ? 28 : 0);
    }

    /**
     * Allows about 7 units per character with an 8-character floor. For f_96543_ = 300 the limit
     * is 284/7 = 40, so a 50-character line becomes 37 characters plus "...".
     */
    private String clipInfo(String text) {
        int max = Math.max(8, (this.f_96543_ - 16) / 7);
        return text.length() > max ? text.substring(0, Math.max(0, max - 3)) + "..." : text;
    }

    private void publishVisualHit(Display.Hit hit) {
        if (pointerVisuals) ClientDisplays.setInteractionHit(hit);
        else ClientDisplays.clearInteractionHit();
    }

    /**
     * Points over the toolbar never reach a display even if one lies behind the bar, so clicks on
     * buttons cannot also press a page.
     */
    private Display.Hit pick(double mouseX, double mouseY) {
        if (mouseY < toolbarHeight()) return null;
        return ClientDisplays.hit(ClientDisplays.screenRay(mouseX, mouseY, this.f_96543_, this.f_96544_));
    }

    /**
     * The priority is focused, then hovered, then selected, so the toolbar commands act on the
     * hovered display while nothing is focused.
     */
    private ClientDisplays.View activeView() {
        if (focused != null) return focused;
        if (hoverHit != null) {
            ClientDisplays.View v = ClientDisplays.views.get(hoverHit.display().id);
            if (v != null) return v;
        }
        Display d = ClientDisplays.selected();
        return d == null ? null : ClientDisplays.views.get(d.id);
    }

    private Display activeDisplay() {
        if (focusedDisplay != null) return focusedDisplay;
        if (hoverHit != null) return hoverHit.display();
        return ClientDisplays.selected();
    }

    /**
     * For a controllable display the store's active entry wins over the live browser, so the box
     * shows the tab address. Otherwise it uses the live address, then the stored url, and finally
     * "" when there is no display.
     */
    private String currentUrl() {
        Display d = activeDisplay();
        if (d != null && ClientDisplays.canControl(d)) {
            BrowserTabStore.Snapshot tabs = TABS.snapshot(d.id, d.url);
            return tabs.urls().get(tabs.active());
        }
        ClientDisplays.View v = activeView();
        if (v != null) {
            try {
                String live = v.browser.getURL();
                if (live != null && !live.isBlank()) return live;
            } catch (Throwable ignored) {}
        }
        return d == null ? "" : d.url;
    }

    /**
     * The tick hook calls this with force false so the box does not overwrite what the user is
     * typing.
     */
    private void syncUrl(boolean force) {
        if (urlBox == null) return;
        // Leave the box alone while the user is editing it, unless forced.
        if (!force && urlBox.m_93696_()) return;
        String current = currentUrl();
        // Only touch the box when the address actually changed.
        if (!current.equals(urlBox.m_94155_())) urlBox.m_94144_(current);
    }

    /**
     * Sets a status message explaining each refusal, since the button that called it gives no
     * other feedback.
     */
    private boolean ownerControl() {
        Display d = activeDisplay();
        if (d == null) {
            status = "Point at or focus a screen first";
            return false;
        }
        if (!ClientDisplays.canControl(d)) {
            status = "VIEW ONLY — only the screen owner can control this public screen";
            return false;
        }
        return true;
    }

    /**
     * back, forward and both reloads act on activeView, which may be the hovered display rather
     * than the focused one; without a view they set no status.
     */
    private void back() {
        if (!ownerControl()) return;
        ClientDisplays.View v = activeView();
        if (v != null) { v.browser.goBack(); status = "Back"; }
    }

    private void forward() {
        if (!ownerControl()) return;
        ClientDisplays.View v = activeView();
        if (v != null) { v.browser.goForward(); status = "Forward"; }
    }

    private void reload() {
        if (!ownerControl()) return;
        ClientDisplays.View v = activeView();
        if (v != null) { v.browser.reload(); status = "Reloading"; }
    }

    private void hardReload() {
        if (!ownerControl()) return;
        ClientDisplays.View v = activeView();
        if (v != null) { v.browser.hardReload(); status = "Hard reload — cache bypassed"; }
    }

    /**
     * The blank check keeps an empty clipboard from wiping the box. refocusUrl is set because the
     * Paste button press takes focus after this runs, and the click handler hands it back.
     */
    private void pasteUrl() {
        if (urlBox == null) return;
        String clip = this.f_96541_.f_91068_.m_90876_();
        if (clip != null && !clip.isBlank()) {
            urlBox.m_94144_(clip.trim());
            m_7522_(urlBox);
            refocusUrl = true;
            status = "Pasted URL — press Enter or Go";
        }
    }

    /**
     * Unlike navigateTab, this keeps the current focus and replaces the active tab's address
     * instead of adding a tab.
     */
    private void goUrl() {
        Display d = activeDisplay();
        if (d == null || urlBox == null) {
            status = "Point at or focus a screen first";
            return;
        }
        if (!ClientDisplays.canControl(d)) {
            status = "VIEW ONLY — only the owner can change the URL";
            return;
        }
        String url = urlBox.m_94155_().trim();
        if (url.isEmpty()) return;
        if (!url.contains("://") && !url.equals("brivania:test")) url = "https://" + url;
        if (!DisplayRules.validUrl(url)) {
            status = "Invalid URL (http/https only)";
            return;
        }
        // The store is updated before the load so that currentUrl, which prefers the store,
        // already shows the new address on the next sync.
        TABS.replace(d.id, url);
        String target = url;
        BrivaNia.sendControl("url", d.id, t -> t.m_128359_("url", target));
        d.url = target;
        // The resume fields are zeroed so the new page starts at the top without restoring the
        // previous page's media.
        d.resumeTime = 0D;
        d.resumeMediaSrc = "";
        d.resumePlaying = false;
        d.resumeScrollX = 0D;
        d.resumeScrollY = 0D;
        ClientDisplays.View v = ClientDisplays.views.get(d.id);
        if (v != null) {
            try {
                v.url = target;
                v.browser.setResumeState(target, 0D, false);
                v.browser.loadURL(ClientDisplays.resolveUrl(target));
            } catch (Throwable ignored) {}
        }
        urlBox.m_94144_(target);
        urlBox.m_93692_(false);
        status = "Loading " + target;
    }

    @Override
    public void m_86600_() {
        // Focus is dropped as soon as control is lost, and the pressed keys and buttons are
        // released with it.
        if (focusedDisplay != null && !ClientDisplays.canControl(focusedDisplay))
            releaseBrowser();
        Display tabDisplay = activeDisplay();
        // Only displays with a live view are observed, since tabLiveUrl would otherwise just
        // return the stored url.
        if (tabDisplay != null && ClientDisplays.canControl(tabDisplay)
                && ClientDisplays.views.containsKey(tabDisplay.id))
            TABS.observe(tabDisplay.id, tabLiveUrl(tabDisplay));
        if (showTabs) {
            Display current = tabDisplay();
            UUID currentId = current == null ? null : current.id;
            BrowserTabStore.Snapshot snap = current == null ? null : TABS.snapshot(current.id, current.url);
            int count = snap == null ? 0 : snap.urls().size();
            int active = snap == null ? -1 : snap.active();
            // The tab row is rebuilt when the target display, the tab count or the active index
            // differs from what was last drawn.
            if (!Objects.equals(currentId, renderedTabsFor)
                    || count != renderedTabCount || active != renderedActiveTab)
                refreshToolbar();
        }
        syncUrl(false);
    }

    @Override
    public void m_94757_(double mouseX, double mouseY) {
        // Moving onto the toolbar clears the hover, so the display marker disappears while the
        // user works the buttons.
        if (mouseY < toolbarHeight()) {
            hoverHit = null;
            ClientDisplays.clearInteractionHit();
            return;
        }
        Display.Hit hit = pick(mouseX, mouseY);
        hoverHit = hit;
        publishVisualHit(hit);
        // Move events are sent to any controllable hovered view, focused or not, so pages can show
        // hover effects before a click.
        if (hit == null || !ClientDisplays.canControl(hit.display())) return;
        ClientDisplays.View v = ClientDisplays.views.get(hit.display().id);
        if (v != null) {
            // u and v are scaled to pixels and clamped to 0..w-1. With w = 1280, u = 0.5 gives
            // 640, and u = 1.0 gives 1280, clamped to 1279.
            int x = Math.min(v.w - 1, Math.max(0, (int) (hit.u() * v.w)));
            int y = Math.min(v.h - 1, Math.max(0, (int) (hit.v() * v.h)));
            v.browser.sendMouseMove(x, y);
            // lastX and lastY track only the focused view, so releases land where that browser
            // last saw the pointer.
            if (v == focused) {
                lastX = x;
                lastY = y;
            }
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (mouseY < toolbarHeight()) {
            // After super handles the button, a Paste click hands focus back to the URL box.
            boolean handled = super.m_6375_(mouseX, mouseY, button);
            if (refocusUrl) { refocusUrl = false; m_7522_(urlBox); }
            return handled;
        }
        Display.Hit hit = pick(mouseX, mouseY);
        hoverHit = hit;
        publishVisualHit(hit);
        // A miss or a sleeping view returns false so the event is not consumed; a view-only
        // display returns true so the click goes nowhere else.
        if (hit == null) return false;
        if (!ClientDisplays.canControl(hit.display())) {
            status = "VIEW ONLY — only the owner can interact with this public screen";
            return true;
        }
        ClientDisplays.View v = ClientDisplays.views.get(hit.display().id);
        if (v == null) {
            status = "Browser is sleeping/off or still starting";
            return false;
        }
        // Switching displays releases everything held on the old one before the new view takes
        // focus, and the URL box is refreshed to the new display's address.
        if (focused != v) {
            releaseBrowser();
            focused = v;
            focusedDisplay = hit.display();
            focused.browser.setFocus(true);
            ClientDisplays.select(focusedDisplay);
            status = "Focused: " + focusedDisplay.name;
            syncUrl(true);
        }
        // Keys and characters go to the page from now on, not to the URL box.
        m_7522_(null);
        lastX = Math.min(v.w - 1, Math.max(0, (int) (hit.u() * v.w)));
        lastY = Math.min(v.h - 1, Math.max(0, (int) (hit.v() * v.h)));
        v.browser.sendMouseMove(lastX, lastY);
        v.browser.sendMousePress(lastX, lastY, button);
        // The button is recorded so a later release, or releaseBrowser, can pair with this press.
        buttons.add(button);
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (mouseY < toolbarHeight() && super.m_6348_(mouseX, mouseY, button)) return true;
        // A release goes to the browser only for a button that was pressed into it, using lastX
        // and lastY even if the pointer has moved off.
        if (focused != null && buttons.remove(button)) {
            focused.browser.sendMouseRelease(lastX, lastY, button);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mouseY < toolbarHeight()) return super.m_6050_(mouseX, mouseY, delta);
        Display.Hit hit = pick(mouseX, mouseY);
        hoverHit = hit;
        publishVisualHit(hit);
        if (hit == null) return false;
        if (!ClientDisplays.canControl(hit.display())) {
            status = "VIEW ONLY — only the owner can scroll/control this public screen";
            return true;
        }
        ClientDisplays.View v = ClientDisplays.views.get(hit.display().id);
        if (v == null) return false;
        // Here the coordinates are scaled by w-1 and h-1 instead of being clamped, which keeps u
        // and v in 0..1 inside the view. The delta goes as the third argument with 0 as the
        // fourth.
        int x = (int) (hit.u() * (v.w - 1));
        int y = (int) (hit.v() * (v.h - 1));
        v.browser.sendMouseWheel(x, y, delta, 0);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // These keys are checked first, so they close the screen even while the URL box or a page
        // has focus.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_F8) {
            m_7379_();
            return true;
        }
        // Browser commands are handled here and never forwarded to the page.
        if ((modifiers & GLFW.GLFW_MOD_CONTROL) != 0 && keyCode == GLFW.GLFW_KEY_L) {
            syncUrl(true);
            m_7522_(urlBox);
            status = "URL focused";
            return true;
        }
        if ((modifiers & GLFW.GLFW_MOD_CONTROL) != 0 && keyCode == GLFW.GLFW_KEY_T) {
            newTab("https://www.google.com/");
            return true;
        }
        if ((modifiers & GLFW.GLFW_MOD_CONTROL) != 0 && keyCode == GLFW.GLFW_KEY_TAB) {
            cycleTab((modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1);
            return true;
        }
        if ((modifiers & GLFW.GLFW_MOD_CONTROL) != 0 && keyCode == GLFW.GLFW_KEY_W) {
            closeTab();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_F5) {
            if ((modifiers & GLFW.GLFW_MOD_CONTROL) != 0) hardReload();
            else reload();
            return true;
        }
        if ((modifiers & GLFW.GLFW_MOD_ALT) != 0 && keyCode == GLFW.GLFW_KEY_LEFT) {
            back();
            return true;
        }
        if ((modifiers & GLFW.GLFW_MOD_ALT) != 0 && keyCode == GLFW.GLFW_KEY_RIGHT) {
            forward();
            return true;
        }
        // With the URL box focused, Enter submits and every other key edits the box.
        if (urlBox != null && urlBox.m_93696_()) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                goUrl();
                return true;
            }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
        if (focused != null) {
            if (focusedDisplay != null && !ClientDisplays.canControl(focusedDisplay)) {
                status = "VIEW ONLY — owner controls this screen";
                return true;
            }
            focused.browser.sendKeyPress(keyCode, scanCode, modifiers);
            // The key code is recorded so that releaseBrowser can release it if focus moves before
            // the key comes up.
            keys.add(keyCode);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        // Releases are consumed whenever a display is focused, even when control was lost and
        // nothing is forwarded, so the screen does not act on them.
        if (urlBox != null && urlBox.m_93696_()) return super.m_7920_(keyCode, scanCode, modifiers);
        if (focused != null) {
            if (focusedDisplay != null && ClientDisplays.canControl(focusedDisplay)) {
                focused.browser.sendKeyRelease(keyCode, scanCode, modifiers);
                keys.remove(keyCode);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Typed characters follow the same routing as key presses: the URL box first, then the
        // focused browser if it is still controllable.
        if (urlBox != null && urlBox.m_93696_()) return super.m_5534_(codePoint, modifiers);
        if (focused != null) {
            if (focusedDisplay != null && ClientDisplays.canControl(focusedDisplay))
                focused.browser.sendKeyTyped(codePoint, modifiers);
            return true;
        }
        return false;
    }

    private void releaseBrowser() {
        if (focused != null) {
            // The synthetic releases use scan code 0 and no modifiers. The sets are cleared even
            // when nothing is focused, so stale codes never carry over to the next focus.
            for (int b : buttons) focused.browser.sendMouseRelease(lastX, lastY, b);
            for (int k : keys) focused.browser.sendKeyRelease(k, 0, 0);
            focused.browser.setFocus(false);
        }
        buttons.clear();
        keys.clear();
        focused = null;
        focusedDisplay = null;
    }

    @Override
    public void m_7861_() {
        // Releases everything held on the focused browser and removes the display marker, so
        // neither outlasts this screen.
        releaseBrowser();
        ClientDisplays.clearInteractionHit();
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        // The hover is recomputed every frame rather than only on pointer events, and the result
        // is published before drawing.
        hoverHit = pick(mouseX, mouseY);
        publishVisualHit(hoverHit);

        // Top command bar backdrop and status lines.
        gfx.m_280509_(0, 0, this.f_96543_, toolbarHeight(), 0xD0101218);
        if (showDetails) {
            // The text sits below the extra control row when there is one and is shifted down 28
            // when the tab row is shown, keeping inside toolbarHeight.
            int detailY = (extraControlsRow() ? 60 : 32) + (showTabs ? 28 : 0);
            gfx.m_280056_(this.f_96547_,
                    clipInfo("F8: click to interact | Esc to exit | Ctrl+L: URL | Ctrl+F5: hard reload"),
                    8, detailY, 0xAEEFFF, false);
            String target = activeDisplay() == null ? "No screen under pointer"
                    : "Screen: " + activeDisplay().name;
            gfx.m_280056_(this.f_96547_, clipInfo(target + " | " + status),
                    8, detailY + 13, 0xFFE08A, false);
        }
        // The widgets are drawn after the backdrop so the buttons appear on top of it.
        super.m_88315_(gfx, mouseX, mouseY, delta);
        // The crosshair is drawn last, on top of everything, and only over the interaction area
        // while a display is hit and pointer visuals are on.
        if (pointerVisuals && hoverHit != null && mouseY >= toolbarHeight()) {
            int cursor = 0xFFF8FFFF;
            gfx.m_280509_(mouseX - 6, mouseY - 1, mouseX + 7, mouseY + 2, cursor);
            gfx.m_280509_(mouseX - 1, mouseY - 6, mouseX + 2, mouseY + 7, cursor);
            gfx.m_280509_(mouseX - 2, mouseY - 2, mouseX + 3, mouseY + 3, 0xFF39DFFF);
        }
    }
}
