package fr.welsatec.bountyboard.utils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Player-facing texts from messages.yml in the data folder, written there from the jar at first
 * start so a server owner can edit them. Placeholders stand in the text as {key}; & codes become
 * colours. A key the file lacks is shown as the key itself.
 */
public class MessageUtils {
    private final File file;
    private YamlConfiguration messages;

    public MessageUtils(JavaPlugin plugin) {
        this.file = new File(plugin.getDataFolder(), "messages.yml");
        // replace is false and the call only happens when the file is absent, so a server owner's
        // edits survive restarts.
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        reload();
    }

    public void reload() {
        // Replaces the whole set of texts. Keys gone from the file are then shown as their own
        // names.
        messages = YamlConfiguration.loadConfiguration(file);
    }

    public void send(CommandSender sender, String key) {
        send(sender, key, Map.of());
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(get(key, placeholders));
    }

    /**
     * The full chat line: the prefix followed by the message.
     */
    public String get(String key, Map<String, String> placeholders) {
        // The prefix goes through the same lookup without placeholders. If the file has no prefix,
        // the word "prefix" itself leads every line.
        return raw("prefix", Map.of()) + raw(key, placeholders);
    }

    /**
     * The message alone, without the prefix.
     */
    public String raw(String key, Map<String, String> placeholders) {
        return format(messages.getString(key, key), placeholders);
    }

    public List<String> getList(String key, Map<String, String> placeholders) {
        // A missing list key gives an empty list, not the key.
        return messages.getStringList(key).stream().map(line -> format(line, placeholders)).toList();
    }

    private String format(String text, Map<String, String> placeholders) {
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            // Placeholders are filled before the & codes are translated, so & codes inside
            // placeholder values also become colours. Values are not escaped, so a value holding
            // another {key} may be filled in turn, depending on the map's order.
            text = text.replace("{" + placeholder.getKey() + "}", placeholder.getValue());
        }
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
