// Stand-in for the Bukkit server API: the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_BELL_USE, ENTITY_FIREWORK_ROCKET_BLAST
}
