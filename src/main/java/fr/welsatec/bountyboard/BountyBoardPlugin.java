/*
 * Starts the bounty board. onEnable builds each manager once, loads stored bounties, detects
 * integrations, wires the bountyboard command and four listeners, then starts two repeating tasks.
 * The order matters: DefaultBountyBoardAPI needs bountyManager, and load runs before any listener
 * or task can read bounties. Other classes reach the managers through getInstance or the getters.
 * onDisable saves bounties.
 */
package fr.welsatec.bountyboard;

import fr.welsatec.bountyboard.api.BountyBoardAPI;
import fr.welsatec.bountyboard.api.DefaultBountyBoardAPI;
import fr.welsatec.bountyboard.api.models.BountyEntry;
import fr.welsatec.bountyboard.api.models.BountyStatus;
import fr.welsatec.bountyboard.commands.BountyBoardCommand;
import fr.welsatec.bountyboard.integrations.IntegrationManager;
import fr.welsatec.bountyboard.listeners.PlayerDeathListener;
import fr.welsatec.bountyboard.listeners.PlayerInteractListener;
import fr.welsatec.bountyboard.listeners.PlayerQuitListener;
import fr.welsatec.bountyboard.managers.ArmorStandManager;
import fr.welsatec.bountyboard.managers.BountyManager;
import fr.welsatec.bountyboard.managers.SignManager;
import fr.welsatec.bountyboard.managers.TokenManager;
import fr.welsatec.bountyboard.storage.YamlStorage;
import fr.welsatec.bountyboard.utils.MessageUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class BountyBoardPlugin extends JavaPlugin {
    private static BountyBoardPlugin instance;
    private MessageUtils messages;
    private IntegrationManager integrationManager;
    private BountyManager bountyManager;
    private TokenManager tokenManager;
    private SignManager signManager;
    private ArmorStandManager armorStandManager;
    private BountyBoardAPI api;
    private BountyBoardCommand commandHandler;

    public static BountyBoardPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();

        messages = new MessageUtils(this);
        integrationManager = new IntegrationManager(this);
        bountyManager = new BountyManager(this, new YamlStorage(this));
        tokenManager = new TokenManager(this);
        signManager = new SignManager(this);
        armorStandManager = new ArmorStandManager(this);
        api = new DefaultBountyBoardAPI(bountyManager);

        bountyManager.load();
        integrationManager.detect();

        commandHandler = new BountyBoardCommand(this);
        // Bukkit returns null when the command is not declared in plugin.yml; the plugin then
        // enables without a command executor instead of failing.
        PluginCommand command = getCommand("bountyboard");
        if (command != null) {
            command.setExecutor(commandHandler);
            command.setTabCompleter(commandHandler);
        }

        // One handler instance serves as executor, tab completer and listener, and is also handed
        // to PlayerQuitListener, so any state it keeps is shared by all these roles.
        getServer().getPluginManager().registerEvents(commandHandler, this);
        getServer().getPluginManager().registerEvents(new PlayerDeathListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerInteractListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerQuitListener(this, commandHandler), this);

        startTasks();
        // Deferred to the first server tick after enabling, so the refresh runs once onEnable has
        // returned rather than inside it.
        getServer().getScheduler().runTask(this, () -> armorStandManager.refreshAll());
        getLogger().info("BountyBoard enabled with " + bountyManager.getAllBounties().size() + " stored bounties.");
    }

    @Override
    public void onDisable() {
        if (bountyManager != null) {
            bountyManager.save();
        }
    }

    /**
     * Rebuilds no manager and does not reread stored bounties. It reloads config and messages,
     * reruns integration detection, expires overdue bounties at once instead of waiting for the
     * timer, and redraws the armor stands.
     */
    public void reloadPlugin() {
        reloadConfig();
        messages.reload();
        integrationManager.detect();
        bountyManager.expireDueBounties();
        armorStandManager.refreshAll();
    }

    public BountyBoardAPI getApi() {
        return api;
    }

    public MessageUtils getMessages() {
        return messages;
    }

    public IntegrationManager getIntegrationManager() {
        return integrationManager;
    }

    public BountyManager getBountyManager() {
        return bountyManager;
    }

    public TokenManager getTokenManager() {
        return tokenManager;
    }

    public SignManager getSignManager() {
        return signManager;
    }

    public ArmorStandManager getArmorStandManager() {
        return armorStandManager;
    }

    private void startTasks() {
        // At 20 ticks per second, the first expiry check comes after 1200 ticks (one minute) and
        // then every 6000 ticks (five minutes). Particles run every 40 ticks, that is, every two
        // seconds.
        getServer().getScheduler().runTaskTimer(this, () -> bountyManager.expireDueBounties(), 20L * 60L, 20L * 300L);
        getServer().getScheduler().runTaskTimer(this, this::spawnBoardParticles, 40L, 40L);
    }

    private void spawnBoardParticles() {
        if (!getConfig().getBoolean("bountyboard.particles_enabled", true)) {
            return;
        }

        // Clamped to at least 1 block and squared for distanceSquared, so a radius of 5 shows
        // particles to players within 25 squared blocks without a square root per player. Players
        // are taken from the board's own world, so distances never cross worlds.
        int radius = Math.max(1, getConfig().getInt("bountyboard.particles_radius", 5));
        Particle.DustOptions dust = new Particle.DustOptions(Color.ORANGE, 1.0F);

        for (BountyEntry entry : bountyManager.getAllBounties()) {
            if (entry.getStatus() != BountyStatus.ACTIVE || entry.getRawBoardLocation() == null) {
                continue;
            }
            Location location = entry.getRawBoardLocation();
            if (location.getWorld() == null) {
                continue;
            }

            boolean nearby = false;
            for (Player player : location.getWorld().getPlayers()) {
                if (player.getLocation().distanceSquared(location) <= radius * radius) {
                    nearby = true;
                    break;
                }
            }

            if (nearby) {
                // The location is cloned because Location.add changes it in place; without the
                // clone the stored board location would climb each run. The offset centres the
                // burst on the block near its top: 3 orange dust particles, spread 0.25/0.35/0.25,
                // speed 0.
                location.getWorld().spawnParticle(
                        Particle.REDSTONE,
                        location.clone().add(0.5, 0.9, 0.5),
                        3,
                        0.25,
                        0.35,
                        0.25,
                        0.0,
                        dust
                );
            }
        }
    }
}
