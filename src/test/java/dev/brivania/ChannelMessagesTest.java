/*
 * Drives messages through the host's network channel and checks they arrive unchanged or fall back
 * to empty values. The first test sends a non-ASCII screen name, a non-ASCII URL, fractional sizes
 * and a room group through control and audience actions, then compares the server store with the
 * client cache. The second test sends hand-built messages with null fields and expects defaults,
 * refusals in chat or an emptied cache. Every send is followed by host.pump(), and state is read
 * only after that pump.
 */
package dev.brivania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.util.List;
import java.util.UUID;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class ChannelMessagesTest extends HostFixture {
    /** J1/J15: Snapshot, ControlAction, AudienceAction and AudienceSnapshot carry every field intact through the channel. */
    @Test
    void messagesCarriedByTheHostArriveIntact() {
        run("join Alice");
        BrivaNia.sendControl("create", null, t -> {
            t.m_128359_("name", "Lobby Ü");
            t.m_128347_("width", 12.5);
            t.m_128347_("height", 7.25);
        });
        // The pump delivers the queued create, so serverScreen can find the new screen by name.
        host.pump();
        Display server = serverScreen("Lobby Ü");
        assertEquals(12.5, server.width);
        assertEquals(7.25, server.height);
        BrivaNia.sendControl("url", server.id, t -> t.m_128359_("url", "https://example.org/päge?q=ü"));
        host.pump();
        assertEquals("https://example.org/päge?q=ü", server.url);
        // Comparing the save() output of the server and client copies checks every saved field at
        // once, not only the fields asserted above.
        assertEquals(server.save(), ClientDisplays.displays.get(server.id).save());
        BrivaNia.sendAudienceAction("group_create", t -> t.m_128359_("name", "Crew Ü"));
        run("join Bob");
        // The store is looked up with the lower-cased name, but the stored name keeps its case and
        // the Ü.
        assertEquals("Crew Ü", DisplayStore.get(host.server.m_129783_()).group("crew ü").name);
        // The creator is the group's only member, with the boolean set, and the other online
        // player is listed separately.
        assertEquals(List.of(new ClientAudience.Member(Host.uuidOf("Alice"), "Alice", true)), ClientAudience.group("Crew Ü").members());
        assertEquals(List.of(new ClientAudience.OnlinePlayer(Host.uuidOf("Bob"), "Bob")), ClientAudience.onlinePlayers());
    }

    /** J8/J15: a missing tag decodes as an empty CompoundTag; null url/mediaSrc arrive as ""; SharedMediaState reaches a viewer intact, a non-http(s) page or source is not taken. */
    @Test
    void missingFieldsDecodeAsEmpty() {
        run("join Alice");
        BrivaNia.sendControl("create", null, t -> t.m_128359_("name", "Lobby"));
        host.pump();
        Display lobby = serverScreen("Lobby");
        BrivaNia.sendControl("audience_public", lobby.id, t -> { });
        // The screen is made public first, so the players who join after its creator leaves still
        // receive it.
        run("leave Alice", "join Bob", "join Carol");
        var toBob = PacketDistributor.PLAYER.with(() -> player("Bob"));
        // A null page URL leaves the default home URL in place, while the media source, time and
        // playing flag are still taken.
        BrivaNia.CHANNEL.send(toBob, new BrivaNia.SharedMediaState(lobby.id, null, "https://cdn.example/v.mp4", false, 42.5, true));
        host.pump();
        Display seen = ClientDisplays.displays.get(lobby.id);
        assertEquals(Display.DEFAULT_HOME_URL, seen.url);
        assertEquals("https://cdn.example/v.mp4", seen.resumeMediaSrc);
        assertEquals(42.5, seen.resumeTime);
        assertTrue(seen.resumePlaying);
        // This time the null field is the media source, which arrives as "".
        BrivaNia.CHANNEL.send(toBob, new BrivaNia.SharedMediaState(lobby.id, "https://example.org/next", null, true, 3, false));
        host.pump();
        assertEquals("https://example.org/next", seen.url);
        assertEquals("", seen.resumeMediaSrc);
        assertEquals(3.0, seen.resumeTime);
        assertFalse(seen.resumePlaying);
        // The frame starts a browser for the screen. The file: page that follows is then checked
        // against that browser, which stays on the previous page.
        run("frame");
        BrivaNia.CHANNEL.send(toBob, new BrivaNia.SharedMediaState(lobby.id, "file:///etc/hosts", "file:///v.mp4", true, 3, false));
        host.pump();
        assertEquals("https://example.org/next", browser("Lobby").getURL());
        assertEquals("", seen.resumeMediaSrc);
        chat().clear();
        // A null tag carries no name, so both actions fail name validation and each answers with
        // its own rule message.
        BrivaNia.CHANNEL.sendToServer(new BrivaNia.ControlAction("create", new UUID(0, 0), null));
        BrivaNia.CHANNEL.sendToServer(new BrivaNia.AudienceAction("group_create", null));
        host.pump();
        assertEquals(List.of("Screen name: 1-32 letters/numbers/spaces/_/- only.", "Room name: 1-32 letters/numbers/spaces/_/- only."), chat());
        assertEquals(1, ClientAudience.onlinePlayers().size());
        // Snapshots with null payloads empty both the online player list and the screen cache.
        BrivaNia.CHANNEL.send(toBob, new BrivaNia.AudienceSnapshot(null));
        BrivaNia.CHANNEL.send(toBob, new BrivaNia.Snapshot("minecraft:overworld", null));
        host.pump();
        assertEquals(List.of(), ClientAudience.onlinePlayers());
        assertEquals(0, ClientDisplays.displays.size());
    }
}
