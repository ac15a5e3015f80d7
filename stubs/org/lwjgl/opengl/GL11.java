// Stand-in for LWJGL's GL11 (host: the OpenGL driver); holds the capability state RenderSystem sets, no real GL.
package org.lwjgl.opengl;

/**
 * Initial state is GL's: every capability disabled, depth writes on. Queries with a constant this
 * stand-in does not know throw IllegalArgumentException (real GL would raise GL_INVALID_ENUM).
 */
public final class GL11 {
    public static final int GL_BLEND = 0x0BE2, GL_CULL_FACE = 0x0B44, GL_DEPTH_TEST = 0x0B71,
            GL_DEPTH_WRITEMASK = 0x0B72, GL_MAX_TEXTURE_SIZE = 0x0D33;

    /** Host side: what glGetInteger(GL_MAX_TEXTURE_SIZE) answers. */
    public static int maxTextureSize = 16384;

    private static boolean blend, cull, depthTest, depthMask = true;

    private GL11() {}

    public static void glEnable(int cap) { set(cap, true); }
    public static void glDisable(int cap) { set(cap, false); }
    public static void glDepthMask(boolean flag) { depthMask = flag; }

    public static boolean glIsEnabled(int cap) {
        return switch (cap) {
            case GL_BLEND -> blend;
            case GL_CULL_FACE -> cull;
            case GL_DEPTH_TEST -> depthTest;
            default -> throw new IllegalArgumentException("glIsEnabled: unknown capability 0x" + Integer.toHexString(cap));
        };
    }

    public static boolean glGetBoolean(int pname) {
        return pname == GL_DEPTH_WRITEMASK ? depthMask : glIsEnabled(pname);
    }

    public static int glGetInteger(int pname) {
        return pname == GL_MAX_TEXTURE_SIZE ? maxTextureSize : glGetBoolean(pname) ? 1 : 0;
    }

    private static void set(int cap, boolean on) {
        switch (cap) {
            case GL_BLEND -> blend = on;
            case GL_CULL_FACE -> cull = on;
            case GL_DEPTH_TEST -> depthTest = on;
            default -> throw new IllegalArgumentException("glEnable/glDisable: unknown capability 0x" + Integer.toHexString(cap));
        }
    }
}
