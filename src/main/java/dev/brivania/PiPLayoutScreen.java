/*
 * Edits the on-screen placement of the picture-in-picture overlay with a row of five action
 * buttons across the top, the overlay drawn through ClientDisplays.renderPiP, and a one-line hint
 * strip. A left-button press on the resize corner or the overlay body records an anchor and sets
 * resizing or dragging, later m_7979_ calls turn pointer movement into ClientDisplays.setPiPWidth
 * or setPiPPosition values, and m_6348_ clears both flags. Every ClientDisplays call receives this
 * screen's f_96543_ and f_96544_, so the overlay rectangle is computed for the current screen
 * size.
 */
package dev.brivania;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class PiPLayoutScreen extends Screen {
    private boolean dragging;
    private boolean resizing;
    /**
     * Pointer offset from the overlay's top-left corner at press time, so the point under the
     * pointer stays fixed while dragging.
     */
    private double grabX;
    private double grabY;
    /**
     * Overlay width and pointer X captured when a resize starts; resize deltas are measured from
     * these, not from the previous drag event.
     */
    private int startWidth;
    private int startMouseX;
    /**
     * Empty means the default usage text is shown; moveScreenHere puts a failure reason here
     * instead.
     */
    private String moveHint = "";

    public PiPLayoutScreen() {
        super(Component.m_237113_("BrivaNia PiP layout"));
    }

    @Override public boolean m_7043_() { return false; }

    @Override
    protected void m_7856_() {
        int gap = 4;
        int bh = 22;
        // Five buttons share the width minus a 12 px margin on each side and four gaps, clamped to
        // 56..118: at f_96543_=480, (480-24-16)/5 gives bw=88, total=456 and x=12.
        int bw = Math.max(56, Math.min(118, (this.f_96543_ - 24 - gap * 4) / 5));
        int total = bw * 5 + gap * 4;
        int x = Math.max(2, (this.f_96543_ - total) / 2);

        this.m_142416_(Button.m_253074_(Component.m_237113_("INTERACT"), b -> this.f_96541_.m_91152_(new PiPInteractionScreen()))
                .m_252987_(x, 8, bw, bh).m_253136_());
        x += bw + gap;
        this.m_142416_(Button.m_253074_(Component.m_237113_("MOVE SCREEN HERE"), b -> moveScreenHere())
                .m_252987_(x, 8, bw, bh).m_253136_());
        x += bw + gap;
        this.m_142416_(Button.m_253074_(Component.m_237113_("RESET SIZE"), b -> {
            dragging = false;
            resizing = false;
            ClientDisplays.resetPiPLayout();
        }).m_252987_(x, 8, bw, bh).m_253136_());
        x += bw + gap;
        this.m_142416_(Button.m_253074_(Component.m_237113_("DONE"), b -> this.m_7379_())
                .m_252987_(x, 8, bw, bh).m_253136_());
        x += bw + gap;
        this.m_142416_(Button.m_253074_(Component.m_237113_("CLOSE PIP"), b -> {
            ClientDisplays.closePiP();
            this.m_7379_();
        }).m_252987_(x, 8, bw, bh).m_253136_());
    }

    private void moveScreenHere() {
        // Each failed check leaves the screen open with a reason in moveHint; only a display that
        // passes all three is moved.
        Display d = ClientDisplays.pipDisplayId == null ? null : ClientDisplays.displays.get(ClientDisplays.pipDisplayId);
        if (d == null) {
            moveHint = "No PiP display selected";
            return;
        }
        if (!ClientDisplays.canControl(d)) {
            moveHint = "Only the owner can move this screen";
            return;
        }
        if (d.transformLocked) {
            moveHint = "Unlock the transform in Placement first";
            return;
        }
        // The placement request goes out before the overlay and screen are closed.
        BrivaNia.sendControl("place_in_front", d.id, t -> t.m_128347_("distance", 6.0D));
        ClientDisplays.closePiP();
        this.m_7379_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Widgets get the event first, so a press on a top button never starts a drag of the
        // overlay underneath.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0) return false;

        int[] r = ClientDisplays.pipRect(this.f_96543_, this.f_96544_);
        int x = r[0];
        int y = r[1];
        int w = r[2];
        int h = r[3];
        int handle = ClientDisplays.pipResizeHandle();
        // The handle zone reaches 2 px past the right and bottom edges and overlaps the overlay's
        // bottom-right corner; it is tested first, so that corner resizes rather than moves. With
        // x=100, w=200, handle=10 it covers X 290..302.
        boolean inHandle = mouseX >= x + w - handle && mouseX <= x + w + 2 && mouseY >= y + h - handle && mouseY <= y + h + 2;
        boolean inWindow = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;

        if (inHandle) {
            resizing = true;
            dragging = false;
            startWidth = w;
            startMouseX = (int) mouseX;
            return true;
        }
        if (inWindow) {
            dragging = true;
            resizing = false;
            grabX = mouseX - x;
            grabY = mouseY - y;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0) {
            if (resizing) {
                // Only horizontal movement changes the width: startWidth 200, pressed at X 290 and
                // now at 330, requests width 240.
                ClientDisplays.setPiPWidth(startWidth + (int) Math.round(mouseX - startMouseX), this.f_96543_, this.f_96544_);
                return true;
            }
            if (dragging) {
                ClientDisplays.setPiPPosition((int) Math.round(mouseX - grabX), (int) Math.round(mouseY - grabY), this.f_96543_, this.f_96544_);
                return true;
            }
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // A release is consumed only when it ends a drag or resize started here.
        if (button == 0 && (dragging || resizing)) {
            dragging = false;
            resizing = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_ESCAPE) { this.m_7379_(); return true; }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public void m_7379_() {
        // DONE, CLOSE PIP, Escape and a successful move all pass through here, so no gesture flag
        // survives the screen closing.
        dragging = false;
        resizing = false;
        this.f_96541_.m_91152_(null);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Overlay first, then the hint, then super's widgets, so the buttons are drawn on top of
        // the overlay.
        ClientDisplays.renderPiP(g, this.f_96543_, this.f_96544_, true);
        String help = moveHint.isEmpty() ? "Drag PiP to move • Drag the corner to resize • Move Screen Here places it 6 blocks ahead" : moveHint;
        // The hint box is the text width plus 8 px of padding on each side, centred horizontally.
        int boxW = this.f_96547_.m_92895_(help) + 16;
        int x = (this.f_96543_ - boxW) / 2;
        int y = 34;
        g.m_280509_(x, y, x + boxW, y + 18, 0xC0101218);
        g.m_280056_(this.f_96547_, help, x + 8, y + 5, 0xFFE9FBFF, false);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
