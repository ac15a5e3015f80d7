// Stand-in for Minecraft 1.20.1's RenderSystem (host: Minecraft's renderer); keeps plain state, no real GL.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import org.lwjgl.opengl.GL11;

/**
 * Shader, shader textures and shader color live here. Depth test, blend, cull and the depth mask
 * are forwarded to the GL11 stand-in, which holds them and answers glIsEnabled/glGetBoolean.
 */
public final class RenderSystem {
    private static Supplier<ShaderInstance> shader;
    private static final int[] SHADER_TEXTURES = new int[12];
    private static final float[] SHADER_COLOR = {1F, 1F, 1F, 1F};
    private static volatile Thread renderThread;

    private RenderSystem() {}

    /** Host side: once set, assertOnRenderThread() throws on any other thread; null turns the check off. */
    public static void setRenderThread(Thread thread) { renderThread = thread; }

    public static void assertOnRenderThread() {
        Thread t = renderThread;
        if (t != null && Thread.currentThread() != t)
            throw new IllegalStateException("Rendersystem called from wrong thread " + Thread.currentThread().getName());
    }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier; }
    public static ShaderInstance getShader() { Supplier<ShaderInstance> s = shader; return s == null ? null : s.get(); }

    /** Units 0..11. */
    public static void setShaderTexture(int unit, int id) { SHADER_TEXTURES[unit] = id; }
    public static int getShaderTexture(int unit) { return SHADER_TEXTURES[unit]; }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r; SHADER_COLOR[1] = g; SHADER_COLOR[2] = b; SHADER_COLOR[3] = a;
    }
    /** The live array, as the real one; callers clone it to keep a copy. */
    public static float[] getShaderColor() { return SHADER_COLOR; }

    public static void depthMask(boolean write) { GL11.glDepthMask(write); }
    public static void enableDepthTest() { GL11.glEnable(GL11.GL_DEPTH_TEST); }
    public static void disableDepthTest() { GL11.glDisable(GL11.GL_DEPTH_TEST); }
    public static void enableBlend() { GL11.glEnable(GL11.GL_BLEND); }
    public static void disableBlend() { GL11.glDisable(GL11.GL_BLEND); }
    public static void enableCull() { GL11.glEnable(GL11.GL_CULL_FACE); }
    public static void disableCull() { GL11.glDisable(GL11.GL_CULL_FACE); }
    /** The stand-in has a single blend function, so this keeps no state. */
    public static void defaultBlendFunc() {}
}
