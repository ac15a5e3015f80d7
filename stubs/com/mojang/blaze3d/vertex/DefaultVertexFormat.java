// Stand-in for Minecraft 1.20.1's DefaultVertexFormat (host: Minecraft's renderer); the three formats the mod uses.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** POSITION_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat("POSITION_COLOR", true, false, false);
    /** POSITION_TEX */
    public static final VertexFormat f_85817_ = new VertexFormat("POSITION_TEX", false, true, false);
    /** POSITION_COLOR_NORMAL */
    public static final VertexFormat f_166851_ = new VertexFormat("POSITION_COLOR_NORMAL", true, false, true);

    private DefaultVertexFormat() {}
}
