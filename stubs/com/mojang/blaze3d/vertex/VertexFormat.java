// Stand-in for Minecraft 1.20.1's VertexFormat (host: Minecraft's renderer); a named list of vertex elements.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { LINES, QUADS, TRIANGLES }

    private final String name;
    /** Elements after the position that every vertex must supply. */
    final boolean color, uv, normal;

    VertexFormat(String name, boolean color, boolean uv, boolean normal) {
        this.name = name; this.color = color; this.uv = uv; this.normal = normal;
    }

    public String name() { return name; }
    @Override public String toString() { return name; }
}
