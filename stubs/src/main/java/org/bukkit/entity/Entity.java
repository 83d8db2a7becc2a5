// Stand-in for the Bukkit server API: something that stands in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Returns nothing in this stub, unlike Bukkit, whose teleport returns whether the move
     * succeeded.
     */
    public void teleport(Location target) {
        location = target.clone();
    }

    public void remove() {
        location.getWorld().removeEntity(this);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " at " + location;
    }
}
