// Stand-in for Forge's event bus Event: the base class of every event.
package net.minecraftforge.eventbus.api;

public class Event {
}
