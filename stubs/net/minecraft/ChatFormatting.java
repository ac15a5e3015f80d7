// Stand-in for Minecraft 1.20.1's ChatFormatting (host: Minecraft); the 16 text colors and the text formats.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    BLACK(false), DARK_BLUE(false), DARK_GREEN(false), DARK_AQUA(false), DARK_RED(false), DARK_PURPLE(false),
    GOLD(false), GRAY(false), DARK_GRAY(false), BLUE(false), GREEN(false), AQUA(false), RED(false),
    LIGHT_PURPLE(false), YELLOW(false), WHITE(false),
    OBFUSCATED(true), BOLD(true), STRIKETHROUGH(true), UNDERLINE(true), ITALIC(true), RESET(false);

    private final boolean format;
    private final String jsonName;

    ChatFormatting(boolean format) {
        this.format = format;
        this.jsonName = name().toLowerCase(Locale.ROOT);
    }

    /** isFormat: true for OBFUSCATED, BOLD, STRIKETHROUGH, UNDERLINE, ITALIC. */
    public boolean m_126664_() { return format; }

    /** Lower-case name as used in JSON, e.g. "dark_gray". */
    public String getName() { return jsonName; }

    /** Looks up by lower-case (or any-case) name; null when unknown. */
    public static ChatFormatting byName(String name) {
        if (name == null) return null;
        for (ChatFormatting f : values()) if (f.jsonName.equalsIgnoreCase(name)) return f;
        return null;
    }
}
