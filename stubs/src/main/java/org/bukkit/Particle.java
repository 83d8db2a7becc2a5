// Stand-in for the Bukkit server API: particle kinds.
package org.bukkit;

public enum Particle {
    REDSTONE;

    public record DustOptions(Color color, float size) {
    }
}
