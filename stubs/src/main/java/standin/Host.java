// Stand-in for the server that hosts a Bukkit plug-in: loads one plug-in and drives it from a console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Does for one plug-in what a server does: reads its plugin.yml, builds its main class, enables it,
 * dispatches its commands, fires the events of joins, chat, clicks, block places and deaths, runs
 * the scheduler one tick at a time and disables the plug-in at stop. Companion plug-ins named at
 * start are present as plain enabled plug-ins.
 */
public final class Host {
    private final Server server;
    private final World world;
    private final JavaPlugin plugin;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Console console = new Console();
    /** Names of the players who have ever joined, one a line, so that they stay known after a restart. */
    private final File userCache;

    public Host(File root, ClassLoader loader, List<String> companions, Consumer<String> out) {
        server = new Server(out);
        Bukkit.setServer(server);
        world = server.createWorld("world");
        userCache = new File(root, "usercache.txt");
        try {
            if (userCache.exists()) {
                Files.readAllLines(userCache.toPath()).forEach(name -> server.remember(Server.idOf(name), name));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        for (String companion : companions) {
            server.getPluginManager().addPlugin(new Companion(companion));
        }
        Map<?, ?> descriptor;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("No plugin.yml in the plug-in");
            }
            descriptor = new Yaml().load(in);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        String name = (String) descriptor.get("name");
        if (descriptor.get("commands") instanceof Map<?, ?> declared) {
            declared.keySet().forEach(command -> commands.put(String.valueOf(command), new PluginCommand()));
        }
        if (descriptor.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((node, settings) -> server.getPermissionDefaults().put(String.valueOf(node),
                    settings instanceof Map<?, ?> map ? String.valueOf(map.get("default")) : "op"));
        }
        try {
            plugin = (JavaPlugin) loader.loadClass((String) descriptor.get("main")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalArgumentException("Cannot build the plug-in's main class", exception);
        }
        plugin.init(server, name, new File(root, "plugins/" + name), commands);
        server.getPluginManager().addPlugin(plugin);
        // Enables straight away, where a server first calls onLoad; this host has no such step.
        plugin.setEnabled(true);
        out.accept("Enabled " + name + ": " + plugin.isEnabled());
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public World getWorld() {
        return world;
    }

    public Console getConsole() {
        return console;
    }

    public Player player(String name) {
        return server.getPlayerExact(name);
    }

    public Player join(String name) {
        // Every join puts the player at this fixed point, where a server restores the position the
        // player last had.
        Player player = new Player(name, Server.idOf(name), new Location(world, 0.5, 64, 0.5));
        if (server.remember(player.getUniqueId(), name)) {
            try {
                Files.writeString(userCache.toPath(), name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        server.addOnline(player);
        server.getPluginManager().callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        server.getPluginManager().callEvent(new PlayerQuitEvent(player));
        server.removeOnline(player);
    }

    /** A command line without its slash; an undeclared command is refused. */
    public void command(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** Completions for the last word of a partial command line. */
    public List<String> tab(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Chat that no listener cancels reaches everyone. */
    public void chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        // Fired on the calling thread and waited for, where a server fires this event off its main
        // thread.
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            server.broadcastMessage("<" + player.getName() + "> " + message);
        }
    }

    public void hand(Player player, ItemStack item) {
        player.getInventory().setItemInMainHand(item);
    }

    /** Puts the held item down as a block; a cancelled place takes the block back and leaves the item. */
    public boolean place(Player player, int x, int y, int z) {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held.getType().isAir()) {
            return false;
        }
        Block block = world.getBlockAt(x, y, z);
        Material before = block.getType();
        block.setType(held.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, held, player);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            block.setType(before);
            return false;
        }
        if (player.getGameMode() != GameMode.CREATIVE) {
            held.setAmount(held.getAmount() - 1);
            player.getInventory().setItemInMainHand(held.getAmount() > 0 ? held : null);
        }
        return true;
    }

    /** A right click with the main hand on a block. */
    public void click(Player player, int x, int y, int z) {
        server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, world.getBlockAt(x, y, z), EquipmentSlot.HAND));
    }

    /** The killer may be null, for a death that no player caused. */
    public void kill(Player victim, Player killer) {
        victim.setKiller(killer);
        server.getPluginManager().callEvent(new PlayerDeathEvent(victim));
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.getScheduler().tick();
        }
    }

    public void stop() {
        plugin.setEnabled(false);
    }

    /** Runs one console line; false once the line is stop. */
    public boolean run(String line) {
        String[] w = line.trim().split(" +");
        Consumer<String> out = server.getConsole();
        switch (w[0]) {
            case "", "#" -> { }
            case "join" -> join(w[1]);
            case "quit" -> quit(player(w[1]));
            case "op" -> player(w[1]).setOp(true);
            case "perm" -> player(w[1]).setPermission(w[2].replaceFirst("^-", ""), !w[2].startsWith("-"));
            case "hand" -> {
                Material type = Material.matchMaterial(w[2]);
                if (type == null) {
                    out.accept("unknown item type " + w[2] + "; known: " + Arrays.toString(Material.values()));
                } else {
                    hand(player(w[1]), new ItemStack(type, w.length > 3 ? Integer.parseInt(w[3]) : 1));
                }
            }
            case "hold" -> {
                PlayerInventory inventory = player(w[1]).getInventory();
                ItemStack[] contents = inventory.getContents();
                int slot = Integer.parseInt(w[2]);
                // Swaps the stacks of slot 0 and the given slot, since here the main hand is
                // always slot 0, where a server instead changes which hotbar slot is held.
                inventory.setItemInMainHand(contents[slot]);
                inventory.setItem(slot, contents[0]);
            }
            case "tp" -> player(w[1]).teleport(new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
            case "as" -> command(player(w[1]), rest(line, 2));
            case "chat" -> chat(player(w[1]), rest(line, 2));
            case "place" -> out.accept("placed: " + place(player(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])));
            case "click" -> click(player(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
            case "kill" -> kill(player(w[1]), w.length > 2 ? player(w[2]) : null);
            case "gamemode" -> player(w[1]).setGameMode(GameMode.valueOf(w[2].toUpperCase(Locale.ROOT)));
            case "tab" -> out.accept("completions: " + tab(player(w[1]), line.substring(line.indexOf(w[1]) + w[1].length() + 1)));
            case "tick" -> tick(Integer.parseInt(w[1]));
            case "inv" -> {
                ItemStack[] contents = player(w[1]).getInventory().getContents();
                for (int slot = 0; slot < contents.length; slot++) {
                    if (contents[slot] != null) {
                        out.accept("  " + slot + ": " + contents[slot]);
                    }
                }
            }
            case "block" -> {
                Block block = world.getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                out.accept(block.getType() + " " + Arrays.toString(block.getLines()));
            }
            case "entities" -> {
                world.getEntities().forEach(entity -> out.accept("  " + entity));
                List<String> effects = world.getEffects();
                effects.subList(Math.max(0, effects.size() - 5), effects.size()).forEach(effect -> out.accept("  effect: " + effect));
            }
            case "stop" -> {
                stop();
                return false;
            }
            default -> command(console, line);
        }
        return true;
    }

    private static String rest(String line, int skip) {
        return line.trim().split(" +", skip + 1)[skip];
    }

    /** java -jar bukkit-standin.jar PLUGIN.jar [Companion ...]: data under ./plugins, one console line a tick. */
    public static void main(String[] args) throws IOException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        ClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Host.class.getClassLoader());
        Host host = new Host(new File("."), loader, List.of(args).subList(1, args.length), line -> System.out.println(ChatColor.stripColor(line)));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        boolean running = true;
        for (String line = in.readLine(); running && line != null; line = in.readLine()) {
            System.out.println("> " + line);
            try {
                running = host.run(line);
                // Time moves one tick per console line, however long the wait between lines, where
                // a server ticks on its own clock.
                host.tick(1);
            } catch (RuntimeException exception) {
                System.out.println("error: " + exception);
            }
        }
        if (running) {
            host.stop();
        }
    }

    /** The server console: every permission, messages printed. */
    public final class Console implements CommandSender {
        @Override
        public void sendMessage(String message) {
            server.getConsole().accept("[console] " + message);
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    }

    /**
     * A companion is only a name that reports itself enabled; none of its code loads, so it
     * registers no listeners or commands.
     */
    private record Companion(String getName) implements Plugin {
        @Override
        public boolean isEnabled() {
            return true;
        }
    }
}
