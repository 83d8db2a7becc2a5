// Stand-in for the Bukkit server API: the order in which handlers see an event, lowest first.
package org.bukkit.event;

public enum EventPriority {
    /**
     * Only two of Bukkit's six priorities; LOWEST still sorts first.
     */
    LOWEST, NORMAL
}
