/*
 * Shows the target's head floating above an active bounty's board sign. It does this with an
 * invisible, small marker armor stand tagged with the bounty id. `refresh` always removes existing
 * stands for the entry before deciding whether to spawn a new one, so calling it again, or after
 * the bounty stops being active, leaves at most one head. `remove` finds stands by that tag near
 * the board, so heads belonging to other bounties nearby are left alone.
 */
package fr.welsatec.bountyboard.managers;

import fr.welsatec.bountyboard.BountyBoardPlugin;
import fr.welsatec.bountyboard.api.models.BountyEntry;
import fr.welsatec.bountyboard.api.models.BountyStatus;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

public class ArmorStandManager {
    private final BountyBoardPlugin plugin;
    /**
     * The same key is used to tag stands when they are spawned and to recognise them when
     * removing.
     */
    private final NamespacedKey bountyKey;

    public ArmorStandManager(BountyBoardPlugin plugin) {
        this.plugin = plugin;
        this.bountyKey = new NamespacedKey(plugin, "head_bounty_id");
    }

    public void refresh(BountyEntry entry) {
        remove(entry);
        // Because removal already happened, turning this option off clears any existing head on
        // the next refresh.
        if (!plugin.getConfig().getBoolean("bountyboard.show_player_head", true)) {
            return;
        }
        if (entry.getStatus() != BountyStatus.ACTIVE) {
            return;
        }

        Location boardLocation = entry.getRawBoardLocation();
        if (boardLocation == null || boardLocation.getWorld() == null) {
            return;
        }

        // This centres the stand over the block and raises it 1.35 blocks. For example, a board at
        // (10, 64, -3) gives a spawn point of (10.5, 65.35, -2.5).
        Location spawnLocation = boardLocation.clone().add(0.5, 1.35, 0.5);
        // The setup callback configures the stand before it is added to the world, so it never
        // appears visible or with gravity.
        spawnLocation.getWorld().spawn(spawnLocation, ArmorStand.class, stand -> {
            stand.setVisible(false);
            stand.setGravity(false);
            stand.setSmall(true);
            stand.setMarker(true);
            stand.setInvulnerable(true);
            stand.setSilent(true);
            stand.getPersistentDataContainer().set(bountyKey, PersistentDataType.STRING, entry.getId());
            stand.getEquipment().setHelmet(createHead(entry));
        });
    }

    public void remove(BountyEntry entry) {
        Location boardLocation = entry.getRawBoardLocation();
        if (boardLocation == null || boardLocation.getWorld() == null) {
            return;
        }

        // This searches a box reaching 2 blocks in each direction around the same spawn point used
        // by `refresh`. A stand with no tag returns a null id, which never equals the entry's id.
        for (Entity entity : boardLocation.getWorld().getNearbyEntities(boardLocation.clone().add(0.5, 1.35, 0.5), 2, 2, 2)) {
            if (!(entity instanceof ArmorStand stand)) {
                continue;
            }
            String id = stand.getPersistentDataContainer().get(bountyKey, PersistentDataType.STRING);
            if (entry.getId().equals(id)) {
                stand.remove();
            }
        }
    }

    public void refreshAll() {
        // Only active bounties are refreshed here. Heads on inactive bounties are not removed by
        // this loop.
        for (BountyEntry entry : plugin.getBountyManager().getAllBounties()) {
            if (entry.getStatus() == BountyStatus.ACTIVE) {
                refresh(entry);
            }
        }
    }

    private ItemStack createHead(BountyEntry entry) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta != null) {
            // The skin is looked up from the target's UUID, so it works even when the target is
            // offline.
            meta.setOwningPlayer(Bukkit.getOfflinePlayer(entry.getTarget()));
            head.setItemMeta(meta);
        }
        return head;
    }
}
