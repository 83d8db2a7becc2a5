package fr.welsatec.bountyboard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/**
 * Starts the plug-in in the stand-in server as a server would, and plays players' actions.
 */
abstract class ServerHarness {
    /**
     * JUnit gives each test its own empty directory, so data files the plug-in writes never carry
     * over from one test to the next.
     */
    @TempDir
    File root;
    Host host;
    final List<String> console = new ArrayList<>();
    Player alice;
    Player bob;
    Player carol;

    Host start(String... companions) {
        host = new Host(root, getClass().getClassLoader(), List.of(companions), console::add);
        return host;
    }

    /** start, then Alice, Bob and Carol join. */
    void startWithPlayers(String... companions) {
        start(companions);
        alice = host.join("Alice");
        bob = host.join("Bob");
        carol = host.join("Carol");
    }

    @AfterEach
    void stopServer() {
        // Skipped when the test never started a host, or when the plug-in is no longer enabled.
        if (host != null && host.getPlugin().isEnabled()) {
            host.stop();
        }
    }

    File data(String name) {
        // Resolves inside this test's temporary root, so each test sees only its own plug-in
        // files.
        return new File(root, "plugins/BountyBoard/" + name);
    }

    /** Runs a command as the player, then one tick. */
    void as(Player player, String command) {
        host.command(player, command);
        host.tick(1);
    }

    void chat(Player player, String message) {
        host.chat(player, message);
        host.tick(1);
    }

    void hold(Player player, Material type, int amount) {
        host.hand(player, new ItemStack(type, amount));
    }

    /** The last line the player received, without colours. */
    static String last(Player player) {
        List<String> received = player.getReceived();
        // Gives an empty string when nothing was received, rather than throwing.
        return received.isEmpty() ? "" : ChatColor.stripColor(received.get(received.size() - 1));
    }

    static String all(Player player) {
        return ChatColor.stripColor(String.join("\n", player.getReceived()));
    }

    /** The poster puts the held stack on the target's head and confirms; the board item lands in the hand. */
    void post(Player poster, Player target, Material type, int amount) {
        hold(poster, type, amount);
        as(poster, "bountyboard place " + target.getName());
        chat(poster, "CONFIRMER");
    }

    /** post, then the board placed at x 2, y 64, z z. */
    void postBoard(Player poster, Player target, Material type, int amount, int z) {
        post(poster, target, type, amount);
        host.place(poster, 2, 64, z);
    }

    Sign sign(int z) {
        // Throws ClassCastException when the block there is not a sign type, because getState then
        // gives a plain BlockState.
        return (Sign) host.getWorld().getBlockAt(2, 64, z).getState();
    }

    int count(Player player, Material type) {
        int total = 0;
        // Adds up every matching stack in the inventory; empty slots may be null and are skipped.
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == type) {
                total += item.getAmount();
            }
        }
        return total;
    }
}
