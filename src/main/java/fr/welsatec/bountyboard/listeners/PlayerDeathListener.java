/*
 * When a player is killed by another player and currently has an active bounty, the killer
 * receives a KILL token for that bounty, bound to the killer's UUID, and is told whose bounty it
 * was. Deaths with no active bounty, no player killer, or where the player killed themselves do
 * nothing.
 */
package fr.welsatec.bountyboard.listeners;

import fr.welsatec.bountyboard.BountyBoardPlugin;
import fr.welsatec.bountyboard.api.models.BountyEntry;
import fr.welsatec.bountyboard.api.models.BountyToken;
import fr.welsatec.bountyboard.utils.ItemUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class PlayerDeathListener implements Listener {
    private final BountyBoardPlugin plugin;

    public PlayerDeathListener(BountyBoardPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player target = event.getEntity();
        Player killer = target.getKiller();
        // `getKiller()` is null when the death was not caused by a player, such as a fall or a
        // mob.
        if (killer == null || killer.getUniqueId().equals(target.getUniqueId())) {
            return;
        }

        Optional<BountyEntry> bounty = plugin.getBountyManager().getActiveBounty(target.getUniqueId());
        if (bounty.isEmpty()) {
            return;
        }

        // Every qualifying death creates a new token through the token manager, wrapped in a
        // single-item list.
        ItemUtils.giveOrDrop(killer, List.of(plugin.getTokenManager().createToken(bounty.get(), killer.getUniqueId(), BountyToken.Type.KILL)));
        plugin.getMessages().send(killer, "token.given", Map.of("target", bounty.get().getTargetName()));
    }
}
