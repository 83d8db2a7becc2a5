// Stand-in for the Bukkit server API: a world that keeps its blocks, entities and effects.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    /** Particles and sounds played here, oldest first, as the console shows them. */
    private final List<String> effects = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream().filter(player -> player.getWorld() == this).toList();
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new Block(new Location(this, x, y, z)));
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        return spawn(location, type, entity -> { });
    }

    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<T> setup) {
        T entity;
        try {
            entity = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), exception);
        }
        entity.teleport(location);
        setup.accept(entity);
        entities.add(entity);
        return entity;
    }

    public List<Entity> getEntities() {
        return List.copyOf(entities);
    }

    public List<Entity> getNearbyEntities(Location center, double dx, double dy, double dz) {
        return entities.stream().filter(entity -> {
            Location at = entity.getLocation();
            return Math.abs(at.getX() - center.getX()) <= dx
                    && Math.abs(at.getY() - center.getY()) <= dy
                    && Math.abs(at.getZ() - center.getZ()) <= dz;
        }).toList();
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /**
     * Only records the kind, count and place; offsets, extra and data are ignored, so data of the
     * wrong type is not rejected as Bukkit rejects it.
     */
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        effects.add("particle " + particle + " x" + count + " at " + location);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        effects.add("sound " + sound + " at " + location);
    }

    public List<String> getEffects() {
        return effects;
    }

    /**
     * Drops the clone exactly at the location in this stub, without the small random offset that
     * Bukkit applies.
     */
    public Item dropItemNaturally(Location location, ItemStack item) {
        Item dropped = spawn(location, Item.class);
        dropped.setItemStack(item.clone());
        return dropped;
    }
}
