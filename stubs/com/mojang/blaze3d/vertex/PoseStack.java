// Stand-in for Minecraft 1.20.1's PoseStack (host: Minecraft's renderer); a single pose the host sets.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class PoseStack {
    private final Pose pose;

    /** Identity pose. */
    public PoseStack() { this(new Matrix4f()); }
    /** Host side: a pose holding a copy of the given matrix. */
    public PoseStack(Matrix4f pose) { this.pose = new Pose(new Matrix4f(pose)); }

    /** last */
    public Pose m_85850_() { return pose; }

    public static final class Pose {
        private final Matrix4f pose;
        Pose(Matrix4f pose) { this.pose = pose; }
        /** pose */
        public Matrix4f m_252922_() { return pose; }
    }
}
