// Stand-in for Minecraft 1.20.1's BufferBuilder (host: Minecraft's renderer); collects transformed positions, no GPU buffer.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * begin (m_166779_) → per vertex: position (m_252986_), the format's elements, endVertex (m_5752_)
 * → end (m_231175_). Out-of-order calls and a vertex missing an element its format needs throw
 * IllegalStateException; elements the format lacks are ignored.
 */
public class BufferBuilder {
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private boolean building, vertexOpen, hasColor, hasUv, hasNormal;
    private final List<Vector3f> positions = new ArrayList<>();

    BufferBuilder() {}

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        this.mode = mode; this.format = format; building = true; positions.clear();
    }

    /** vertex: position transformed by the matrix (w = 1, no divide). */
    public BufferBuilder m_252986_(Matrix4f matrix, float x, float y, float z) {
        if (!building) throw new IllegalStateException("Not building!");
        if (vertexOpen) throw new IllegalStateException("Previous vertex was not ended");
        Vector4f v = matrix.transform(new Vector4f(x, y, z, 1F));
        positions.add(new Vector3f(v.x, v.y, v.z));
        vertexOpen = true; hasColor = hasUv = hasNormal = false;
        return this;
    }

    /** color */
    public BufferBuilder m_6122_(int r, int g, int b, int a) { open(); hasColor = true; return this; }
    /** uv */
    public BufferBuilder m_7421_(float u, float v) { open(); hasUv = true; return this; }
    /** normal */
    public BufferBuilder m_5601_(float x, float y, float z) { open(); hasNormal = true; return this; }

    /** endVertex */
    public void m_5752_() {
        open();
        if ((format.color && !hasColor) || (format.uv && !hasUv) || (format.normal && !hasNormal))
            throw new IllegalStateException("Not filled all elements of the vertex for " + format);
        vertexOpen = false;
    }

    /** end: returns the finished buffer and leaves the builder ready for the next begin. */
    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        if (vertexOpen) throw new IllegalStateException("Last vertex was not ended");
        RenderedBuffer done = new RenderedBuffer(mode, format, List.copyOf(positions));
        discard();
        return done;
    }

    /** Drops any half-built buffer (BufferUploader.reset uses it between tests). */
    void discard() { building = vertexOpen = false; positions.clear(); mode = null; format = null; }

    private void open() { if (!vertexOpen) throw new IllegalStateException("No vertex started"); }

    public static final class RenderedBuffer {
        private final VertexFormat.Mode mode;
        private final VertexFormat format;
        private final List<Vector3f> positions;
        boolean drawn;

        RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<Vector3f> positions) {
            this.mode = mode; this.format = format; this.positions = positions;
        }
        public VertexFormat.Mode mode() { return mode; }
        public VertexFormat format() { return format; }
        public int vertexCount() { return positions.size(); }
        /** Positions after the matrix transform, in submission order. */
        public List<Vector3f> positions() { return positions; }
    }
}
