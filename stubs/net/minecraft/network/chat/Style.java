// Stand-in for Minecraft 1.20.1's Style (host: Minecraft); immutable color, flags and click/hover events (null = unset).
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

/**
 * This stub has no font or insertion fields, unlike Minecraft's Style.
 */
public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null, null);

    /**
     * The color is held as a ChatFormatting, so only the named legacy colors fit, unlike
     * Minecraft's Style, which holds a TextColor that can be any RGB value.
     */
    final ChatFormatting color;
    final Boolean bold, italic, underlined, strikethrough, obfuscated;
    final ClickEvent clickEvent;
    final HoverEvent hoverEvent;

    Style(ChatFormatting color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
          Boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public Style m_131162_(Boolean v) { return new Style(color, bold, italic, v, strikethrough, obfuscated, clickEvent, hoverEvent); }
    public Style m_131136_(Boolean v) { return new Style(color, v, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent); }
    Style withItalic(Boolean v) { return new Style(color, bold, v, underlined, strikethrough, obfuscated, clickEvent, hoverEvent); }
    Style withStrikethrough(Boolean v) { return new Style(color, bold, italic, underlined, v, obfuscated, clickEvent, hoverEvent); }
    Style withObfuscated(Boolean v) { return new Style(color, bold, italic, underlined, strikethrough, v, clickEvent, hoverEvent); }
    /** withColor; a format code is ignored. */
    public Style m_131140_(ChatFormatting c) {
        if (c != null && (c.m_126664_() || c == ChatFormatting.RESET)) return this;
        return new Style(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }
    public Style m_131142_(ClickEvent e) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent); }
    public Style m_131144_(HoverEvent e) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e); }

    /** applyFormat: colors set the color, formats set their flag, RESET clears everything. */
    public Style m_131157_(ChatFormatting f) {
        switch (f) {
            case BOLD: return m_131136_(true);
            case ITALIC: return withItalic(true);
            case UNDERLINE: return m_131162_(true);
            case STRIKETHROUGH: return withStrikethrough(true);
            case OBFUSCATED: return withObfuscated(true);
            case RESET: return f_131099_;
            default: return m_131140_(f);
        }
    }

    public Style m_131152_(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.m_131157_(f);
        return s;
    }

    /** Fields set here win; unset ones come from {@code base}. */
    Style applyTo(Style base) {
        if (this == f_131099_) return base;
        if (base == f_131099_) return this;
        return new Style(color != null ? color : base.color, bold != null ? bold : base.bold,
                italic != null ? italic : base.italic, underlined != null ? underlined : base.underlined,
                strikethrough != null ? strikethrough : base.strikethrough, obfuscated != null ? obfuscated : base.obfuscated,
                clickEvent != null ? clickEvent : base.clickEvent, hoverEvent != null ? hoverEvent : base.hoverEvent);
    }

    public ClickEvent m_131182_() { return clickEvent; }
    public ChatFormatting color() { return color; }

    boolean isEmpty() { return equals(f_131099_); }

    @Override public boolean equals(Object o) {
        return o == this || o instanceof Style s && s.color == color && Objects.equals(s.bold, bold)
                && Objects.equals(s.italic, italic) && Objects.equals(s.underlined, underlined)
                && Objects.equals(s.strikethrough, strikethrough) && Objects.equals(s.obfuscated, obfuscated)
                && Objects.equals(s.clickEvent, clickEvent) && Objects.equals(s.hoverEvent, hoverEvent);
    }
    @Override public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }
    @Override public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated
                + ", clickEvent=" + clickEvent + ", hoverEvent=" + hoverEvent + "}";
    }
}
