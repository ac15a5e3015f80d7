// Stand-in for Minecraft 1.20.1's ConfirmScreen (host: Minecraft's GUI): a question with Yes and No.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    private final BooleanConsumer callback;
    private final Component message;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    /**
     * Both buttons sit on a fixed row at height/6 + 96; the real screen moves them below a long
     * wrapped message.
     */
    @Override protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237113_("Yes"), b -> callback.accept(true))
                .m_252987_(f_96543_ / 2 - 155, f_96544_ / 6 + 96, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("No"), b -> callback.accept(false))
                .m_252987_(f_96543_ / 2 + 5, f_96544_ / 6 + 96, 150, 20).m_253136_());
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 70, 0xFFFFFFFF);
        g.m_280653_(f_96547_, message, f_96543_ / 2, 90, 0xFFFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        if (key == 256) {
            callback.accept(false);
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }
}
