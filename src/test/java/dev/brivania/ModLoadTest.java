/*
 * Checks that loading the mod through the host registers the console block, its item, the remote
 * item and the control book recipe serializer. It also checks that each creative tab lists only
 * the expected items. It ends with a command round trip so a created screen reaches the client
 * cache.
 */
package dev.brivania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ModLoadTest extends HostFixture {
    /** J1: the host creates BrivaNia as Forge does and everything it registers is in place. */
    @Test
    void modLoadRegistersEverything() {
        assertTrue(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("brivania", "control_console")) instanceof ControlConsoleBlock);
        assertTrue(ForgeRegistries.ITEMS.getValue(new ResourceLocation("brivania", "remote")) instanceof RemoteItem);
        assertNotNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation("brivania", "control_console")));
        assertNotNull(ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation("brivania", "control_book")));
        // The remote must not stack: its maximum stack size is 1.
        assertEquals(1, BrivaNia.REMOTE.get().m_41459_());
        for (var tab : Host.CREATIVE_TABS) {
            // The console item belongs in one tab and the remote in another; every other tab in
            // Host.CREATIVE_TABS must be empty.
            List<?> expected = tab.getTabKey().equals(CreativeModeTabs.f_257028_) ? List.of(BrivaNia.CONTROL_CONSOLE_ITEM.get())
                    : tab.getTabKey().equals(CreativeModeTabs.f_256869_) ? List.of(BrivaNia.REMOTE.get()) : List.of();
            assertEquals(expected, tab.entries());
        }
        run("join Alice", "/airdisplay debug_list", "/airdisplay create 4 3");
        assertEquals("Created screen: screen1", lastChat());
        // The five channel messages carried the snapshot there and back.
        assertNotNull(clientScreen("screen1"));
    }
}
