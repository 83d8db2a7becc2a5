/*
 * Carries an expired bounty's target, its reward stacks and its expiry time to listeners, using
 * the one handler list shared by every instance of this event type.
 */
package fr.welsatec.bountyboard.api.events;

import fr.welsatec.bountyboard.utils.ItemUtils;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Not cancellable: fired once the rewards of an expired bounty are on their way back to the
 * contributors' mailboxes.
 */
public class BountyExpiredEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final UUID target;
    private final List<ItemStack> rewards;
    private final long expiresAt;

    public BountyExpiredEvent(UUID target, List<ItemStack> rewards, long expiresAt) {
        this.target = target;
        // Only non-null, non-air stacks are kept, as clones, in a read-only list made once here,
        // so listener edits never reach the caller's list.
        this.rewards = Collections.unmodifiableList(ItemUtils.cloneNonAir(rewards));
        this.expiresAt = expiresAt;
    }

    public UUID getTarget() {
        return target;
    }

    public List<ItemStack> getRewards() {
        return rewards;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit calls this static method by reflection when it registers listeners, so it must return
     * the same list as getHandlers.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
