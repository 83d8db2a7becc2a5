/*
 * Looks up four optional server plugins by name, wraps each one that is found, and answers whether
 * each integration should be used right now. `detect()` must run before any `is...Enabled` check;
 * until then every field is null and every check returns false. Each check needs three things at
 * once: the config flag, a wrapper created at detection, and the wrapped plugin still being
 * enabled. The config flag defaults to true for ReanimateMC and to false for the other three.
 * Detection only logs for plugins that are present.
 */
package fr.welsatec.bountyboard.integrations;

import fr.welsatec.bountyboard.BountyBoardPlugin;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class IntegrationManager {
    private final BountyBoardPlugin plugin;
    private ReanimateMCIntegration reanimateMC;
    private WitnessIntegration witness;
    private ReputationIntegration reputation;
    private TribunalIntegration tribunal;

    public IntegrationManager(BountyBoardPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Overwrites all four wrappers, so calling it again re-reads which plugins are installed. A
     * plugin loaded after this call stays unseen until the next call.
     */
    public void detect() {
        reanimateMC = detectReanimate();
        witness = detectWitness();
        reputation = detectReputation();
        tribunal = detectTribunal();
    }

    public boolean isReanimateEnabled() {
        // The config is read on every call, so changing the flag takes effect without re-running
        // `detect()`. The short-circuit order keeps `isAvailable()` from being called on a null
        // wrapper.
        return plugin.getConfig().getBoolean("integration.reanimatemc.enabled", true) && reanimateMC != null && reanimateMC.isAvailable();
    }

    public boolean isWitnessEnabled() {
        return plugin.getConfig().getBoolean("integration.witness.enabled", false) && witness != null && witness.isAvailable();
    }

    public boolean isReputationEnabled() {
        return plugin.getConfig().getBoolean("integration.reputation.enabled", false) && reputation != null && reputation.isAvailable();
    }

    public boolean isTribunalEnabled() {
        return plugin.getConfig().getBoolean("integration.tribunal.enabled", false) && tribunal != null && tribunal.isAvailable();
    }

    private ReanimateMCIntegration detectReanimate() {
        Plugin detected = Bukkit.getPluginManager().getPlugin("ReanimateMC");
        log("ReanimateMC", detected, plugin.getConfig().getBoolean("integration.reanimatemc.enabled", true));
        return detected == null ? null : new ReanimateMCIntegration(detected);
    }

    private WitnessIntegration detectWitness() {
        Plugin detected = Bukkit.getPluginManager().getPlugin("Witness");
        log("Witness", detected, plugin.getConfig().getBoolean("integration.witness.enabled", false));
        return detected == null ? null : new WitnessIntegration(detected);
    }

    private ReputationIntegration detectReputation() {
        Plugin detected = Bukkit.getPluginManager().getPlugin("Reputation");
        log("Reputation", detected, plugin.getConfig().getBoolean("integration.reputation.enabled", false));
        return detected == null ? null : new ReputationIntegration(detected);
    }

    private TribunalIntegration detectTribunal() {
        Plugin detected = Bukkit.getPluginManager().getPlugin("Tribunal");
        log("Tribunal", detected, plugin.getConfig().getBoolean("integration.tribunal.enabled", false));
        return detected == null ? null : new TribunalIntegration(detected);
    }

    /**
     * Absent plugins produce no log line. For example, Witness present with the flag left at its
     * default of false logs "detected but disabled", while ReanimateMC present with its default of
     * true logs "enabled".
     */
    private void log(String name, Plugin detected, boolean configured) {
        if (detected != null && configured) {
            plugin.getLogger().info("Integration enabled: " + name);
        } else if (detected != null) {
            plugin.getLogger().info("Integration detected but disabled in config: " + name);
        }
    }
}
