// Stand-in for Minecraft 1.20.1's Screen (host: Minecraft's GUI): inited with the window size when it
// opens; mouse and key events go to the widget under the mouse or the focused one; Esc closes it.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    public Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Component m_96636_() { return f_96539_; }
    public List<AbstractWidget> widgets() { return List.copyOf(widgets); }

    public final void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_7522_(null);
        m_169413_();
        m_7856_();
    }

    protected void m_7856_() { }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void m_169413_() { widgets.clear(); }

    public void m_7522_(AbstractWidget widget) {
        if (focused != null) focused.m_93692_(false);
        focused = widget;
        if (widget != null) widget.m_93692_(true);
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        for (AbstractWidget widget : List.copyOf(widgets)) widget.m_88315_(g, mouseX, mouseY, partial);
    }

    public boolean m_6375_(double mx, double my, int button) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.m_6375_(mx, my, button)) {
                m_7522_(widget);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    public boolean m_6348_(double mx, double my, int button) {
        dragging = false;
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.m_5953_(mx, my)) return widget.m_6348_(mx, my, button);
        }
        return false;
    }

    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mx, my, button, dx, dy);
    }

    public boolean m_6050_(double mx, double my, double delta) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.m_5953_(mx, my)) return widget.m_6050_(mx, my, delta);
        }
        return false;
    }

    public void m_94757_(double mx, double my) { }

    public boolean m_7933_(int key, int scan, int modifiers) {
        if (key == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        // Tab and the arrow keys do nothing here; the real Screen uses them to move focus when the
        // focused widget does not take the key.
        return focused != null && focused.m_7933_(key, scan, modifiers);
    }

    public boolean m_7920_(int key, int scan, int modifiers) {
        return focused != null && focused.m_7920_(key, scan, modifiers);
    }

    public boolean m_5534_(char c, int modifiers) {
        return focused != null && focused.m_5534_(c, modifiers);
    }

    public void m_86600_() { }
    public boolean m_7043_() { return true; }
    public boolean m_6913_() { return true; }
    public void m_7379_() { f_96541_.m_91152_(null); }
    public void m_7861_() { }
}
