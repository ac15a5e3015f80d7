/*
 * Loads an upscaling shader on the client and picks between it and the game's standard textured
 * shader before a texture is drawn. register runs when shaders are registered: it clears the
 * previous instance, and the callback stores the new one once it loads; any failure is logged and
 * leaves drawing on the normal path. select falls back to the standard shader when mode is not
 * positive, no shader is loaded, or the SourceSize or Sharpness uniform is missing; otherwise it
 * fills those uniforms and makes the shader current.
 */
package dev.brivania;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import dev.brivania.core.GpuUpscalePrefs;

import java.io.IOException;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "brivania", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GpuUpscaleShader {
    /**
     * Volatile because the registration callback writes it while select reads it during drawing.
     */
    private static volatile ShaderInstance upscale;

    private GpuUpscaleShader() {}

    @SubscribeEvent
    public static void register(RegisterShadersEvent event) {
        // Cleared first so a failed load falls back to normal rendering instead of reusing a
        // shader from an earlier resource load.
        upscale = null;
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    new ResourceLocation("brivania", "gpu_upscale"), DefaultVertexFormat.f_85817_),
                    loaded -> upscale = loaded);
        } catch (IOException | RuntimeException error) {
            BrivaNia.LOG.warn("BrivaNia GPU upscaling unavailable; using normal texture rendering", error);
        }
    }

    /** Selects the upscale shader when mode > 0 and it is loaded, otherwise the plain textured shader. */
    public static void select(int sourceWidth, int sourceHeight, int mode) {
        // Read once into a local so a re-registration in between can't swap the instance between
        // the checks and setShader.
        ShaderInstance candidate = upscale;
        if (mode <= 0 || candidate == null) {
            RenderSystem.setShader(GameRenderer::m_172817_);
            return;
        }
        Uniform size = candidate.m_173348_("SourceSize");
        Uniform amount = candidate.m_173348_("Sharpness");
        if (size == null || amount == null) {
            RenderSystem.setShader(GameRenderer::m_172817_);
            return;
        }
        // Sizes are clamped to at least 1 so the shader never gets a zero size; Sharpness is 0.48
        // for SHARP and 0.28 for any other positive mode.
        size.m_7971_(Math.max(1, sourceWidth), Math.max(1, sourceHeight));
        amount.m_5985_(mode == GpuUpscalePrefs.SHARP ? 0.48F : 0.28F);
        RenderSystem.setShader(() -> candidate);
    }
}
