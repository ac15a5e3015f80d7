// Stand-in for Minecraft 1.20.1's MutableComponent (host: Minecraft); a literal component you can style and append to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text) { this.text = Objects.requireNonNull(text, "text"); }

    @Override public String text() { return text; }
    @Override public Style m_7383_() { return style; }
    @Override public List<Component> m_7360_() { return siblings; }

    /** append */
    public MutableComponent m_7220_(Component c) { siblings.add(Objects.requireNonNull(c, "component")); return this; }
    /** append literal */
    public MutableComponent m_130946_(String s) { return m_7220_(Component.m_237113_(s)); }
    public MutableComponent m_130940_(ChatFormatting f) { style = style.m_131157_(f); return this; }
    public MutableComponent m_130944_(ChatFormatting... fs) { style = style.m_131152_(fs); return this; }
    public MutableComponent m_130938_(UnaryOperator<Style> op) { style = op.apply(style); return this; }
    /** withStyle(Style): the given style's set fields override the current ones. */
    public MutableComponent m_130948_(Style s) { style = s.applyTo(style); return this; }

    @Override public boolean equals(Object o) {
        return o == this || o instanceof MutableComponent m && m.text.equals(text) && m.style.equals(style) && m.siblings.equals(siblings);
    }
    @Override public int hashCode() { return Objects.hash(text, style, siblings); }
    /**
     * Gives the plain text, unlike Minecraft, whose toString gives a debug form with the contents,
     * style and siblings.
     */
    @Override public String toString() { return getString(); }
}
