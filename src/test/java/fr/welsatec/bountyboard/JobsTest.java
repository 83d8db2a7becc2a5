/*
 * Drives the plug-in end to end through the inherited host: each test starts the server, joins
 * players, runs commands, chat lines, clicks, kills and ticks, then checks chat output,
 * inventories, sign lines, world entities and the data files. Several tests stop and start the
 * server midway to see what bounties.yml carries across a restart. Some register a Recorder after
 * setup to capture the events fired by the step under test. Most chat checks use contains on the
 * last received line, so the prefix need not be part of the expected text.
 */
package fr.welsatec.bountyboard;

import static org.bukkit.Material.AIR;
import static org.bukkit.Material.DIAMOND;
import static org.bukkit.Material.EMERALD;
import static org.bukkit.Material.GOLD_INGOT;
import static org.bukkit.Material.OAK_SIGN;
import static org.bukkit.Material.PAPER;
import static org.bukkit.Material.PLAYER_HEAD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.welsatec.bountyboard.api.BountyBoardAPI;
import fr.welsatec.bountyboard.api.events.BountyArrestEvent;
import fr.welsatec.bountyboard.api.events.BountyClaimedEvent;
import fr.welsatec.bountyboard.api.events.BountyExpiredEvent;
import fr.welsatec.bountyboard.api.models.BountyStatus;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * One test a job of the plug-in, as players and the server start it.
 */
class JobsTest extends ServerHarness {

    /** Keeps every plug-in event it sees. */
    public static class Recorder implements Listener {
        /**
         * Filled in dispatch order; tests pick entries out by type with isInstance, so other
         * events recorded alongside do no harm.
         */
        final List<Event> seen = new ArrayList<>();

        @EventHandler
        public void on(Event event) {
            seen.add(event);
        }
    }

    /** A protection plug-in that cancels every block place at z 9 before other handlers see it. */
    public static class Protection implements Listener {
        /**
         * LOWEST makes Bukkit call this handler before any handler of higher priority, so those
         * later handlers see a place at z 9 already cancelled.
         */
        @EventHandler(priority = EventPriority.LOWEST)
        public void on(BlockPlaceEvent event) {
            // The flag is set from the z test alone, so at any other z this handler leaves the
            // place not cancelled.
            event.setCancelled(event.getBlockPlaced().getLocation().getBlockZ() == 9);
        }
    }

    /**
     * Registered under the plug-in itself; callers do this after setup so that the seen list
     * starts with the step being tested.
     */
    Recorder record() {
        Recorder recorder = new Recorder();
        Bukkit.getPluginManager().registerEvents(recorder, host.getPlugin());
        return recorder;
    }

    /**
     * The wanted head is shown on an armor stand, as placingTheBoardActivatesTheBounty checks, so
     * any ArmorStand in the world counts as the head being up.
     */
    boolean hasHead() {
        return host.getWorld().getEntities().stream().anyMatch(entity -> entity instanceof ArmorStand);
    }

    @Test
    void enableWritesDefaultsAndDisableSaves() {
        start();
        assertTrue(data("config.yml").exists());
        assertTrue(data("messages.yml").exists());
        // Nothing is saved at start: the store file only appears once the server stops.
        assertFalse(data("bounties.yml").exists());
        host.stop();
        assertTrue(data("bounties.yml").exists());
    }

    @Test
    void helpAndUnknownSubcommand() {
        start();
        Player alice = host.join("Alice");
        as(alice, "bountyboard");
        assertTrue(last(alice).startsWith("[BountyBoard] Commandes : /bountyboard place <joueur>"), last(alice));
        as(alice, "bountyboard dance");
        assertTrue(last(alice).contains("Sous-commande inconnue"));
    }

    @Test
    void placeAndConfirmCreatesPendingBountyWithBoardItem() {
        start();
        Player alice = host.join("Alice");
        Player bob = host.join("Bob");
        hold(alice, DIAMOND, 3);
        as(alice, "bountyboard place Bob");
        assertTrue(last(alice).contains("Prime sur Bob avec 3x DIAMOND. Tapez CONFIRMER ou ANNULER"));
        // While a placement waits for an answer, any other line is kept from chat (bob never sees
        // it) and the prompt is repeated.
        chat(alice, "combien ?");
        assertTrue(last(alice).contains("Tapez CONFIRMER"));
        assertFalse(all(bob).contains("combien"));
        // The answer matches regardless of case and surrounding spaces, so " confirmer " confirms.
        chat(alice, " confirmer ");
        assertTrue(last(alice).contains("Prime creee sur Bob"));
        // Confirming takes the three diamonds and puts the board sign in the hand, whose lore,
        // stripped of colour, names the target and the reward.
        assertEquals(0, count(alice, DIAMOND));
        assertEquals(OAK_SIGN, alice.getInventory().getItemInMainHand().getType());
        assertEquals(List.of("Cible : Bob", "Recompense : 3x DIAMOND"),
                alice.getInventory().getItemInMainHand().getItemMeta().getLore().stream().map(ChatColor::stripColor).toList());
        as(alice, "bountyboard info Bob");
        // Without a placed board the bounty stays PENDING.
        assertTrue(last(alice).contains("statut PENDING"));
    }

    @Test
    void annulerDropsThePlacement() {
        start();
        Player alice = host.join("Alice");
        Player bob = host.join("Bob");
        hold(alice, DIAMOND, 3);
        as(alice, "bountyboard place Bob");
        chat(alice, "ANNULER");
        assertTrue(last(alice).contains("Prime annulee"));
        assertEquals(3, count(alice, DIAMOND));
        // Once ANNULER has dropped the placement, CONFIRMER is ordinary chat, which bob receives.
        chat(alice, "CONFIRMER");
        assertTrue(last(bob).contains("<Alice> CONFIRMER"));
        as(alice, "bountyboard info Bob");
        assertTrue(last(alice).contains("Aucune prime ouverte"));
    }

    @Test
    void secondPosterAddsAContribution() {
        startWithPlayers();
        // The last argument matches the z of the board, since clicks on board 0 use 2, 64, 0.
        postBoard(alice, bob, DIAMOND, 3, 0);
        post(carol, bob, GOLD_INGOT, 2);
        assertTrue(last(carol).contains("contribution s'ajoute a la prime sur Bob"));
        assertEquals(0, count(carol, GOLD_INGOT));
        // Carol gets no sign because she is adding to an existing bounty, not opening a new one.
        assertEquals(0, count(carol, OAK_SIGN));
        // The sign's item line sums every contribution: 3 diamonds plus 2 gold ingots give 5
        // items.
        assertTrue(sign(0).getLine(2).endsWith("5 items"));
        as(carol, "bountyboard list");
        // The bounty is listed under its first poster, with the items of all contributors joined.
        assertTrue(last(carol).contains("Bob : 3x DIAMOND, 2x GOLD_INGOT (par Alice)"));
    }

    @Test
    void placingTheBoardActivatesTheBounty() {
        start();
        Player alice = host.join("Alice");
        Player bob = host.join("Bob");
        post(alice, bob, DIAMOND, 3);
        Bukkit.getPluginManager().registerEvents(new Protection(), host.getPlugin());
        // The place cancelled at z 9 is refused and no bounty is bound to that spot, so the
        // plug-in respects a cancel set before its own handling.
        assertFalse(host.place(alice, 2, 64, 9));
        assertTrue(((BountyBoardPlugin) host.getPlugin()).getBountyManager()
                .findByBoardLocation(new Location(host.getWorld(), 2, 64, 9)).isEmpty());
        assertTrue(host.place(alice, 2, 64, 0));
        // After colour is stripped, the four sign lines read header, target, item count and
        // status.
        assertEquals(List.of("WANTED", "Bob", "3 items", "ACTIVE"),
                List.of(0, 1, 2, 3).stream().map(line -> ChatColor.stripColor(sign(0).getLine(line))).toList());
        assertTrue(last(alice).contains("Panneau pose : la prime sur Bob est active"));
        // Bob's received text holds the announcement followed by the bell sound entry, in that
        // order.
        assertTrue(all(bob).contains("WANTED Bob : 3x DIAMOND (ACTIVE)\nsound BLOCK_BELL_USE"));
        ArmorStand head = (ArmorStand) host.getWorld().getEntities().get(0);
        assertEquals(PLAYER_HEAD, head.getEquipment().getHelmet().getType());
        // The head stands 1.35 above the board block at y 64, checked to within 1e-9.
        assertEquals(65.35, head.getLocation().getY(), 1e-9);
    }

    @Test
    void boardOfAClosedBountyIsRefused() {
        start();
        Player alice = host.join("Alice");
        host.join("Bob");
        post(alice, host.player("Bob"), DIAMOND, 3);
        as(alice, "bountyboard cancel Bob");
        // A board for a cancelled bounty is refused: the block stays air and the sign is left in
        // the inventory.
        assertFalse(host.place(alice, 2, 64, 0));
        assertTrue(last(alice).contains("ne correspond a aucune prime ouverte"));
        assertEquals(AIR, host.getWorld().getBlockAt(2, 64, 0).getType());
        assertEquals(1, count(alice, OAK_SIGN));
    }

    @Test
    void rightClickingABoardShowsItsInfo() {
        startWithPlayers();
        postBoard(alice, bob, DIAMOND, 3, 0);
        host.click(carol, 2, 64, 0);
        // Exact match, prefix included, so the whole info line format is fixed here.
        assertEquals("[BountyBoard] WANTED Bob : 3x DIAMOND (ACTIVE)", last(carol));
    }

    @Test
    void killingTheTargetGivesTheKillerAToken() {
        startWithPlayers();
        postBoard(alice, bob, DIAMOND, 3, 0);
        // A self-kill and a death with no killer give no token; only carol's kill of bob gives one
        // paper.
        host.kill(bob, bob);
        host.kill(bob, null);
        assertEquals(0, count(bob, PAPER));
        host.kill(bob, carol);
        assertEquals(1, count(carol, PAPER));
        assertTrue(last(carol).contains("Vous avez elimine Bob"));
    }

    @Test
    void tokenAtTheBoardPaysTheHunter() {
        startWithPlayers();
        postBoard(alice, bob, DIAMOND, 3, 0);
        Recorder events = record();
        host.kill(bob, carol);
        // Clicking the board with the token pays the 3 diamonds, takes the paper, tells the
        // poster, marks the sign CLAIMED, removes the head and sets off a firework.
        host.click(carol, 2, 64, 0);
        assertEquals(3, count(carol, DIAMOND));
        assertEquals(0, count(carol, PAPER));
        assertTrue(last(carol).contains("Prime encaissee : 3x DIAMOND"));
        assertTrue(last(alice).contains("Carol a encaisse la prime sur Bob : 3x DIAMOND !"));
        assertTrue(sign(0).getLine(3).endsWith("CLAIMED"));
        assertFalse(hasHead());
        assertTrue(host.getWorld().getEntities().stream().anyMatch(entity -> entity instanceof Firework));
        BountyClaimedEvent claimed = (BountyClaimedEvent) events.seen.stream().filter(BountyClaimedEvent.class::isInstance).findFirst().orElseThrow();
        assertEquals(carol.getUniqueId(), claimed.getHunter());
        // A second click on a claimed board only shows the info with CLAIMED, paying nothing more.
        host.click(carol, 2, 64, 0);
        assertTrue(last(carol).contains("WANTED Bob : 3x DIAMOND (CLAIMED)"));
    }

    @Test
    void listShowsActiveBountiesNewestFirst() throws InterruptedException {
        startWithPlayers();
        as(alice, "bountyboard list");
        assertTrue(last(alice).contains("Aucune prime active"));
        postBoard(alice, bob, DIAMOND, 3, 0);
        // The pause keeps the two bounties from sharing a millisecond, so the newest-first order
        // is fixed.
        Thread.sleep(5);
        postBoard(alice, carol, GOLD_INGOT, 1, 1);
        // This bounty on alice stays pending, with no board, so it is left out of the active list.
        post(carol, alice, DIAMOND, 1);
        // Cleared so that all(alice) holds only the list output checked below.
        alice.getReceived().clear();
        as(alice, "bountyboard list");
        assertEquals("[BountyBoard] Carol : 1x GOLD_INGOT (par Alice)\n[BountyBoard] Bob : 3x DIAMOND (par Alice)", all(alice));
    }

    @Test
    void infoShowsTheOpenBounty() {
        start();
        Player alice = host.join("Alice");
        Player bob = host.join("Bob");
        as(alice, "bountyboard info Bob");
        assertTrue(last(alice).contains("Aucune prime ouverte"));
        postBoard(alice, bob, DIAMOND, 3, 0);
        // Lower-case "bob" still finds the bounty, and the expiry is printed as year-month-day
        // hour:minute.
        as(alice, "bountyboard info bob");
        assertTrue(last(alice).matches("\\[BountyBoard] Bob : 3x DIAMOND, statut ACTIVE, expire le \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"), last(alice));
    }

    @Test
    void cancelReturnsEachContributorsOwnItems() {
        startWithPlayers();
        postBoard(alice, bob, DIAMOND, 3, 0);
        post(carol, bob, GOLD_INGOT, 2);
        // A contributor's cancel returns only that share: carol gets her 2 gold back, the sign
        // drops from 5 to 3 items and the head stays. The last contributor's cancel closes the
        // bounty.
        as(carol, "bountyboard cancel Bob");
        assertTrue(last(carol).contains("Votre contribution vous est rendue"));
        assertEquals(2, count(carol, GOLD_INGOT));
        assertTrue(sign(0).getLine(2).endsWith("3 items"));
        assertTrue(hasHead());
        as(alice, "bountyboard cancel Bob");
        assertEquals(3, count(alice, DIAMOND));
        assertTrue(sign(0).getLine(3).endsWith("CANCELLED"));
        assertFalse(hasHead());
    }

    @Test
    void forcedCancelClosesTheWholeBounty() {
        start();
        Player alice = host.join("Alice");
        Player bob = host.join("Bob");
        Player admin = host.join("Admin");
        admin.setOp(true);
        postBoard(alice, bob, DIAMOND, 3, 0);
        // An operator's --force closes the bounty whatever the contributors, so info then finds
        // nothing open.
        as(admin, "bountyboard cancel Bob --force");
        assertTrue(last(admin).contains("Prime annulee par un administrateur"));
        assertTrue(sign(0).getLine(3).endsWith("CANCELLED"));
        as(alice, "bountyboard info Bob");
        assertTrue(last(alice).contains("Aucune prime ouverte"));
    }

    @Test
    void arrestNeedsReanimateAndGivesAnArrestToken() {
        // The extra plug-in name given at start enables arrest, which hands out an emerald token
        // and fires an event naming the arrester. That token at the board pays like a kill token.
        // After a restart without it, arrest is refused with a message naming the plug-in
        // required.
        startWithPlayers("ReanimateMC");
        postBoard(alice, bob, DIAMOND, 3, 0);
        Recorder events = record();
        as(carol, "bountyboard arrest Bob");
        assertTrue(last(carol).contains("Arrestation de Bob : jeton remis"));
        assertEquals(1, count(carol, EMERALD));
        assertTrue(events.seen.stream().anyMatch(event -> event instanceof BountyArrestEvent arrest && arrest.getArrester().equals(carol.getUniqueId())));
        host.click(carol, 2, 64, 0);
        assertEquals(3, count(carol, DIAMOND));
        host.stop();

        start();
        Player dave = host.join("Dave");
        as(dave, "bountyboard arrest Bob");
        assertTrue(last(dave).contains("L'arrestation demande ReanimateMC"));
    }

    @Test
    void reloadRereadsMessagesAndConfig() throws Exception {
        start();
        Player alice = host.join("Alice");
        as(alice, "bountyboard reload");
        // A plain player lacks the reload permission; the console, tried next, has it.
        assertTrue(last(alice).contains("permission"));
        // The edited text and the raised minimum of 5 items only take effect through reload, which
        // the next two checks prove.
        Files.writeString(data("messages.yml").toPath(), Files.readString(data("messages.yml").toPath()).replace("Configuration et messages recharges", "Tout relu"));
        Files.writeString(data("config.yml").toPath(), Files.readString(data("config.yml").toPath()).replace("min_reward_items: 1", "min_reward_items: 5"));
        host.command(host.getConsole(), "bountyboard reload");
        // The console line is matched with its colour codes in place, prefix included.
        assertTrue(console.contains("[console] \u00a76[BountyBoard] \u00a7r\u00a7aTout relu."), console.toString());
        post(alice, host.join("Bob"), DIAMOND, 3);
        // Three diamonds are now below the new minimum of 5.
        assertTrue(last(alice).contains("au moins 5 objet(s)"));
    }

    @Test
    void debugCountsBounties() {
        start();
        Player alice = host.join("Alice");
        Player bob = host.join("Bob");
        alice.setOp(true);
        postBoard(alice, bob, DIAMOND, 3, 0);
        post(alice, host.join("Carol"), DIAMOND, 1);
        as(alice, "bountyboard debug");
        // Bob's active bounty and carol's pending one both count as open; no mailbox is held yet.
        assertTrue(last(alice).contains("Primes : 2, ouvertes : 2, boites aux lettres : 0"));
    }

    @Test
    void tabCompletesSubcommandsNamesAndForce() {
        start();
        Player alice = host.join("Alice");
        host.join("Bob");
        assertEquals(List.of("cancel"), host.tab(alice, "bountyboard ca"));
        assertEquals(List.of("Bob"), host.tab(alice, "bountyboard info b"));
        // --force is offered only to an operator: the same completion is empty before setOp.
        assertEquals(List.of(), host.tab(alice, "bountyboard cancel Bob "));
        alice.setOp(true);
        assertEquals(List.of("--force"), host.tab(alice, "bountyboard cancel Bob "));
    }

    @Test
    void expiredBountiesGoBackToEveryContributorsMailbox() throws Exception {
        startWithPlayers();
        postBoard(alice, bob, DIAMOND, 3, 0);
        post(carol, bob, GOLD_INGOT, 2);
        host.stop();
        // Every stored expires_at is set to 1 while the server is down, so both contributions'
        // bounty counts as expired once checked.
        Files.writeString(data("bounties.yml").toPath(), Files.readString(data("bounties.yml").toPath()).replaceAll("expires_at: \\d+", "expires_at: 1"));

        start();
        Recorder events = record();
        alice = host.join("Alice");
        // The expiry is noticed on tick 1200 and not before.
        host.tick(1199);
        assertFalse(all(alice).contains("a expire"));
        host.tick(1);
        assertTrue(last(alice).contains("La prime sur Bob a expire"));
        BountyExpiredEvent expired = (BountyExpiredEvent) events.seen.stream().filter(BountyExpiredEvent.class::isInstance).findFirst().orElseThrow();
        // The event carries both shares: 3 diamonds plus 2 gold ingots make 5.
        assertEquals(5, expired.getRewards().stream().mapToInt(ItemStack::getAmount).sum());
        host.quit(alice);
        // Rejoining and 20 ticks deliver each contributor's own items from the mailbox.
        alice = host.join("Alice");
        carol = host.join("Carol");
        host.tick(20);
        assertEquals(3, count(alice, DIAMOND));
        assertEquals(2, count(carol, GOLD_INGOT));
        alice.setOp(true);
        as(alice, "bountyboard info Bob");
        assertTrue(last(alice).contains("Aucune prime ouverte"));
    }

    @Test
    void mailboxIsDeliveredASecondAfterJoining() throws Exception {
        // The mailbox is written before start, keyed by the id Server.idOf gives for the name.
        Files.createDirectories(data("").toPath());
        Files.writeString(data("bounties.yml").toPath(), "mailboxes:\n  " + Server.idOf("Alice")
                + ":\n    items:\n    - type: DIAMOND\n      amount: 4\n");
        start();
        Player alice = host.join("Alice");
        // No items after 19 ticks; the 4 diamonds arrive on tick 20 with a chat notice.
        host.tick(19);
        assertEquals(0, count(alice, DIAMOND));
        host.tick(1);
        assertEquals(4, count(alice, DIAMOND));
        assertTrue(last(alice).contains("Objets recus : 4x DIAMOND"));
    }

    @Test
    void quittingDropsAPendingPlacement() {
        start();
        Player alice = host.join("Alice");
        Player bob = host.join("Bob");
        hold(alice, DIAMOND, 3);
        as(alice, "bountyboard place Bob");
        // Quitting drops the pending placement, so after rejoining CONFIRMER is plain chat and the
        // diamonds stay.
        host.quit(alice);
        alice = host.join("Alice");
        hold(alice, DIAMOND, 3);
        chat(alice, "CONFIRMER");
        assertTrue(last(bob).contains("<Alice> CONFIRMER"));
        assertEquals(3, count(alice, DIAMOND));
    }

    @Test
    void particlesShowOverActiveBoardsWithPlayersNearby() {
        start();
        Player alice = host.join("Alice");
        Player bob = host.join("Bob");
        postBoard(alice, bob, DIAMOND, 3, 0);
        host.tick(40);
        List<String> effects = host.getWorld().getEffects();
        // The particles sit at the block centre in x and z, 0.9 above the board block.
        assertTrue(effects.contains("particle REDSTONE x3 at world 2.5 64.9 0.5"), effects.toString());
        int shown = effects.size();
        // With both players moved away, forty more ticks add no effect, so particles need a player
        // nearby.
        alice.teleport(new Location(host.getWorld(), 2, 64, 6));
        bob.teleport(new Location(host.getWorld(), 100, 64, 0));
        host.tick(40);
        assertEquals(shown, effects.size());
    }

    @Test
    void bountiesSurviveARestart() {
        start();
        Player alice = host.join("Alice");
        Player bob = host.join("Bob");
        postBoard(alice, bob, DIAMOND, 3, 0);
        post(host.join("Carol"), bob, GOLD_INGOT, 2);
        host.stop();

        start();
        alice = host.join("Alice");
        // One tick after start the head is checked to be back.
        host.tick(1);
        as(alice, "bountyboard list");
        assertTrue(last(alice).contains("Bob : 3x DIAMOND, 2x GOLD_INGOT (par Alice)"));
        assertTrue(hasHead());
        Player carol = host.join("Carol");
        // Carol is still known as a contributor after the restart, so her cancel returns her 2
        // gold.
        as(carol, "bountyboard cancel Bob");
        assertEquals(2, count(carol, GOLD_INGOT));
    }

    @Test
    void apiForOtherPlugins() {
        startWithPlayers();
        host.tick(20);
        BountyBoardAPI api = BountyBoardPlugin.getInstance().getApi();
        // placeBounty leaves the bounty PENDING; hasBounty is false for it and cancelBounty
        // succeeds.
        assertEquals(BountyStatus.PENDING, api.placeBounty(alice.getUniqueId(), carol.getUniqueId(), List.of(new ItemStack(GOLD_INGOT, 2))).getStatus());
        assertFalse(api.hasBounty(carol.getUniqueId()));
        assertTrue(api.cancelBounty(alice.getUniqueId(), carol.getUniqueId()));
        postBoard(alice, bob, DIAMOND, 3, 0);
        assertTrue(api.hasBounty(bob.getUniqueId()));
        assertEquals(3, api.getBountyValue(bob.getUniqueId()));
        assertEquals(1, api.getActiveBounties(bob.getUniqueId()).size());
        // After claimBounty succeeds, hasBounty turns false.
        assertTrue(api.claimBounty(carol.getUniqueId(), bob.getUniqueId()));
        assertFalse(api.hasBounty(bob.getUniqueId()));
        host.quit(alice);
        host.quit(carol);
        alice = host.join("Alice");
        carol = host.join("Carol");
        // The cancelled gold and the claimed diamonds reach alice and carol once they rejoin and
        // 20 ticks pass.
        host.tick(20);
        assertEquals(2, count(alice, GOLD_INGOT));
        assertEquals(3, count(carol, DIAMOND));
    }
}
