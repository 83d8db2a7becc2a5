/*
 * Adapts BountyManager to BountyBoardAPI, with each method delegating. placeBounty first turns
 * UUIDs into display names. The two single-bounty queries read only the one entry that
 * getActiveBounty returns.
 */
package fr.welsatec.bountyboard.api;

import fr.welsatec.bountyboard.api.models.BountyEntry;
import fr.welsatec.bountyboard.managers.BountyManager;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;

public class DefaultBountyBoardAPI implements BountyBoardAPI {
    private final BountyManager bountyManager;

    public DefaultBountyBoardAPI(BountyManager bountyManager) {
        this.bountyManager = bountyManager;
    }

    @Override
    public BountyEntry placeBounty(UUID poster, UUID target, List<ItemStack> reward) {
        // getOfflinePlayer gives a player without a name for a UUID the server has never seen, so
        // each name falls back to the UUID's string form. A known player shows by name; an unknown
        // one shows as the full UUID text.
        OfflinePlayer posterPlayer = Bukkit.getOfflinePlayer(poster);
        OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(target);
        String posterName = posterPlayer.getName() == null ? poster.toString() : posterPlayer.getName();
        String targetName = targetPlayer.getName() == null ? target.toString() : targetPlayer.getName();
        return bountyManager.createPendingBounty(poster, posterName, target, targetName, reward);
    }

    @Override
    public boolean claimBounty(UUID hunter, UUID target) {
        return bountyManager.claimProgrammatically(hunter, target);
    }

    @Override
    public boolean cancelBounty(UUID poster, UUID target) {
        return bountyManager.cancelProgrammatically(poster, target);
    }

    @Override
    public List<BountyEntry> getActiveBounties(UUID target) {
        return bountyManager.getActiveBounties(target);
    }

    @Override
    public boolean hasBounty(UUID target) {
        return bountyManager.getActiveBounty(target).isPresent();
    }

    @Override
    public int getBountyValue(UUID target) {
        // Sums the item counts of that one entry's contributions, or gives 0 when getActiveBounty
        // is empty.
        return bountyManager.getActiveBounty(target)
                .map(BountyEntry::getTotalItemCount)
                .orElse(0);
    }
}
