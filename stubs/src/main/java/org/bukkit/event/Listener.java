// Stand-in for the game server API: only what is called.
package org.bukkit.event;

public interface Listener
{
}
