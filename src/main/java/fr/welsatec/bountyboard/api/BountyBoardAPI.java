/*
 * Contract for placing, claiming and cancelling bounties by player UUID and for querying a
 * target's active bounties; DefaultBountyBoardAPI implements it over BountyManager.
 */
package fr.welsatec.bountyboard.api;

import fr.welsatec.bountyboard.api.models.BountyEntry;

import java.util.List;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public interface BountyBoardAPI {

    BountyEntry placeBounty(UUID poster, UUID target, List<ItemStack> reward);

    boolean claimBounty(UUID hunter, UUID target);

    boolean cancelBounty(UUID poster, UUID target);

    List<BountyEntry> getActiveBounties(UUID target);

    boolean hasBounty(UUID target);

    int getBountyValue(UUID target);
}
