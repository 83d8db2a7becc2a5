/*
 * Handles player join and quit. On join it delivers the player's mailbox through the bounty
 * manager. On quit it clears the player's session held by the bounty board command.
 */
package fr.welsatec.bountyboard.listeners;

import fr.welsatec.bountyboard.BountyBoardPlugin;
import fr.welsatec.bountyboard.commands.BountyBoardCommand;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {
    private final BountyBoardPlugin plugin;
    private final BountyBoardCommand command;

    public PlayerQuitListener(BountyBoardPlugin plugin, BountyBoardCommand command) {
        this.plugin = plugin;
        this.command = command;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Delivery runs 20 ticks after joining, which is one second at the normal 20 ticks per
        // second, rather than inside the join event itself.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> plugin.getBountyManager().deliverMailbox(event.getPlayer()), 20L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        command.clearSession(event.getPlayer().getUniqueId());
    }
}
