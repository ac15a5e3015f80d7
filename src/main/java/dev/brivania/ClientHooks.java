/*
 * Client-only entry points that open the mod's screens, doing nothing while no local player
 * exists.
 */
package dev.brivania;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientHooks {
    private ClientHooks() {}

    public static void openControlPanel(boolean targetLooking) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // `targetLooking` selects the remote screen instead of the control panel.
        mc.m_91152_(targetLooking ? new RemoteControlScreen() : new ControlPanelScreen(false));
    }

    public static void openResolutionPicker(boolean fromRemote) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // The looked-at display is preferred over the selected one; with neither available, the
        // plain remote or control panel screen opens instead of the picker.
        Display d = ClientDisplays.lookedAt();
        if (d == null) d = ClientDisplays.selected();
        if (d == null) {
            mc.m_91152_(fromRemote ? new RemoteControlScreen() : new ControlPanelScreen(false));
        } else {
            mc.m_91152_(new ResolutionPickerScreen(
                fromRemote ? new RemoteControlScreen() : new ControlPanelScreen(false), d.id));
        }
    }
}
