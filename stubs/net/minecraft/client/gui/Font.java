// Stand-in for Minecraft 1.20.1's Font (host: Minecraft's text renderer); 6 pixels a character.
package net.minecraft.client.gui;

public class Font {
    public final int f_92710_ = 9;

    public int m_92895_(String text) { return text == null ? 0 : text.length() * 6; }
}
