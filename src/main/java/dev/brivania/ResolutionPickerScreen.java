/*
 * Picks a local browser render resolution for one display from fixed presets shown as a scrollable
 * three-column grid inside a centred panel. Scrolling and applying a resolution both rebuild every
 * widget, and buttons are created only for rows that fit wholly inside the list area, so scrolling
 * means recreating buttons at shifted positions. A chosen preset is checked against the GPU
 * maximum texture size, sent through a ConfirmScreen when its pixel count is large, and then
 * passed to ClientDisplays.setLocalResolution. Back and close both return to the parent screen.
 */
package dev.brivania;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.opengl.GL11;

/** Local-only browser resolution picker. */
@OnlyIn(Dist.CLIENT)
public final class ResolutionPickerScreen extends Screen {

    public record Preset(String label, int width, int height) {}

    /**
     * List order fixes each preset's grid cell, row i/3 and column i%3, and labelFor returns the
     * first entry whose size matches.
     */
    public static final List<Preset> PRESETS = List.of(
            new Preset("144p", 256, 144),
            new Preset("240p", 426, 240),
            new Preset("360p", 640, 360),
            new Preset("480p", 854, 480),
            new Preset("540p", 960, 540),
            new Preset("720p", 1280, 720),
            new Preset("900p", 1600, 900),
            new Preset("1080p", 1920, 1080),
            new Preset("2K 16:9", 2048, 1152),
            new Preset("2.5K / 1440p", 2560, 1440),
            new Preset("3K", 3072, 1728),
            new Preset("4K", 3840, 2160),
            new Preset("5K", 5120, 2880),
            new Preset("6K", 6144, 3456)
    );

    private final Screen parent;
    private final UUID displayId;
    private int scroll;
    /**
     * Holds 8192 until m_7856_ reads the GL limit, and again if that read throws.
     */
    private int maxTextureSize = 8192;
    private String status = "Choose the browser render resolution";

    public ResolutionPickerScreen(Screen parent, UUID displayId) {
        super(Component.m_237113_("BrivaNia Resolution"));
        this.parent = parent;
        this.displayId = displayId;
    }

    @Override public boolean m_7043_() { return false; }

    /**
     * Null when no id was given or the display has been removed; every caller checks for this.
     */
    private Display display() { return displayId == null ? null : ClientDisplays.displays.get(displayId); }
    /**
     * The panel is capped at 620x420 and otherwise leaves a 14 px margin on each side; panelX and
     * panelY centre it.
     */
    private int panelW() { return Math.min(620, this.f_96543_ - 28); }
    private int panelH() { return Math.min(420, this.f_96544_ - 28); }
    private int panelX() { return (this.f_96543_ - panelW()) / 2; }
    private int panelY() { return (this.f_96544_ - panelH()) / 2; }
    private int listTop() { return panelY() + 100; }
    private int listBottom() { return panelY() + panelH() - 60; }
    /**
     * Never below 44, so a very short panel still has a positive list height for the scroll math.
     */
    private int listH() { return Math.max(44, listBottom() - listTop()); }
    private int rowH() { return 42; }
    /**
     * Ceiling division into rows of three: 14 presets give (14+2)/3 = 5 rows.
     */
    private int totalRows() { return (PRESETS.size() + 2) / 3; }
    /**
     * Content is 5 rows of 42 = 210 px. A 420-high panel lists 260 px, so maxScroll is 0; at
     * f_96544_=240 the panel is 212 high, listH is max(44, 52) = 52 and maxScroll is 158.
     */
    private int maxScroll() { return Math.max(0, totalRows() * rowH() - listH()); }

    @Override
    protected void m_7856_() {
        // The limit is raised to at least 1024, and any failure of the GL query falls back to
        // 8192.
        try { maxTextureSize = Math.max(1024, GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE)); }
        catch (Throwable ignored) { maxTextureSize = 8192; }
        // The size may have changed since the last init, so the saved scroll is clamped again
        // before buttons are placed.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        buildWidgets();
    }

    /**
     * Run after a scroll or an applied resolution so button positions and the selected highlight
     * are recomputed.
     */
    private void rebuild() {
        this.m_169413_();
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        buildWidgets();
    }

    private void buildWidgets() {
        int px = panelX();
        int py = panelY();
        int pw = panelW();

        this.m_142416_(new FlatButton(px + 18, py + 54, 92, 28, Component.m_237113_("BACK"), false,
                () -> this.f_96541_.m_91152_(parent)));
        // Goes through choose like any grid preset, so it gets the same limit check and
        // confirmation.
        this.m_142416_(new FlatButton(px + pw - 130, py + 54, 112, 28, Component.m_237113_("AUTO / 1080p"), false,
                () -> choose(new Preset("1080p", 1920, 1080))));

        int gap = 8;
        int left = px + 18;
        int usable = pw - 36;
        // At pw=620 the usable width is 584 and each column is (584-16)/3 = 189 px.
        int colW = (usable - gap * 2) / 3;
        for (int i = 0; i < PRESETS.size(); i++) {
            Preset p = PRESETS.get(i);
            int row = i / 3;
            int col = i % 3;
            int y = listTop() + row * rowH() - scroll;
            // Each button is 34 px tall in a 42 px row; rows that would extend past either list
            // edge get no button, so nothing needs clipping.
            if (y < listTop() || y + 34 > listBottom()) continue;
            int x = left + col * (colW + gap);
            Display d = display();
            // Highlighted only when the display's current browser size equals this preset exactly.
            boolean selected = d != null && ClientDisplays.browserWidth(d) == p.width()
                    && ClientDisplays.browserHeight(d) == p.height();
            FlatButton b = new FlatButton(x, y, colW, 34,
                    Component.m_237113_(p.label() + "   " + p.width() + "×" + p.height()), selected, () -> choose(p));
            // Presets larger than the GPU texture limit stay visible but inactive; FlatButton dims
            // them and ignores presses.
            b.f_93623_ = p.width() <= maxTextureSize && p.height() <= maxTextureSize;
            this.m_142416_(b);
        }
    }

    private void choose(Preset p) {
        // Repeats the limit check because the AUTO / 1080p button sets no such flag.
        if (p.width() > maxTextureSize || p.height() > maxTextureSize) {
            status = "GPU texture limit is " + maxTextureSize + " px";
            return;
        }
        long pixels = (long) p.width() * p.height();
        // Large resolutions ask for confirmation first.
        if (pixels >= 8_000_000L) {
            String warning = pixels >= 14_000_000L
                    ? "5K/6K is extremely heavy and can use a lot of VRAM/RAM."
                    : "High browser resolutions can reduce FPS and use much more VRAM.";
            this.f_96541_.m_91152_(new ConfirmScreen(ok -> {
                // Whatever the answer, this screen is shown again before apply runs, so its status
                // text and rebuild affect the screen the user returns to.
                this.f_96541_.m_91152_(this);
                if (ok) apply(p);
            }, Component.m_237113_("Use " + p.label() + " browser resolution?"), Component.m_237113_(warning)));
            return;
        }
        apply(p);
    }

    private void apply(Preset p) {
        Display d = display();
        // The display can disappear while the confirmation is open, so it is fetched again here
        // rather than captured earlier.
        if (d == null) {
            status = "Display is no longer available";
            return;
        }
        ClientDisplays.setLocalResolution(d, p.width(), p.height());
        status = "Local resolution -> " + p.label() + "  (" + p.width() + "×" + p.height() + ")";
        rebuild();
    }

    /**
     * Returns "—" for null, the preset label when the browser size matches one exactly, otherwise
     * the raw size such as "1000×600".
     */
    public static String labelFor(Display d) {
        if (d == null) return "—";
        int w = ClientDisplays.browserWidth(d);
        int h = ClientDisplays.browserHeight(d);
        for (Preset p : PRESETS) if (w == p.width() && h == p.height()) return p.label();
        return w + "×" + h;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The wheel scrolls only while the pointer is over the list area and the content
        // overflows; otherwise super handles it.
        if (mouseX >= panelX() + 12 && mouseX <= panelX() + panelW() - 12
                && mouseY >= listTop() && mouseY <= listBottom() && maxScroll() > 0) {
            // Each wheel step moves 34 px, and a positive delta scrolls up: scroll 100 with delta
            // 1 becomes 66, clamped to 0..maxScroll.
            scroll = Math.max(0, Math.min(maxScroll(), (int) Math.round(scroll - delta * 34)));
            rebuild();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Closing returns to the parent instead of leaving the GUI.
     */
    @Override public void m_7379_() { this.f_96541_.m_91152_(parent); }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        int px = panelX(), py = panelY(), pw = panelW(), ph = panelH();
        // Panel background, a 2 px accent along the top, and thin separators under the header and
        // above the status line.
        g.m_280509_(px, py, px + pw, py + ph, 0xBC10151D);
        g.m_280509_(px, py, px + pw, py + 2, 0xEE43D7C7);
        g.m_280509_(px, py + 90, px + pw, py + 91, 0xA82C3542);
        g.m_280509_(px, py + ph - 48, px + pw, py + ph - 47, 0xA82C3542);

        g.m_280056_(this.f_96547_, "BRIVANIA", px + 18, py + 16, 0xFF65E7D8, false);
        g.m_280056_(this.f_96547_, "BROWSER RESOLUTION", px + 18, py + 32, 0xFFE7EDF4, false);
        Display d = display();
        String current = d == null ? "No display" : labelFor(d) + "   •   " + ClientDisplays.browserWidth(d) + "×" + ClientDisplays.browserHeight(d) + "   •   LOCAL";
        g.m_280056_(this.f_96547_, "CURRENT  " + current, px + 18, py + 72, 0xFFAAB5C3, false);
        g.m_280056_(this.f_96547_, "GPU MAX TEXTURE  " + maxTextureSize + " px", px + pw - 190, py + 72, 0xFF8D99A8, false);
        g.m_280056_(this.f_96547_, status, px + 18, py + ph - 31, 0xFFD0D8E1, false);

        if (maxScroll() > 0) {
            int x = px + pw - 10;
            int top = listTop(), bottom = listBottom();
            g.m_280509_(x, top, x + 2, bottom, 0x8026313D);
            // The thumb length is the visible fraction of the track, at least 24: listH 52 over
            // 210 px of content gives about 12, so 24 is used, and it travels
            // (52-24)*scroll/maxScroll px.
            int thumb = Math.max(24, (int) ((bottom - top) * ((double) listH() / (totalRows() * rowH()))));
            int y = top + (int) ((bottom - top - thumb) * ((double) scroll / maxScroll()));
            g.m_280509_(x - 1, y, x + 3, y + thumb, 0xE843D7C7);
        }
        // Buttons are drawn last, over the panel.
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    /**
     * Flat button with an optional selected accent, drawn dimmed and ignoring presses whenever
     * f_93623_ is false.
     */
    private static final class FlatButton extends AbstractButton {
        private final boolean selected;
        private final Runnable press;

        FlatButton(int x, int y, int w, int h, Component message, boolean selected, Runnable press) {
            super(x, y, w, h, message);
            this.selected = selected;
            this.press = press;
        }

        @Override public void m_5691_() { if (f_93623_) press.run(); }
        @Override protected void m_168797_(NarrationElementOutput output) { this.m_168802_(output); }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
            boolean hover = this.m_198029_();
            int bg = selected ? 0xC0205F5A : hover ? 0xC833404F : 0xA826313D;
            int border = selected ? 0xEE43D7C7 : 0xB83B4858;
            int fg = f_93623_ ? 0xFFF0F4F8 : 0xFF687583;
            // Inactive colours replace both the selected and hover colours.
            if (!f_93623_) { bg = 0x701B222B; border = 0x802A333E; }
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + f_93618_, this.m_252907_() + f_93619_, border);
            g.m_280509_(this.m_252754_() + 1, this.m_252907_() + 1, this.m_252754_() + f_93618_ - 1, this.m_252907_() + f_93619_ - 1, bg);
            if (selected) {
                // A 3 px accent bar down the left edge marks the preset currently in use.
                g.m_280509_(this.m_252754_() + 1, this.m_252907_() + 1, this.m_252754_() + 4, this.m_252907_() + f_93619_ - 1, 0xEE43D7C7);
            }
            // The label is centred horizontally, and (height-8)/2 centres 8 px text lines
            // vertically.
            g.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(),
                    this.m_252754_() + f_93618_ / 2, this.m_252907_() + (f_93619_ - 8) / 2, fg);
        }
    }
}
