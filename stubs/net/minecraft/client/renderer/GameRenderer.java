// Stand-in for Minecraft 1.20.1's GameRenderer (host: Minecraft's renderer); built-in shaders here, client part below.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance RENDERTYPE_LINES = new ShaderInstance("rendertype_lines");

    /** getPositionTexShader */
    public static ShaderInstance m_172817_() { return POSITION_TEX; }
    /** getPositionColorShader */
    public static ShaderInstance m_172811_() { return POSITION_COLOR; }
    /** getRendertypeLinesShader */
    public static ShaderInstance m_172757_() { return RENDERTYPE_LINES; }

    // client part below
    private final net.minecraft.client.Camera mainCamera = new net.minecraft.client.Camera();

    public net.minecraft.client.Camera m_109153_() { return mainCamera; }
}
