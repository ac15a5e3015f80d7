// Stand-in for Minecraft 1.20.1's EditBox (host: Minecraft's GUI): a one-line text field that takes
// focus on a click, typed characters up to its limit, Backspace and Ctrl+V, and tells its responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() { return value; }
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    public void m_257771_(Component hint) { this.hint = hint; }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) m_94144_(value);
    }

    /**
     * There is no cursor or selection in this stub, so text always goes at the end, where the real
     * EditBox inserts at the cursor.
     */
    private void insert(String text) {
        StringBuilder kept = new StringBuilder();
        for (char c : text.toCharArray()) if (c >= ' ' && c != 127 && c != '\u00a7') kept.append(c);
        m_94144_(value + kept.substring(0, Math.min(kept.length(), Math.max(0, maxLength - value.length()))));
    }

    @Override public boolean m_6375_(double mx, double my, int button) {
        return f_93624_ && button == 0 && clicked(mx, my);
    }

    @Override public boolean m_5534_(char c, int modifiers) {
        if (!f_93624_ || !m_93696_() || c < ' ' || c == 127 || c == '\u00a7') return false;
        insert(String.valueOf(c));
        return true;
    }

    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        if (!f_93624_ || !m_93696_()) return false;
        // Only Backspace, which removes the last character, and Ctrl+V are handled; the real
        // EditBox also handles arrows, Delete, Home, End and Ctrl+A, C and X.
        if (key == 259) {
            if (!value.isEmpty()) m_94144_(value.substring(0, value.length() - 1));
            return true;
        }
        if (key == 86 && (modifiers & 2) != 0) {
            insert(Minecraft.m_91087_().f_91068_.m_90876_());
            return true;
        }
        return false;
    }

    @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF000000);
        if (!value.isEmpty()) g.m_280056_(font, value, m_252754_() + 4, m_252907_() + 6, 0xFFE0E0E0, true);
        else if (hint != null && !m_93696_()) g.m_280056_(font, hint.getString(), m_252754_() + 4, m_252907_() + 6, 0xFF707070, false);
    }

    @Override protected void m_168797_(NarrationElementOutput output) { }
}
