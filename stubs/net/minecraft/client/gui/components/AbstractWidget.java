// Stand-in for Minecraft 1.20.1's AbstractWidget (host: Minecraft's GUI): bounds, label, active and
// visible flags, focus, and the default mouse and key handling.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x;
    private int y;
    public int f_93618_;
    public int f_93619_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    protected boolean f_93622_;
    private boolean focused;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public Component m_6035_() { return message; }
    public boolean m_93696_() { return focused; }
    public void m_93692_(boolean focused) { this.focused = focused; }
    public boolean m_198029_() { return f_93622_ || focused; }

    protected boolean clicked(double mx, double my) {
        return f_93624_ && mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
    }

    public boolean m_5953_(double mx, double my) { return f_93623_ && clicked(mx, my); }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        if (!f_93624_) return;
        f_93622_ = clicked(mouseX, mouseY);
        m_87963_(g, mouseX, mouseY, partial);
    }

    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial);
    protected abstract void m_168797_(NarrationElementOutput output);

    public boolean m_6375_(double mx, double my, int button) {
        if (!f_93623_ || button != 0 || !clicked(mx, my)) return false;
        // The real AbstractWidget plays the button-click sound before calling onClick; this stub
        // plays no sound.
        m_5716_(mx, my);
        return true;
    }

    public void m_5716_(double mx, double my) { }
    /**
     * The real method also calls onRelease for a left button; this stub only returns whether the
     * button is the left one.
     */
    public boolean m_6348_(double mx, double my, int button) { return button == 0; }
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) { return false; }
    public boolean m_6050_(double mx, double my, double delta) { return false; }
    public boolean m_7933_(int key, int scan, int modifiers) { return false; }
    public boolean m_7920_(int key, int scan, int modifiers) { return false; }
    public boolean m_5534_(char c, int modifiers) { return false; }
}
