/*
 * Shows a bounty's state on its sign block and tags sign items with a bounty id. createBoardItem
 * writes the id under a plugin-namespaced key, and readBoardItemId reads it back, so a held item
 * can be traced to its bounty. BountyManager calls updateSign after each state change, and
 * isBountySign asks BountyManager whether any stored bounty sits at a block.
 */
package fr.welsatec.bountyboard.managers;

import fr.welsatec.bountyboard.BountyBoardPlugin;
import fr.welsatec.bountyboard.api.models.BountyEntry;
import fr.welsatec.bountyboard.utils.ItemUtils;

import java.util.Map;
import java.util.Optional;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class SignManager {
    private final BountyBoardPlugin plugin;
    private final NamespacedKey boardItemKey;

    public SignManager(BountyBoardPlugin plugin) {
        this.plugin = plugin;
        this.boardItemKey = new NamespacedKey(plugin, "board_bounty_id");
    }

    /**
     * If the item has no meta, a plain sign is returned without the id, so readBoardItemId later
     * yields empty for it.
     */
    public ItemStack createBoardItem(BountyEntry entry) {
        ItemStack item = new ItemStack(Material.OAK_SIGN);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        meta.setDisplayName(plugin.getMessages().raw("board.item-name", Map.of()));
        meta.setLore(plugin.getMessages().getList("board.item-lore", Map.of(
                "target", entry.getTargetName(),
                "reward", ItemUtils.describe(entry.getAllRewards())
        )));
        meta.getPersistentDataContainer().set(boardItemKey, PersistentDataType.STRING, entry.getId());
        item.setItemMeta(meta);
        return item;
    }

    public Optional<String> readBoardItemId(ItemStack item) {
        // Air, a null item, or an item without meta cannot carry the id.
        if (item == null || item.getType().isAir() || !item.hasItemMeta()) {
            return Optional.empty();
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return Optional.empty();
        }
        PersistentDataContainer container = meta.getPersistentDataContainer();
        return Optional.ofNullable(container.get(boardItemKey, PersistentDataType.STRING));
    }

    /**
     * Returns false when the bounty has no board location yet, or when the block there is no
     * longer a sign.
     */
    public boolean updateSign(BountyEntry entry) {
        Location location = entry.getRawBoardLocation();
        if (location == null || location.getWorld() == null) {
            return false;
        }
        Block block = location.getBlock();
        if (!(block.getState() instanceof Sign sign)) {
            return false;
        }

        sign.setLine(0, ChatColor.DARK_RED + "WANTED");
        // The name is cut to 14 characters, and the color prefix does not count. For example,
        // "AVeryLongPlayerName" becomes "AVeryLongPlaye".
        sign.setLine(1, ChatColor.WHITE + limit(entry.getTargetName(), 14));
        // The total count is drawn with its suffix, so "12 items" fits and only counts over ten
        // digits are cut.
        sign.setLine(2, ChatColor.GOLD + limit(entry.getTotalItemCount() + " items", 14));
        sign.setLine(3, colorStatus(entry));
        // Forces the new state onto the block without applying physics.
        sign.update(true, false);
        return true;
    }

    /**
     * Needs both a sign state and a stored bounty at that block, and the bounty may have any
     * status.
     */
    public boolean isBountySign(Block block) {
        if (block == null || !(block.getState() instanceof Sign)) {
            return false;
        }
        return plugin.getBountyManager().findByBoardLocation(block.getLocation()).isPresent();
    }

    private String colorStatus(BountyEntry entry) {
        // The switch covers each BountyStatus constant with no default, so a new status needs a
        // case here.
        return switch (entry.getStatus()) {
            case ACTIVE -> ChatColor.GREEN + "ACTIVE";
            case PENDING -> ChatColor.YELLOW + "PENDING";
            case CLAIMED -> ChatColor.AQUA + "CLAIMED";
            case EXPIRED -> ChatColor.GRAY + "EXPIRED";
            case CANCELLED -> ChatColor.DARK_GRAY + "CANCELLED";
        };
    }

    private String limit(String value, int max) {
        if (value == null) {
            return "";
        }
        return value.length() <= max ? value : value.substring(0, max);
    }
}
