// Stand-in for Minecraft 1.20.1's GuiGraphics (host: Minecraft's GUI renderer): records the text it
// draws and counts the rectangles it fills.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    /** The text drawn, in order. */
    public final List<String> texts = new ArrayList<>();
    public int fills;

    public PoseStack m_280168_() { return pose; }
    public void m_280509_(int x1, int y1, int x2, int y2, int color) { fills++; }
    public void m_280588_(int x1, int y1, int x2, int y2) { }
    public void m_280618_() { }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
        return x + font.m_92895_(text);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        texts.add(text);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
    }
}
