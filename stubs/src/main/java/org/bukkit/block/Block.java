// Stand-in for the Bukkit server API: one block of a world, with the lines of a sign placed there.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class Block {
    private final Location location;
    private Material type = Material.AIR;
    private String[] lines = new String[0];

    public Block(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location.clone();
    }

    public Material getType() {
        return type;
    }

    /** A sign type starts with four empty lines; any other type holds none. */
    public void setType(Material type) {
        this.type = type;
        this.lines = isSign(type) ? new String[] {"", "", "", ""} : new String[0];
    }

    /** A snapshot: changes to it reach the block only through update. */
    public BlockState getState() {
        return isSign(type) ? new Sign(this, lines.clone()) : new BlockState(this);
    }

    public String[] getLines() {
        return lines.clone();
    }

    void setLines(String[] lines) {
        this.lines = lines.clone();
    }

    static boolean isSign(Material type) {
        return type.name().endsWith("_SIGN");
    }
}
