// Stand-in for Minecraft 1.20.1's Frustum (host: Minecraft's renderer): what the camera can see.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

public class Frustum {
    private final FrustumIntersection intersection;
    private Vec3 camera = Vec3.f_82478_;

    public Frustum(Matrix4f pose, Matrix4f projection) {
        this.intersection = new FrustumIntersection(new Matrix4f(projection).mul(pose));
    }

    public void m_113002_(double x, double y, double z) { camera = new Vec3(x, y, z); }

    public boolean m_113029_(AABB box) {
        return intersection.testAab((float) (box.f_82288_ - camera.f_82479_), (float) (box.f_82289_ - camera.f_82480_),
                (float) (box.f_82290_ - camera.f_82481_), (float) (box.f_82291_ - camera.f_82479_),
                (float) (box.f_82292_ - camera.f_82480_), (float) (box.f_82293_ - camera.f_82481_));
    }
}
