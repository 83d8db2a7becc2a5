// Stand-in for the Bukkit server API: a player known by id, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    /** Null for a player this server has never seen. */
    String getName();
}
