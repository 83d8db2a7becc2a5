// Stand-in for the Bukkit server API: an RGB colour.
package org.bukkit;

public record Color(int rgb) {
    public static final Color ORANGE = new Color(0xFFA500);
    public static final Color RED = new Color(0xFF0000);
}
