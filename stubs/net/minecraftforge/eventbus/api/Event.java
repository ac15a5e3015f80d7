// Stand-in for Forge's Event base class (host: Forge 47's event bus).
package net.minecraftforge.eventbus.api;

public class Event {
}
