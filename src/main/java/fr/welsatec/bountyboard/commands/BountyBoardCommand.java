/*
 * Runs the bounty board's command with its subcommands and tab completion, and listens to chat to
 * finish two-step bounty placements. The place subcommand only records a pending target per player
 * in a concurrent map and shows a prompt. The chat handler later catches the confirm or cancel
 * word and hands control back to the main thread, where confirmPlacement re-checks the rules and
 * either creates a bounty or adds to an existing one, taking the held item as reward. Other
 * subcommands read or change bounties through the plugin's bounty manager, and arrest fires a
 * cancellable event before giving a token item.
 */
package fr.welsatec.bountyboard.commands;

import fr.welsatec.bountyboard.BountyBoardPlugin;
import fr.welsatec.bountyboard.api.events.BountyArrestEvent;
import fr.welsatec.bountyboard.api.models.BountyEntry;
import fr.welsatec.bountyboard.api.models.BountyToken;
import fr.welsatec.bountyboard.utils.ItemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;

public class BountyBoardCommand implements CommandExecutor, TabCompleter, Listener {
    private final BountyBoardPlugin plugin;
    /**
     * One pending placement per player UUID. A later place call overwrites the earlier one, and
     * the entry is removed on confirm, cancel or clearSession. The map is concurrent because the
     * chat handler reads and removes entries off the main thread while the place command writes
     * them on it.
     */
    private final Map<UUID, PendingPlacement> pendingPlacements = new ConcurrentHashMap<>();

    public BountyBoardCommand(BountyBoardPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare command with no subcommand shows help instead of failing. Every branch returns
        // true, so Bukkit never prints its own usage text.
        if (args.length == 0) {
            plugin.getMessages().send(sender, "help");
            return true;
        }

        // The subcommand is matched with the root locale, so "PLACE" and "place" both route the
        // same way whatever the server's default locale is.
        String subCommand = args[0].toLowerCase(Locale.ROOT);
        return switch (subCommand) {
            case "place" -> place(sender, args);
            case "list" -> list(sender);
            case "info" -> info(sender, args);
            case "cancel" -> cancel(sender, args);
            case "arrest" -> arrest(sender, args);
            case "reload" -> reload(sender);
            case "debug" -> debug(sender);
            default -> {
                plugin.getMessages().send(sender, "unknown-command");
                yield true;
            }
        };
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return filter(List.of("place", "list", "info", "cancel", "arrest", "reload", "debug"), args[0]);
        }
        // Only subcommands that take a player name as their second word get name completion. The
        // list is drawn from online players only, even though resolveTarget also accepts offline
        // names.
        if (args.length == 2 && List.of("place", "info", "cancel", "arrest").contains(args[0].toLowerCase(Locale.ROOT))) {
            return filter(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
        }
        // The force flag is offered only to senders who hold the admin permission, matching the
        // check in cancel.
        if (args.length == 3 && "cancel".equalsIgnoreCase(args[0]) && sender.hasPermission("bountyboard.admin")) {
            return filter(List.of("--force"), args[2]);
        }
        return List.of();
    }

    /**
     * Drops any unconfirmed placement for the player. It is a no-op when there is none.
     */
    public void clearSession(UUID playerId) {
        pendingPlacements.remove(playerId);
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // Players with no pending placement pass through untouched, so ordinary chat is
        // unaffected.
        PendingPlacement pending = pendingPlacements.get(event.getPlayer().getUniqueId());
        if (pending == null) {
            return;
        }

        // While a placement is pending, chat is swallowed until the player confirms or cancels
        String message = event.getMessage().trim();
        // The keywords are matched after trimming and ignoring case, so " confirmer " counts. Any
        // other message is cancelled and the prompt is shown again, with a fixed reward label
        // instead of a description of the held item.
        if (!message.equalsIgnoreCase("CONFIRMER") && !message.equalsIgnoreCase("ANNULER")) {
            event.setCancelled(true);
            plugin.getMessages().send(event.getPlayer(), "place.prompt", Map.of(
                    "target", pending.targetName(),
                    "reward", "item en main"));
            return;
        }

        event.setCancelled(true);
        // The entry is removed before scheduling, so a second quick CONFIRMER finds nothing
        // pending and cannot place twice.
        pendingPlacements.remove(event.getPlayer().getUniqueId());

        if (message.equalsIgnoreCase("ANNULER")) {
            plugin.getServer().getScheduler().runTask(plugin, () ->
                    plugin.getMessages().send(event.getPlayer(), "place.cancelled"));
            return;
        }

        // Confirmation reads and changes the inventory and bounty state, so it is handed to the
        // main thread with runTask instead of running in the async chat thread.
        plugin.getServer().getScheduler().runTask(plugin, () -> confirmPlacement(event.getPlayer(), pending));
    }

    private boolean place(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessages().send(sender, "player-only");
            return true;
        }
        if (!player.hasPermission("bountyboard.place")) {
            plugin.getMessages().send(player, "no-permission");
            return true;
        }
        if (args.length < 2) {
            plugin.getMessages().send(player, "place.usage");
            return true;
        }

        OfflinePlayer target = resolveTarget(args[1]);
        if (target == null) {
            plugin.getMessages().send(player, "place.no-target");
            return true;
        }

        // If the resolved player has no stored name, the name as typed is used for display.
        PendingPlacement pending = new PendingPlacement(target.getUniqueId(), target.getName() == null ? args[1] : target.getName());
        pendingPlacements.put(player.getUniqueId(), pending);
        // Nothing is taken yet: the prompt only describes the item currently in hand. The real
        // reward is read again when the player confirms.
        plugin.getMessages().send(player, "place.prompt", Map.of(
                "target", pending.targetName(),
                "reward", describeMainHand(player)));
        return true;
    }

    /**
     * Every rule is checked again at confirm time, because permissions, the target's immunity and
     * the held item may have changed since the prompt.
     */
    private void confirmPlacement(Player player, PendingPlacement pending) {
        if (!player.hasPermission("bountyboard.place")) {
            plugin.getMessages().send(player, "no-permission");
            return;
        }
        // Self bounties are blocked unless the config allows them, and the option defaults to
        // false when it is absent.
        if (!plugin.getConfig().getBoolean("bountyboard.allow_self_bounty", false)
                && player.getUniqueId().equals(pending.targetId())) {
            plugin.getMessages().send(player, "place.self");
            return;
        }

        Player onlineTarget = Bukkit.getPlayer(pending.targetId());
        // Immunity can only be checked for a target who is online. An offline target with the
        // immune permission is not blocked here.
        if (onlineTarget != null && onlineTarget.hasPermission("bountyboard.immune")) {
            plugin.getMessages().send(player, "place.immune");
            return;
        }

        ItemStack held = player.getInventory().getItemInMainHand();
        if (!ItemUtils.isUsable(held)) {
            plugin.getMessages().send(player, "place.need-reward");
            return;
        }

        // The reward is a clone of the whole held stack, taken before consumeMainHand clears the
        // hand.
        List<ItemStack> reward = List.of(held.clone());
        // The configured minimum is clamped to at least 1. A value of 0 or -2 becomes 1, and a
        // missing key defaults to 1.
        int minimum = Math.max(1, plugin.getConfig().getInt("bountyboard.min_reward_items", 1));
        if (ItemUtils.countItems(reward) < minimum) {
            plugin.getMessages().send(player, "place.min-reward", Map.of("minimum", String.valueOf(minimum)));
            return;
        }

        Optional<BountyEntry> existing = plugin.getBountyManager().getOpenBounty(pending.targetId());

        // The per-poster limit applies only when a new bounty would be created. Adding to a bounty
        // that is already open never counts against it. The limit defaults to 3 and is clamped to
        // at least 1.
        if (existing.isEmpty()) {
            int limit = Math.max(1, plugin.getConfig().getInt("bountyboard.max_bounties_per_player", 3));
            if (plugin.getBountyManager().countOpenBountiesByPoster(player.getUniqueId()) >= limit) {
                plugin.getMessages().send(player, "place.limit", Map.of("limit", String.valueOf(limit)));
                return;
            }
        }

        if (existing.isPresent()) {
            // The hand is cleared only after the manager accepts the contribution, so a refused
            // contribution leaves the item with the player.
            if (!plugin.getBountyManager().addContribution(player, existing.get(), reward)) {
                plugin.getMessages().send(player, "place.cancelled");
                return;
            }
            consumeMainHand(player);
            plugin.getMessages().send(player, "place.contributed", Map.of("target", pending.targetName()));
            return;
        }

        BountyEntry entry = plugin.getBountyManager().createPendingBounty(
                player.getUniqueId(),
                player.getName(),
                pending.targetId(),
                pending.targetName(),
                reward);
        // A new bounty takes the held stack and gives back a board item built from the entry. If
        // the inventory is full, ItemUtils.giveOrDrop handles it.
        consumeMainHand(player);
        ItemUtils.giveOrDrop(player, List.of(plugin.getSignManager().createBoardItem(entry)));
        plugin.getMessages().send(player, "place.created", Map.of("target", pending.targetName()));
    }

    private boolean list(CommandSender sender) {
        if (!sender.hasPermission("bountyboard.list")) {
            plugin.getMessages().send(sender, "no-permission");
            return true;
        }

        // Each open bounty is listed on its own line, showing every reward and the first poster's
        // name.
        List<BountyEntry> entries = plugin.getBountyManager().getActiveBounties(null);
        if (entries.isEmpty()) {
            plugin.getMessages().send(sender, "list.empty");
            return true;
        }

        for (BountyEntry entry : entries) {
            plugin.getMessages().send(sender, "list.line", Map.of(
                    "target", entry.getTargetName(),
                    "reward", ItemUtils.describe(entry.getAllRewards()),
                    "poster", entry.getFirstPosterName()));
        }

        return true;
    }

    private boolean info(CommandSender sender, String[] args) {
        // Info uses the same permission as list.
        if (!sender.hasPermission("bountyboard.list")) {
            plugin.getMessages().send(sender, "no-permission");
            return true;
        }
        if (args.length < 2) {
            plugin.getMessages().send(sender, "place.no-target");
            return true;
        }

        OfflinePlayer target = resolveTarget(args[1]);
        if (target == null) {
            plugin.getMessages().send(sender, "info.missing");
            return true;
        }

        // A name that matches no player and a player with no open bounty both give the same
        // missing message.
        Optional<BountyEntry> entry = plugin.getBountyManager().getOpenBounty(target.getUniqueId());
        if (entry.isEmpty()) {
            plugin.getMessages().send(sender, "info.missing");
            return true;
        }

        plugin.getMessages().send(sender, "info.line", Map.of(
                "target", entry.get().getTargetName(),
                "reward", ItemUtils.describe(entry.get().getAllRewards()),
                "status", entry.get().getStatus().name(),
                "expires", plugin.getBountyManager().formatExpiration(entry.get())));
        return true;
    }

    private boolean cancel(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessages().send(sender, "player-only");
            return true;
        }
        if (args.length < 2) {
            plugin.getMessages().send(player, "place.no-target");
            return true;
        }

        // The force flag is searched in every argument, not only the third. Any position that
        // equals "--force" while ignoring case turns it on.
        boolean force = Arrays.stream(args).anyMatch(option -> "--force".equalsIgnoreCase(option));
        if (force && !player.hasPermission("bountyboard.admin")) {
            plugin.getMessages().send(player, "no-permission");
            return true;
        }
        if (!force && !player.hasPermission("bountyboard.cancel.own")) {
            plugin.getMessages().send(player, "no-permission");
            return true;
        }

        OfflinePlayer target = resolveTarget(args[1]);
        if (target == null) {
            plugin.getMessages().send(player, "cancel.missing");
            return true;
        }

        Optional<BountyEntry> existing = plugin.getBountyManager().getOpenBounty(target.getUniqueId());

        if (existing.isEmpty()) {
            plugin.getMessages().send(player, "cancel.missing");
            return true;
        }

        // Without force, the player must have at least one contribution in the bounty. Being the
        // first poster is not required.
        if (!force && existing.get().getContributions().stream().noneMatch(contribution -> contribution.getPoster().equals(player.getUniqueId()))) {
            plugin.getMessages().send(player, "cancel.not-owner");
            return true;
        }

        boolean cancelled = plugin.getBountyManager().cancelOwn(player, target.getUniqueId(), force);
        // With force the force message is sent whatever cancelOwn returns. Without force, a false
        // result reports the bounty as missing.
        plugin.getMessages().send(player, force ? "cancel.force" : cancelled ? "cancel.own" : "cancel.missing");
        return true;
    }

    private boolean arrest(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessages().send(sender, "player-only");
            return true;
        }
        if (!player.hasPermission("bountyboard.arrest")) {
            plugin.getMessages().send(player, "no-permission");
            return true;
        }
        // Arrest is refused entirely unless the integration manager reports the reanimation
        // integration as enabled.
        if (!plugin.getIntegrationManager().isReanimateEnabled()) {
            plugin.getMessages().send(player, "arrest.unavailable");
            return true;
        }
        if (args.length < 2) {
            plugin.getMessages().send(player, "arrest.usage");
            return true;
        }

        OfflinePlayer target = resolveTarget(args[1]);
        if (target == null) {
            plugin.getMessages().send(player, "arrest.missing");
            return true;
        }

        // Arrest looks up the bounty with getActiveBounty, while info and cancel use
        // getOpenBounty.
        Optional<BountyEntry> entry = plugin.getBountyManager().getActiveBounty(target.getUniqueId());
        if (entry.isEmpty()) {
            plugin.getMessages().send(player, "arrest.missing");
            return true;
        }

        // This token exists only to describe the arrest to listeners of the event. The item the
        // player receives is built separately by the token manager from the same entry, player and
        // type.
        BountyToken token = new BountyToken(entry.get().getId(), entry.get().getTarget(), player.getUniqueId(), System.currentTimeMillis(), BountyToken.Type.ARREST);
        BountyArrestEvent event = new BountyArrestEvent(player.getUniqueId(), entry.get().getTarget(), token);
        Bukkit.getPluginManager().callEvent(event);
        // A listener that cancels the event stops the arrest before any item is given. The
        // placement-cancelled message is reused for it.
        if (event.isCancelled()) {
            plugin.getMessages().send(player, "place.cancelled");
            return true;
        }

        ItemUtils.giveOrDrop(player, List.of(plugin.getTokenManager().createToken(entry.get(), player.getUniqueId(), BountyToken.Type.ARREST)));
        plugin.getMessages().send(player, "arrest.success", Map.of("target", entry.get().getTargetName()));
        return true;
    }

    private boolean reload(CommandSender sender) {
        if (!sender.hasPermission("bountyboard.admin")) {
            plugin.getMessages().send(sender, "no-permission");
            return true;
        }
        // The reload message is sent after reloadPlugin returns.
        plugin.reloadPlugin();
        plugin.getMessages().send(sender, "reload");
        return true;
    }

    private boolean debug(CommandSender sender) {
        if (!sender.hasPermission("bountyboard.admin")) {
            plugin.getMessages().send(sender, "no-permission");
            return true;
        }

        // Open bounties are counted once and that count is used in both the console log and the
        // chat line. The full list is fetched again for each total.
        long open = plugin.getBountyManager().getAllBounties().stream().filter(BountyEntry::isOpen).count();
        plugin.getLogger().info("BountyBoard diagnostics: bounties=" + plugin.getBountyManager().getAllBounties().size()
                + ", active=" + open
                + ", mailboxes=" + plugin.getBountyManager().getMailboxCount()
                + ", reanimatemc=" + plugin.getIntegrationManager().isReanimateEnabled()
                + ", witness=" + plugin.getIntegrationManager().isWitnessEnabled()
                + ", reputation=" + plugin.getIntegrationManager().isReputationEnabled()
                + ", tribunal=" + plugin.getIntegrationManager().isTribunalEnabled());

        plugin.getMessages().send(sender, "debug.header");
        plugin.getMessages().send(sender, "debug.line", Map.of(
                "bounties", String.valueOf(plugin.getBountyManager().getAllBounties().size()),
                "active", String.valueOf(open),
                "mailboxes", String.valueOf(plugin.getBountyManager().getMailboxCount())));
        return true;
    }

    private OfflinePlayer resolveTarget(String name) {
        // Online players are tried first by exact name. Then every known offline player is
        // scanned, comparing names while ignoring case, and the first match wins. The result is
        // null when nothing matches, so callers must check for null.
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            return online;
        }
        for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
            // Offline entries can have no stored name, so null is tested before comparing.
            if (offlinePlayer.getName() != null && offlinePlayer.getName().equalsIgnoreCase(name)) {
                return offlinePlayer;
            }
        }
        return null;
    }

    private String describeMainHand(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        if (!ItemUtils.isUsable(item)) {
            // A fixed label is shown when ItemUtils.isUsable rejects the held item.
            return "aucune recompense";
        }
        return ItemUtils.describe(List.of(item));
    }

    private void consumeMainHand(Player player) {
        // The hand slot is emptied completely rather than reduced by one, matching the reward that
        // cloned the whole stack. updateInventory resends the inventory to the client.
        player.getInventory().setItemInMainHand(null);
        player.updateInventory();
    }

    private List<String> filter(List<String> candidates, String prefix) {
        // Matching is a case-insensitive prefix test. An empty prefix returns every candidate, and
        // the input order is kept.
        String lower = prefix.toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String candidate : candidates) {
            if (candidate.toLowerCase(Locale.ROOT).startsWith(lower)) {
                result.add(candidate);
            }
        }
        return result;
    }

    /**
     * Only the target is remembered between prompt and confirmation. The reward is read again from
     * the hand at confirm time.
     */
    private record PendingPlacement(UUID targetId, String targetName) {
    }
}
