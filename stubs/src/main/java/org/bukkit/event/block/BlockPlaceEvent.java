// Stand-in for the Bukkit server API: a player puts a block down; when cancelled, the block is taken back.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends PlayerEvent implements Cancellable {
    private final Block placed;
    private final ItemStack itemInHand;

    public BlockPlaceEvent(Block placed, ItemStack itemInHand, Player player) {
        super(player);
        this.placed = placed;
        this.itemInHand = itemInHand;
    }

    public Block getBlockPlaced() {
        return placed;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }
}
