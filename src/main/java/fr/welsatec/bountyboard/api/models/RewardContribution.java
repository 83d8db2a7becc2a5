package fr.welsatec.bountyboard.api.models;

import fr.welsatec.bountyboard.utils.ItemUtils;

import java.util.List;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * One poster's share of a bounty: who gave it, the items, and when.
 */
public class RewardContribution {
    private final UUID poster;
    private final String posterName;
    private final List<ItemStack> reward;
    private final long createdAt;

    public RewardContribution(UUID poster, String posterName, List<ItemStack> reward, long createdAt) {
        this.poster = poster;
        this.posterName = posterName;
        // List.copyOf gives an unmodifiable list and throws NullPointerException on a null list or
        // a null element. The stacks themselves are not cloned and stay shared with the caller.
        this.reward = List.copyOf(reward);
        this.createdAt = createdAt;
    }

    public UUID getPoster() {
        return poster;
    }

    public String getPosterName() {
        return posterName;
    }

    public List<ItemStack> getReward() {
        return reward;
    }

    /**
     * The total amount of the usable stacks, as ItemUtils.countItems counts them.
     */
    public int getItemCount() {
        // Recounted on each call. Null, air and zero-amount stacks add nothing.
        return ItemUtils.countItems(reward);
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
