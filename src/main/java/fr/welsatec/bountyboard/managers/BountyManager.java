/*
 * Keeps every bounty in memory, keyed by id, along with lists of items owed to players, and reads
 * both from a StorageProvider and writes both back to it. A bounty is created PENDING, becomes
 * ACTIVE once a board is attached at a block, and ends CLAIMED, CANCELLED or EXPIRED. After each
 * change, save is called so storage matches memory, and the sign and armor stand managers are
 * refreshed as the bounty enters or leaves play. Items go straight to a given online Player;
 * otherwise they wait in the mailbox map until deliverMailbox runs for their owner. The maps start
 * empty, so lookups see stored data only after load.
 */
package fr.welsatec.bountyboard.managers;

import fr.welsatec.bountyboard.BountyBoardPlugin;
import fr.welsatec.bountyboard.api.events.BountyClaimedEvent;
import fr.welsatec.bountyboard.api.events.BountyExpiredEvent;
import fr.welsatec.bountyboard.api.events.BountyPlacedEvent;
import fr.welsatec.bountyboard.api.models.BountyEntry;
import fr.welsatec.bountyboard.api.models.BountyStatus;
import fr.welsatec.bountyboard.api.models.BountyToken;
import fr.welsatec.bountyboard.api.models.RewardContribution;
import fr.welsatec.bountyboard.storage.StorageProvider;
import fr.welsatec.bountyboard.utils.ItemUtils;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;

public class BountyManager {
    /**
     * Uses the server's default time zone with minute precision, so formatExpiration output
     * depends on the host clock settings and drops seconds.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm")
            .withZone(ZoneId.systemDefault());

    private final BountyBoardPlugin plugin;
    private final StorageProvider storage;
    /**
     * Entries are only ever dropped by load's clear, so finished bounties stay here with a final
     * status, and every lookup filters by status.
     */
    private final Map<String, BountyEntry> bounties = new ConcurrentHashMap<>();
    /**
     * Maps an owner to the items queued for them. deliverMailbox removes the whole list at once.
     */
    private final Map<UUID, List<ItemStack>> mailboxes = new ConcurrentHashMap<>();

    public BountyManager(BountyBoardPlugin plugin, StorageProvider storage) {
        this.plugin = plugin;
        this.storage = storage;
    }

    /**
     * Replaces rather than merges memory with storage. If two stored entries share an id, the
     * later one wins.
     */
    public void load() {
        bounties.clear();
        for (BountyEntry entry : storage.loadBounties()) {
            bounties.put(entry.getId(), entry);
        }
        mailboxes.clear();
        mailboxes.putAll(storage.loadMailboxes());
    }

    /**
     * Storage receives copies of both maps, so later changes in memory do not alter what is being
     * written. An IOException is only logged, so callers still return true after a failed write.
     */
    public void save() {
        try {
            storage.save(new ArrayList<>(bounties.values()), new HashMap<>(mailboxes));
        } catch (IOException exception) {
            plugin.getLogger().severe("Unable to save bounties.yml: " + exception.getMessage());
        }
    }

    public BountyEntry createPendingBounty(
            UUID poster,
            String posterName,
            UUID target,
            String targetName,
            List<ItemStack> reward
    ) {
        // The expiry is fixed at creation as the current time plus expirationMillis. With the
        // default of 7 days it lies 604,800,000 ms ahead.
        BountyEntry entry = new BountyEntry(
                UUID.randomUUID().toString(),
                target,
                targetName,
                BountyStatus.PENDING,
                System.currentTimeMillis(),
                System.currentTimeMillis() + expirationMillis()
        );
        // The first contribution is the poster's own reward after ItemUtils.cloneNonAir. Unlike
        // addContribution and attachBoard, no placement event is fired on this path.
        entry.addContribution(new RewardContribution(
                poster,
                posterName,
                ItemUtils.cloneNonAir(reward),
                System.currentTimeMillis()
        ));
        bounties.put(entry.getId(), entry);
        save();
        return entry;
    }

    /**
     * Fires BountyPlacedEvent with the entry's current board location, which may still be null for
     * a pending bounty. A cancelled event leaves the entry unchanged and returns false. The
     * entry's status is not checked here.
     */
    public boolean addContribution(Player poster, BountyEntry entry, List<ItemStack> reward) {
        BountyPlacedEvent event = new BountyPlacedEvent(
                poster.getUniqueId(),
                entry.getTarget(),
                reward,
                entry.getRawBoardLocation()
        );
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        entry.addContribution(new RewardContribution(
                poster.getUniqueId(),
                poster.getName(),
                reward,
                System.currentTimeMillis()
        ));
        save();
        plugin.getSignManager().updateSign(entry);
        return true;
    }

    /**
     * Only an id found in the map whose entry reports isOpen can be attached, and a listener can
     * still veto the placement.
     */
    public boolean attachBoard(Player placer, String bountyId, Location location) {
        BountyEntry entry = bounties.get(bountyId);
        if (entry == null || !entry.isOpen()) {
            return false;
        }

        BountyPlacedEvent event = new BountyPlacedEvent(
                placer.getUniqueId(),
                entry.getTarget(),
                entry.getAllRewards(),
                location
        );
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }

        // The location and the ACTIVE status must be set before updateSign and notifyTarget run,
        // because the sign is found through the board location and both show the status.
        entry.setBoardLocation(location);
        entry.setStatus(BountyStatus.ACTIVE);
        plugin.getSignManager().updateSign(entry);
        plugin.getArmorStandManager().refresh(entry);
        notifyTarget(entry);
        save();
        return true;
    }

    /**
     * Returns the newest open bounty on the target. For example, of two open bounties created at
     * 1000 and 2000, the one at 2000 is returned. Both cancel paths rely on this choice.
     */
    public Optional<BountyEntry> getOpenBounty(UUID target) {
        return bounties.values().stream()
                .filter(BountyEntry::isOpen)
                .filter(entry -> entry.getTarget().equals(target))
                .max(Comparator.comparingLong(BountyEntry::getCreatedAt));
    }

    /**
     * Same selection as getOpenBounty, but only ACTIVE entries count, so a pending bounty without
     * a board cannot be claimed by claimProgrammatically.
     */
    public Optional<BountyEntry> getActiveBounty(UUID target) {
        return bounties.values().stream()
                .filter(entry -> entry.getStatus() == BountyStatus.ACTIVE)
                .filter(entry -> entry.getTarget().equals(target))
                .max(Comparator.comparingLong(BountyEntry::getCreatedAt));
    }

    public Optional<BountyEntry> getById(String bountyId) {
        return Optional.ofNullable(bounties.get(bountyId));
    }

    /**
     * Scans linearly and ignores status, so a closed bounty whose board used this block can also
     * match. When several entries share a block, the first one in map iteration order is returned.
     */
    public Optional<BountyEntry> findByBoardLocation(Location location) {
        if (location == null || location.getWorld() == null) {
            return Optional.empty();
        }
        return bounties.values().stream()
                .filter(entry -> sameBlock(entry.getRawBoardLocation(), location))
                .findFirst();
    }

    /**
     * A null target returns the active bounties of all players, newest first.
     */
    public List<BountyEntry> getActiveBounties(UUID target) {
        return bounties.values().stream()
                .filter(entry -> entry.getStatus() == BountyStatus.ACTIVE)
                .filter(entry -> target == null || entry.getTarget().equals(target))
                .sorted(Comparator.comparingLong(BountyEntry::getCreatedAt).reversed())
                .toList();
    }

    public Collection<BountyEntry> getAllBounties() {
        // An unmodifiable snapshot, so callers cannot add or remove bounties through it.
        return List.copyOf(bounties.values());
    }

    /**
     * Counts bounties, not contributions. A poster with two contributions to the same open bounty
     * adds one.
     */
    public int countOpenBountiesByPoster(UUID poster) {
        return (int) bounties.values().stream()
                .filter(BountyEntry::isOpen)
                .filter(entry -> entry.getContributions().stream()
                        .anyMatch(contribution -> contribution.getPoster().equals(poster)))
                .count();
    }

    public boolean claimWithToken(Player hunter, BountyToken token, Location boardLocation) {
        BountyEntry entry = bounties.get(token.getBountyId());
        // The token must name an existing, claimable bounty whose target still matches.
        if (entry == null || !entry.isClaimable() || !entry.getTarget().equals(token.getTarget())) {
            return false;
        }
        // The player using the token must be the hunter it names, and the board clicked must be
        // the bounty's own board block.
        if (!hunter.getUniqueId().equals(token.getHunter())
                || !sameBlock(entry.getRawBoardLocation(), boardLocation)) {
            return false;
        }

        List<ItemStack> rewards = entry.getAllRewards();
        // Rewards go to the online hunter before markClaimed. The same list is reused for the
        // event and the announcement.
        ItemUtils.giveOrDrop(hunter, rewards);
        entry.markClaimed(hunter.getUniqueId(), System.currentTimeMillis());
        plugin.getSignManager().updateSign(entry);
        plugin.getArmorStandManager().remove(entry);

        Bukkit.getPluginManager().callEvent(new BountyClaimedEvent(hunter.getUniqueId(), entry.getTarget(), rewards, token));
        announceClaim(hunter, entry, rewards);
        playClaimEffects(entry);
        save();
        return true;
    }

    /**
     * For callers without a Player: the rewards go to the hunter's mailbox, and a KILL token is
     * built only to fill the event. No announcement or effects follow.
     */
    public boolean claimProgrammatically(UUID hunter, UUID target) {
        Optional<BountyEntry> optional = getActiveBounty(target);
        if (optional.isEmpty()) {
            return false;
        }
        BountyEntry entry = optional.get();
        List<ItemStack> rewards = entry.getAllRewards();
        queueMailbox(hunter, rewards);
        BountyToken token = new BountyToken(entry.getId(), target, hunter, System.currentTimeMillis(), BountyToken.Type.KILL);
        entry.markClaimed(hunter, System.currentTimeMillis());
        plugin.getSignManager().updateSign(entry);
        plugin.getArmorStandManager().remove(entry);
        Bukkit.getPluginManager().callEvent(new BountyClaimedEvent(hunter, target, rewards, token));
        save();
        return true;
    }

    public boolean cancelOwn(Player player, UUID target, boolean force) {
        Optional<BountyEntry> optional = getOpenBounty(target);
        if (optional.isEmpty()) {
            return false;
        }
        BountyEntry entry = optional.get();
        // Force closes the whole bounty without returning any contribution to anyone, and the
        // player argument is not consulted.
        if (force) {
            entry.setStatus(BountyStatus.CANCELLED);
            plugin.getSignManager().updateSign(entry);
            plugin.getArmorStandManager().remove(entry);
            save();
            return true;
        }

        // Gathers all of this player's items across their contributions. A player who contributed
        // nothing gets false and the bounty is unchanged.
        List<ItemStack> refund = entry.getContributions().stream()
                .filter(contribution -> contribution.getPoster().equals(player.getUniqueId()))
                .flatMap(contribution -> contribution.getReward().stream())
                .toList();
        if (refund.isEmpty()) {
            return false;
        }
        // The contributions are removed before the items are handed back, so the entry no longer
        // counts them when the sign is redrawn.
        entry.removeContributionsBy(player.getUniqueId());
        ItemUtils.giveOrDrop(player, refund);
        // The bounty closes only when its last contributor withdraws. With two posters, one
        // leaving keeps the bounty open with a smaller item count on the sign.
        if (entry.getContributions().isEmpty()) {
            entry.setStatus(BountyStatus.CANCELLED);
            plugin.getArmorStandManager().remove(entry);
        }
        plugin.getSignManager().updateSign(entry);
        save();
        return true;
    }

    /**
     * Same refund rules as cancelOwn without force, but the items go to the poster's mailbox, so
     * the poster need not be online.
     */
    public boolean cancelProgrammatically(UUID poster, UUID target) {
        Optional<BountyEntry> optional = getOpenBounty(target);
        if (optional.isEmpty()) {
            return false;
        }
        BountyEntry entry = optional.get();
        List<ItemStack> refund = entry.getContributions().stream()
                .filter(contribution -> contribution.getPoster().equals(poster))
                .flatMap(contribution -> contribution.getReward().stream())
                .toList();
        if (refund.isEmpty()) {
            return false;
        }
        entry.removeContributionsBy(poster);
        queueMailbox(poster, refund);
        if (entry.getContributions().isEmpty()) {
            entry.setStatus(BountyStatus.CANCELLED);
            plugin.getArmorStandManager().remove(entry);
        }
        plugin.getSignManager().updateSign(entry);
        save();
        return true;
    }

    public void expireDueBounties() {
        long now = System.currentTimeMillis();
        for (BountyEntry entry : bounties.values()) {
            // A bounty expires once expiresAt is at or before now. For example, with expiresAt
            // 5000 and now 5000 it expires.
            if (!entry.isOpen() || entry.getExpiresAt() > now) {
                continue;
            }
            List<ItemStack> allRewards = entry.getAllRewards();
            // Each contribution goes back to its own poster, so someone who contributed twice gets
            // both rewards. The contributions stay on the entry for the message loop below.
            for (RewardContribution contribution : entry.getContributions()) {
                queueMailbox(contribution.getPoster(), contribution.getReward());
            }
            entry.setStatus(BountyStatus.EXPIRED);
            plugin.getSignManager().updateSign(entry);
            plugin.getArmorStandManager().remove(entry);
            Bukkit.getPluginManager().callEvent(new BountyExpiredEvent(entry.getTarget(), allRewards, entry.getExpiresAt()));
            // Each online contributor gets one message, whatever their number of contributions.
            // Offline contributors learn nothing until deliverMailbox runs.
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (entry.getContributions().stream().anyMatch(contribution -> contribution.getPoster().equals(player.getUniqueId()))) {
                    plugin.getMessages().send(player, "expired.refund", Map.of("target", entry.getTargetName()));
                }
            }
        }
        // Runs once after the loop, even when nothing expired.
        save();
    }

    public void deliverMailbox(Player player) {
        // Removing before handing out means a second call finds nothing, and an empty list is
        // discarded without a message or save.
        List<ItemStack> items = mailboxes.remove(player.getUniqueId());
        if (items == null || items.isEmpty()) {
            return;
        }
        ItemUtils.giveOrDrop(player, items);
        plugin.getMessages().send(player, "mailbox.delivered", Map.of("reward", ItemUtils.describe(items)));
        save();
    }

    /**
     * Counts players with queued items, not items.
     */
    public int getMailboxCount() {
        return mailboxes.size();
    }

    public String formatExpiration(BountyEntry entry) {
        return DATE_FORMAT.format(Instant.ofEpochMilli(entry.getExpiresAt()));
    }

    private void queueMailbox(UUID owner, List<ItemStack> items) {
        // Appends to any list already queued for the owner, so refunds and claims add up until
        // delivery.
        mailboxes.computeIfAbsent(owner, ignored -> new ArrayList<>()).addAll(ItemUtils.cloneNonAir(items));
    }

    private long expirationMillis() {
        // The configured days are raised to at least 1. A value of 0 or -3 gives 86,400,000 ms,
        // and 7 gives 604,800,000 ms.
        long days = Math.max(1L, plugin.getConfig().getLong("bountyboard.expiration_days", 7L));
        return days * 24L * 60L * 60L * 1000L;
    }

    private boolean sameBlock(Location left, Location right) {
        // A missing location or world never matches, so a pending bounty with no board cannot be
        // claimed by token.
        if (left == null || right == null || left.getWorld() == null || right.getWorld() == null) {
            return false;
        }
        // Compares whole block coordinates, so any point inside the same block matches regardless
        // of fractional offsets.
        return left.getWorld().equals(right.getWorld())
                && left.getBlockX() == right.getBlockX()
                && left.getBlockY() == right.getBlockY()
                && left.getBlockZ() == right.getBlockZ();
    }

    private void notifyTarget(BountyEntry entry) {
        // Only an online target is told. Bukkit.getPlayer gives null for offline players.
        Player target = Bukkit.getPlayer(entry.getTarget());
        if (target == null) {
            return;
        }
        plugin.getMessages().send(
                target,
                "board.info",
                Map.of(
                        "target", entry.getTargetName(),
                        "reward", ItemUtils.describe(entry.getAllRewards()),
                        "status", entry.getStatus().name()
                )
        );
        target.playSound(target.getLocation(), Sound.BLOCK_BELL_USE, 0.7F, 0.8F);
    }

    private void announceClaim(Player hunter, BountyEntry entry, List<ItemStack> rewards) {
        // Announcing is on unless the config sets it to false.
        if (!plugin.getConfig().getBoolean("bountyboard.announce_on_claim", true)) {
            return;
        }
        Bukkit.broadcastMessage(plugin.getMessages().get(
                "claim.announce",
                Map.of(
                        "hunter", hunter.getName(),
                        "target", entry.getTargetName(),
                        "reward", ItemUtils.describe(rewards)
                )
        ));
    }

    private void playClaimEffects(BountyEntry entry) {
        Location location = entry.getRawBoardLocation();
        if (location == null || location.getWorld() == null) {
            return;
        }
        location.getWorld().playSound(location, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.0F, 1.0F);

        // Spawns the rocket centred above the board block, at +0.5, +1.0 and +0.5 from its corner.
        // A power of 1 sets a short flight.
        Firework firework = location.getWorld().spawn(location.clone().add(0.5D, 1.0D, 0.5D), Firework.class);
        FireworkMeta meta = firework.getFireworkMeta();
        meta.addEffect(FireworkEffect.builder()
                .withColor(Color.ORANGE)
                .withFade(Color.RED)
                .withTrail()
                .build());
        meta.setPower(1);
        firework.setFireworkMeta(meta);
    }
}
