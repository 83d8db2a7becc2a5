// Stand-in for the Bukkit server API: an online player, with what they receive kept for the console and tests.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender, OfflinePlayer {
    private final String name;
    private final UUID id;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Player killer;

    public Player(String name, UUID id, Location spawn) {
        this.name = name;
        this.id = id;
        teleport(spawn);
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    /** A node set on the player holds; otherwise the plugin.yml default (true, false, op), and op for an undeclared node. */
    @Override
    public boolean hasPermission(String node) {
        String byDefault = Bukkit.getServer().getPermissionDefaults().getOrDefault(node, "op");
        return permissions.getOrDefault(node, "true".equals(byDefault) || "op".equals(byDefault) && op);
    }

    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        Bukkit.getServer().getConsole().accept("[to " + name + "] " + message);
    }

    /**
     * Recorded as a received line, so it can show up in chat checks; Bukkit only plays the sound.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sendMessage("sound " + sound);
    }

    /** Every chat line and sound this player has received, oldest first. */
    public List<String> getReceived() {
        return received;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void updateInventory() {
        // No client is connected to the stand-in, so there is nothing to resend.
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }
}
