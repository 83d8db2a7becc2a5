/*
 * Checks each refusal through the chat line it produces, then confirms that items, sign lines and
 * bounty status stay as they were. The refusals cover bad input, missing permissions, the
 * per-poster limit, tokens used at the wrong board or by the wrong player, and vetoes from another
 * plug-in's listener. The last test loads a hand-written bounties.yml with one bad entry.
 */
package fr.welsatec.bountyboard;

import static org.bukkit.Material.DIAMOND;
import static org.bukkit.Material.GOLD_INGOT;
import static org.bukkit.Material.PAPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.welsatec.bountyboard.api.events.BountyArrestEvent;
import fr.welsatec.bountyboard.api.events.BountyPlacedEvent;

import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

/**
 * The refusals and error paths that the jobs rest on.
 */
class RulesTest extends ServerHarness {

    /** Another plug-in that vetoes every placement, contribution and arrest. */
    public static class Veto implements Listener {
        /**
         * Cancels placement events from board placing and from contributions alike, so both paths
         * are refused.
         */
        @EventHandler
        public void onPlaced(BountyPlacedEvent event) {
            event.setCancelled(true);
        }

        @EventHandler
        public void onArrest(BountyArrestEvent event) {
            // Cancelling the arrest event is expected to stop the token from being handed out.
            event.setCancelled(true);
        }
    }

    @Test
    void placeRefusals() {
        start();
        Player alice = host.join("Alice");
        Player bob = host.join("Bob");
        // The console is refused because placing needs a player; the message is the last console
        // line.
        host.command(host.getConsole(), "bountyboard place Bob");
        assertTrue(console.get(console.size() - 1).contains("reservee aux joueurs"));
        as(alice, "bountyboard place");
        assertTrue(last(alice).contains("Usage : /bountyboard place <joueur>"));
        as(alice, "bountyboard place Nobody");
        assertTrue(last(alice).contains("Joueur introuvable"));
        post(alice, alice, DIAMOND, 1);
        assertTrue(last(alice).contains("sur vous-meme"));
        // With an empty hand the prompt shows no reward, and confirming is refused with a request
        // to hold it.
        host.hand(alice, null);
        as(alice, "bountyboard place Bob");
        assertTrue(last(alice).contains("avec aucune recompense"));
        chat(alice, "CONFIRMER");
        assertTrue(last(alice).contains("Tenez la recompense en main"));
        // The immune permission on the target refuses the placement.
        bob.setPermission("bountyboard.immune", true);
        post(alice, bob, DIAMOND, 1);
        assertTrue(last(alice).contains("protege contre les primes"));
        alice.setPermission("bountyboard.place", false);
        as(alice, "bountyboard place Bob");
        assertTrue(last(alice).contains("pas la permission"));
        // No refusal above took the single diamond, so it is still held.
        assertEquals(1, count(alice, DIAMOND));
    }

    @Test
    void permissionLostBeforeConfirmationRefusesThePlacement() {
        start();
        Player alice = host.join("Alice");
        host.join("Bob");
        hold(alice, DIAMOND, 2);
        as(alice, "bountyboard place Bob");
        // Permission is checked again at confirmation, not only when the command runs; the 2
        // diamonds stay.
        alice.setPermission("bountyboard.place", false);
        chat(alice, "CONFIRMER");
        assertTrue(last(alice).contains("pas la permission"));
        assertEquals(2, count(alice, DIAMOND));
    }

    @Test
    void posterLimitCountsNewBountiesOnly() {
        start();
        Player alice = host.join("Alice");
        Player bob = host.join("Bob");
        post(alice, bob, DIAMOND, 1);
        post(alice, host.join("Carol"), DIAMOND, 1);
        post(alice, host.join("Dave"), DIAMOND, 1);
        // Three new bounties are allowed; the fourth, on erin, is refused and its diamond kept.
        // Adding to bob's existing bounty still works at the limit.
        post(alice, host.join("Erin"), DIAMOND, 1);
        assertTrue(last(alice).contains("deja 3 prime(s) ouverte(s)"));
        assertEquals(1, count(alice, DIAMOND));
        post(alice, bob, GOLD_INGOT, 1);
        assertTrue(last(alice).contains("contribution s'ajoute"));
    }

    @Test
    void cancelRefusals() {
        startWithPlayers();
        postBoard(alice, bob, DIAMOND, 3, 0);
        as(carol, "bountyboard cancel Bob");
        assertTrue(last(carol).contains("pas contribue a cette prime"));
        // --force without permission is refused, and the sign stays ACTIVE through all three
        // refusals.
        as(carol, "bountyboard cancel Bob --force");
        assertTrue(last(carol).contains("pas la permission"));
        as(carol, "bountyboard cancel Nobody");
        assertTrue(last(carol).contains("Aucune prime ouverte"));
        assertTrue(sign(0).getLine(3).endsWith("ACTIVE"));
    }

    @Test
    void tokenOnlyPaysItsHunterAtItsOwnBoard() {
        startWithPlayers();
        Player dave = host.join("Dave");
        postBoard(alice, bob, DIAMOND, 3, 0);
        postBoard(alice, dave, GOLD_INGOT, 2, 1);
        host.kill(bob, carol);
        // Bob's token is refused at dave's board, and a copy of it held by dave is refused at
        // bob's board, so a token binds both its board and its hunter.
        host.click(carol, 2, 64, 1);
        assertTrue(last(carol).contains("ne vaut pas pour ce panneau"));
        host.hand(dave, carol.getInventory().getItemInMainHand().clone());
        host.click(dave, 2, 64, 0);
        assertTrue(last(dave).contains("ne vaut pas pour ce panneau"));
        assertEquals(0, count(dave, DIAMOND));
        // In creative mode the claim pays the 3 diamonds yet the paper is still counted as 1, and
        // dave's bounty stays ACTIVE.
        carol.setGameMode(GameMode.CREATIVE);
        host.click(carol, 2, 64, 0);
        assertEquals(3, count(carol, DIAMOND));
        assertEquals(1, count(carol, PAPER));
        assertTrue(sign(1).getLine(3).endsWith("ACTIVE"));
    }

    @Test
    void vetoedPlacementContributionAndArrest() {
        startWithPlayers("ReanimateMC");
        postBoard(alice, bob, DIAMOND, 3, 0);
        post(alice, carol, DIAMOND, 1);
        Bukkit.getPluginManager().registerEvents(new Veto(), host.getPlugin());

        // A vetoed board placement is refused with the same message as a closed bounty; the block
        // stays air and the bounty stays PENDING.
        assertFalse(host.place(alice, 2, 64, 1));
        assertTrue(last(alice).contains("ne correspond a aucune prime ouverte"));
        assertEquals(Material.AIR, host.getWorld().getBlockAt(2, 64, 1).getType());
        as(alice, "bountyboard info Carol");
        assertTrue(last(alice).contains("statut PENDING"));

        // A vetoed contribution reports cancellation and gives the 2 gold back.
        post(carol, bob, GOLD_INGOT, 2);
        assertTrue(last(carol).contains("Prime annulee"));
        assertEquals(2, count(carol, GOLD_INGOT));

        // A vetoed arrest hands out no emerald.
        as(carol, "bountyboard arrest Bob");
        assertTrue(last(carol).contains("Prime annulee"));
        assertEquals(0, count(carol, Material.EMERALD));
    }

    @Test
    void malformedStoredBountyIsSkipped() throws Exception {
        Files.createDirectories(data("").toPath());
        Files.writeString(data("bounties.yml").toPath(), """
                bounties:
                  bad:
                    target: {uuid: not-a-uuid, name: Ghost}
                    status: ACTIVE
                  good:
                    target: {uuid: %s, name: Bob}
                    status: ACTIVE
                    expires_at: 9999999999999
                    board: {world: world, x: 2, y: 64, z: 0}
                    contributors:
                      '0': {uuid: %s, name: Alice, items: [{type: DIAMOND, amount: 3}]}
                """.formatted(Server.idOf("Bob"), Server.idOf("Alice")));
        // The entry with an unreadable uuid and missing fields is skipped, and the good entry
        // still loads and is listed.
        start();
        Player alice = host.join("Alice");
        as(alice, "bountyboard list");
        assertEquals("[BountyBoard] Bob : 3x DIAMOND (par Alice)", last(alice));
    }
}
