// Stand-in for Minecraft 1.20.1's BufferUploader (host: Minecraft's renderer); records draws instead of issuing them.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Vector3f;

public class BufferUploader {
    /**
     * One draw as the device saw it: the buffer plus the shader, the values of the uniforms set on it
     * and texture unit 0 bound at the time.
     */
    public record Draw(VertexFormat format, VertexFormat.Mode mode, int vertexCount, ShaderInstance shader,
                       List<String> uniforms, int texture0, List<Vector3f> positions) {}

    /** Every draw since the last reset(), in order (empty buffers included, with vertexCount 0). */
    public static final List<Draw> DRAWS = new ArrayList<>();

    private BufferUploader() {}

    /**
     * drawWithShader. Throws IllegalStateException when no shader is set or the buffer was already
     * drawn; checks the render thread like the real one.
     */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        RenderSystem.assertOnRenderThread();
        if (buffer.drawn) throw new IllegalStateException("Buffer already drawn");
        ShaderInstance shader = RenderSystem.getShader();
        if (shader == null) throw new IllegalStateException("No shader set for draw of " + buffer.format());
        buffer.drawn = true;
        DRAWS.add(new Draw(buffer.format(), buffer.mode(), buffer.vertexCount(), shader,
                shader.uniforms().stream().filter(Uniform::isSet).map(Uniform::toString).toList(),
                RenderSystem.getShaderTexture(0), buffer.positions()));
    }

    /** Host side: clears DRAWS and drops any half-built buffer in the shared Tesselator builder. */
    public static void reset() {
        DRAWS.clear();
        Tesselator.m_85913_().m_85915_().discard();
    }
}
