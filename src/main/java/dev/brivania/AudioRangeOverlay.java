/*
 * Draws coloured vertical marker posts around a display's centre at its full-volume and
 * zero-volume radii. `draw` validates the display's distance settings and skips any ring too far
 * from the camera. It then opens a single quad buffer, and `markers` adds the posts for each
 * nearby ring. `quad` and `vertex` emit camera-relative positions through the given matrix. Depth
 * writing is switched off for the whole pass and restored in a `finally` block, so an exception
 * while building geometry cannot leave it disabled.
 */
package dev.brivania;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class AudioRangeOverlay {
    /**
     * Posts are evenly spaced at 360/24 = 15 degrees apart, and their unit-circle offsets are
     * precomputed once in the static block below.
     */
    private static final int POST_COUNT = 24;
    /**
     * The inner ring takes every second post, giving 12 posts, while the outer ring passes a step
     * of 1 and gets all 24.
     */
    private static final int INNER_STEP = 2;
    /**
     * Whole rings are culled against this distance in `draw`, and individual posts are culled in
     * `markers` against the squared value, which avoids a square root for rejected posts.
     */
    private static final double MAX_VIEW_DISTANCE = 176.0;
    private static final double MAX_VIEW_SQ = MAX_VIEW_DISTANCE * MAX_VIEW_DISTANCE;
    private static final double[] COS = new double[POST_COUNT];
    private static final double[] SIN = new double[POST_COUNT];

    static {
        for (int i = 0; i < POST_COUNT; i++) {
            final double angle = Math.PI * 2.0 * i / POST_COUNT;
            COS[i] = Math.cos(angle);
            SIN[i] = Math.sin(angle);
        }
    }

    private AudioRangeOverlay() {}

    public static void draw(Matrix4f matrix, Vec3 camera, Display screen) {
        if (screen == null || !screen.distanceAudio) return;

        double inner = screen.fullVolumeDistance;
        double outer = screen.zeroVolumeDistance;
        // Rejects NaN or infinite radii, an inner radius below 0.1 and any pair where the outer
        // radius is not strictly larger than the inner one.
        if (!Double.isFinite(inner) || !Double.isFinite(outer) || inner < 0.1 || outer <= inner) return;

        // Only the horizontal (x, z) distance is used, so the camera's height never affects ring
        // culling.
        final double cameraRadius = Math.hypot(
            camera.f_82479_ - screen.center.f_82479_,
            camera.f_82481_ - screen.center.f_82481_
        );

        // The gap between the camera radius and a ring radius is the closest horizontal approach
        // to that circle; for example, a camera 200 from the centre with inner 10 gives 190 > 176,
        // so the inner ring is skipped.
        final boolean innerNear = Math.abs(cameraRadius - inner) <= MAX_VIEW_DISTANCE;
        final boolean outerNear = Math.abs(cameraRadius - outer) <= MAX_VIEW_DISTANCE;
        if (!innerNear && !outerNear) return;

        // Posts stand on the block floor about 1.3 below the camera; for example, camera y 64.62
        // gives floor(63.32) + 0.05 = 63.05.
        final double baseY = Math.floor(camera.f_82480_ - 1.3) + 0.05;

        RenderSystem.depthMask(false);
        try {
            RenderSystem.setShader(GameRenderer::m_172811_);
            final BufferBuilder builder = Tesselator.m_85913_().m_85915_();
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            // Records whether any post was added; the builder is ended in both branches, but it is
            // uploaded only when it holds geometry.
            boolean geometry = false;
            if (innerNear) {
                geometry |= markers(builder, matrix, camera, screen.center, baseY, inner, INNER_STEP, 57, 241, 152);
            }
            if (outerNear) {
                geometry |= markers(builder, matrix, camera, screen.center, baseY, outer, 1, 255, 171, 67);
            }
            if (geometry) BufferUploader.m_231202_(builder.m_231175_());
            else builder.m_231175_();
        } finally {
            RenderSystem.depthMask(true);
        }
    }

    /** Adds a crossed pair of vertical quads for each post on the ring that lies within view distance. */
    private static boolean markers(BufferBuilder b, Matrix4f matrix, Vec3 camera, Vec3 center, double baseY,
                                double radius, int step, int red, int green, int blue) {
        boolean any = false;
        for (int i = 0; i < POST_COUNT; i += step) {
            final double x = center.f_82479_ + COS[i] * radius;
            final double z = center.f_82481_ + SIN[i] * radius;
            final double dx = x - camera.f_82479_;
            final double dz = z - camera.f_82481_;
            final double distanceSq = dx * dx + dz * dz;
            if (distanceSq > MAX_VIEW_SQ) continue;

            final double distance = Math.sqrt(distanceSq);
            // Posts widen and lengthen with distance so far ones stay visible; at 100 blocks the
            // half width is 0.25 + 0.35 = 0.60 and the height is 8 + 4 = 12, with the height
            // reaching its 15 cap at 175.
            final double halfWidth = Math.min(0.90, 0.25 + distance * 0.0035);
            final double topY = baseY + Math.min(15.0, 8.0 + distance * 0.04);
            // Two quads crossed at right angles, one spanning x at fixed z and one spanning z at
            // fixed x, keep the post visible from any horizontal direction.
            quad(b, matrix, camera, x - halfWidth, baseY, z, x + halfWidth, topY, z, red, green, blue);
            quad(b, matrix, camera, x, baseY, z - halfWidth, x, topY, z + halfWidth, red, green, blue);
            any = true;
        }
        return any;
    }

    private static void quad(BufferBuilder b, Matrix4f m, Vec3 camera,
                             double x0, double y0, double z0,
                             double x1, double y1, double z1,
                             int red, int green, int blue) {
        // The vertices run bottom-start, bottom-end, top-end, top-start, tracing the quad's
        // perimeter in order as QUADS mode expects.
        vertex(b, m, camera, x0, y0, z0, red, green, blue);
        vertex(b, m, camera, x1, y0, z1, red, green, blue);
        vertex(b, m, camera, x1, y1, z1, red, green, blue);
        vertex(b, m, camera, x0, y1, z0, red, green, blue);
    }

    private static void vertex(BufferBuilder b, Matrix4f m, Vec3 camera, double x, double y, double z, int red, int green, int blue) {
        // Positions are made camera-relative before the float cast, which keeps precision far from
        // the world origin; alpha is fixed at 255, so posts are opaque.
        b.m_252986_(m, (float) (x - camera.f_82479_), (float) (y - camera.f_82480_), (float) (z - camera.f_82481_))
            .m_6122_(red, green, blue, 255)
            .m_5752_();
    }
}
