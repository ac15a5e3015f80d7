// Stand-in for Minecraft 1.20.1's AbstractButton (host: Minecraft's GUI); pressed by a click, Enter
// or Space.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void m_5691_();

    @Override public void m_5716_(double mx, double my) { m_5691_(); }

    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        if (!f_93623_ || !f_93624_ || (key != 257 && key != 32 && key != 335)) return false;
        m_5691_();
        return true;
    }

    /**
     * Empty in this stub, so no narration is added; the real AbstractButton adds the button's
     * message and usage hints here.
     */
    protected void m_168802_(NarrationElementOutput output) { }

    @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF404040);
        g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, 0xFFFFFFFF);
    }
}
