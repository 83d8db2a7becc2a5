// Stand-in for the Bukkit server API: kinds of click.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
