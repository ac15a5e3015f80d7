// Stand-in for Forge's RegisterShadersEvent (host: Forge 47); loaded shaders are handed back at once.
package net.minecraftforge.client.event;

import java.util.function.Consumer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.eventbus.api.Event;

public class RegisterShadersEvent extends Event {
    private final ResourceProvider provider;

    public RegisterShadersEvent(ResourceProvider provider) {
        this.provider = provider;
    }

    public ResourceProvider getResourceProvider() { return provider; }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        // Runs the callback at once; Forge holds it until every shader has loaded.
        onLoaded.accept(shader);
    }
}
