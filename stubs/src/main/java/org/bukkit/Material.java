// Stand-in for the Bukkit server API: the item and block types that the plug-in and its tries use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, PAPER, EMERALD, OAK_SIGN, PLAYER_HEAD, FIREWORK_ROCKET, DIAMOND, GOLD_INGOT, STONE;

    public boolean isAir() {
        return this == AIR;
    }

    /** Name as written in a config, any case, with or without the minecraft: namespace; null when unknown. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
