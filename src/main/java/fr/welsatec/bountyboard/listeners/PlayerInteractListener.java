/*
 * Handles the two board interactions. Placing an item tagged with a bounty id must produce a sign,
 * and that sign's location is then attached to the bounty as its board. Right-clicking any sign
 * with the main hand first tries to claim with a token held in that hand. If no token is held and
 * the sign is a registered board, it shows the bounty's target, reward and status instead. Tokens
 * come from the token manager, and bounty lookup and state changes go through the bounty manager.
 */
package fr.welsatec.bountyboard.listeners;

import fr.welsatec.bountyboard.BountyBoardPlugin;
import fr.welsatec.bountyboard.api.models.BountyEntry;
import fr.welsatec.bountyboard.api.models.BountyToken;
import fr.welsatec.bountyboard.utils.ItemUtils;

import java.util.Map;
import java.util.Optional;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractListener implements Listener {
    private final BountyBoardPlugin plugin;

    public PlayerInteractListener(BountyBoardPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Only items that carry a board bounty id are handled; any other block place passes through
     * untouched, and so does a place that another plugin has already cancelled.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBoardPlace(BlockPlaceEvent event) {
        Optional<String> bountyId = plugin.getSignManager().readBoardItemId(event.getItemInHand());
        if (bountyId.isEmpty()) {
            return;
        }

        // Cancelling the place keeps the block from being set, so a board item can only ever end
        // up as a sign.
        if (!(event.getBlockPlaced().getState() instanceof Sign)) {
            event.setCancelled(true);
            plugin.getMessages().send(event.getPlayer(), "board.invalid");
            return;
        }

        // If the bounty manager refuses to link this bounty to the sign's location, the sign is
        // not kept.
        boolean attached = plugin.getBountyManager().attachBoard(event.getPlayer(), bountyId.get(), event.getBlockPlaced().getLocation());
        if (!attached) {
            event.setCancelled(true);
            plugin.getMessages().send(event.getPlayer(), "board.invalid");
            return;
        }

        // The confirmation is sent only if the id still resolves to an entry; otherwise the place
        // succeeds silently.
        plugin.getBountyManager().getById(bountyId.get()).ifPresent(entry ->
                plugin.getMessages().send(event.getPlayer(), "board.placed", Map.of("target", entry.getTargetName())));
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // The interact event can fire once per hand, so skipping the off-hand call handles each
        // click once. Left clicks and clicks in the air are also ignored.
        if (event.getHand() != EquipmentSlot.HAND || event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        Block block = event.getClickedBlock();
        // Any sign can be a board, so only the sign check happens here; whether it is a board is
        // decided by the lookups below.
        if (block == null || !(block.getState() instanceof Sign)) {
            return;
        }

        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();
        Optional<BountyToken> token = plugin.getTokenManager().readToken(item);
        // A token in hand takes priority over showing board info. The event is cancelled even when
        // the claim fails, so the sign's normal interaction does not happen.
        if (token.isPresent()) {
            event.setCancelled(true);
            boolean claimed = plugin.getBountyManager().claimWithToken(player, token.get(), block.getLocation());
            if (!claimed) {
                plugin.getMessages().send(player, "token.invalid");
                return;
            }

            // The token is consumed only after a successful claim, so a rejected claim leaves it
            // in hand.
            consumeOne(player, item);
            Optional<BountyEntry> entry = plugin.getBountyManager().getById(token.get().getBountyId());
            // If the bounty can no longer be found by the token's id, the literal "recompense" is
            // shown as the reward.
            plugin.getMessages().send(player, "claim.success", Map.of("reward", entry
                    .map(value -> ItemUtils.describe(value.getAllRewards()))
                    .orElse("recompense")));
            return;
        }

        // A sign that is not a registered board keeps its normal interaction, because the event is
        // only cancelled when a bounty is found.
        Optional<BountyEntry> bounty = plugin.getBountyManager().findByBoardLocation(block.getLocation());
        if (bounty.isPresent()) {
            event.setCancelled(true);
            plugin.getMessages().send(player, "board.info", Map.of("target", bounty.get().getTargetName(),
                    "reward", ItemUtils.describe(bounty.get().getAllRewards()),
                    "status", bounty.get().getStatus().name()));
        }
    }

    /**
     * Removes one item from the held stack. In creative mode nothing is removed.
     */
    private void consumeOne(Player player, ItemStack item) {
        if (player.getGameMode() == GameMode.CREATIVE) {
            return;
        }

        // For example, a stack of 3 becomes 2, while a stack of 1 is replaced with air rather than
        // left at amount 0. `updateInventory` then resends the inventory to the client.
        if (item.getAmount() <= 1) {
            player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
        } else {
            item.setAmount(item.getAmount() - 1);
        }
        player.updateInventory();
    }
}
