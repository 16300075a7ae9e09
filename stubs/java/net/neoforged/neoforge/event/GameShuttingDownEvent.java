// Stand-in for NeoForge's net.neoforged.neoforge.event.GameShuttingDownEvent: posted on the game bus at exit.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class GameShuttingDownEvent extends Event {
}
