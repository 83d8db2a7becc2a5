// Stand-in for the Bukkit server API: an event type's handlers; the stand-in's PluginManager finds them by reflection.
package org.bukkit.event;

public class HandlerList {
}
