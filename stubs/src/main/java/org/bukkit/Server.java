// Stand-in for the Bukkit server API: the server's players, worlds, plug-ins and scheduler.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new LinkedHashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    /** Permission defaults from plugin.yml: true, false or op. */
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();
    private final Consumer<String> console;

    public Server(Consumer<String> console) {
        this.console = console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Offline-mode identity: the id comes from the name, so a restart keeps it. */
    public static UUID idOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = online.get(id);
        return player != null ? player : new Known(id, knownNames.get(id));
    }

    public OfflinePlayer[] getOfflinePlayers() {
        return knownNames.entrySet().stream()
                .map(entry -> new Known(entry.getKey(), entry.getValue()))
                .toArray(OfflinePlayer[]::new);
    }

    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    public Player getPlayerExact(String name) {
        return online.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * Returns a snapshot copy in this stub, whereas Bukkit returns a view that follows players
     * joining and leaving.
     */
    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    /**
     * Sends to every online player whatever their permissions and returns nothing, unlike Bukkit,
     * which sends only to holders of bukkit.broadcast.user and returns how many received it.
     */
    public void broadcastMessage(String message) {
        for (Player player : new ArrayList<>(online.values())) {
            player.sendMessage(message);
        }
        console.accept(message);
    }

    /** Remembers a player's name; false when it was known already. */
    public boolean remember(UUID id, String name) {
        return !name.equals(knownNames.put(id, name));
    }

    public void addOnline(Player player) {
        remember(player.getUniqueId(), player.getName());
        online.put(player.getUniqueId(), player);
    }

    public void removeOnline(Player player) {
        online.remove(player.getUniqueId());
    }

    public Map<String, String> getPermissionDefaults() {
        return permissionDefaults;
    }

    public Consumer<String> getConsole() {
        return console;
    }

    private record Known(UUID getUniqueId, String getName) implements OfflinePlayer {
    }
}
