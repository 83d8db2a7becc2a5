/*
 * Persists bounties and player mailboxes in bounties.yml inside the plugin's data folder. Each
 * load method re-reads and parses the file by itself, returning an empty collection when the file
 * or its top section is absent. Save builds a fresh configuration from only the given bounties and
 * mailboxes and overwrites the file. readEntry/writeEntry and readLocation/writeLocation are
 * mirrored pairs that must keep the same keys. Item lists are read through readItemList, which
 * accepts both ItemStack objects and serialized maps.
 */
package fr.welsatec.bountyboard.storage;

import fr.welsatec.bountyboard.api.models.BountyEntry;
import fr.welsatec.bountyboard.api.models.BountyStatus;
import fr.welsatec.bountyboard.api.models.RewardContribution;
import fr.welsatec.bountyboard.utils.ItemUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class YamlStorage implements StorageProvider {
    private final JavaPlugin plugin;
    private final File file;

    public YamlStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "bounties.yml");
    }

    @Override
    public List<BountyEntry> loadBounties() {
        YamlConfiguration yaml = loadYaml();
        List<BountyEntry> entries = new ArrayList<>();
        ConfigurationSection root = yaml.getConfigurationSection("bounties");
        if (root == null) {
            return entries;
        }

        // A malformed bounty, such as one with a missing target uuid or an unknown status, throws
        // from readEntry. The per-entry catch logs it and keeps loading the rest, so that bounty
        // is left out of the result.
        for (String id : root.getKeys(false)) {
            ConfigurationSection section = root.getConfigurationSection(id);
            // Keys whose value is not a nested section, such as a scalar, are skipped.
            if (section == null) {
                continue;
            }
            try {
                entries.add(readEntry(id, section));
            } catch (RuntimeException exception) {
                plugin.getLogger().warning("Unable to load bounty " + id + ": " + exception.getMessage());
            }
        }
        return entries;
    }

    @Override
    public Map<UUID, List<ItemStack>> loadMailboxes() {
        YamlConfiguration yaml = loadYaml();
        Map<UUID, List<ItemStack>> mailboxes = new HashMap<>();
        ConfigurationSection root = yaml.getConfigurationSection("mailboxes");
        if (root == null) {
            return mailboxes;
        }

        for (String key : root.getKeys(false)) {
            // There is no per-key catch here, so one key that is not a valid UUID aborts the whole
            // mailbox load with IllegalArgumentException.
            UUID owner = UUID.fromString(key);
            // A mailbox with no items list loads as an empty list through readItemList's default.
            mailboxes.put(owner, readItemList(root, key + ".items"));
        }
        return mailboxes;
    }

    @Override
    public void save(List<BountyEntry> bounties, Map<UUID, List<ItemStack>> mailboxes) throws IOException {
        // Starting from an empty configuration means the file ends up holding exactly these
        // bounties and mailboxes. Earlier contents, including unknown keys, are discarded.
        YamlConfiguration yaml = new YamlConfiguration();
        ConfigurationSection bountyRoot = yaml.createSection("bounties");
        for (BountyEntry entry : bounties) {
            // The bounty id is the section key, so a second entry with the same id replaces the
            // first.
            writeEntry(bountyRoot.createSection(entry.getId()), entry);
        }

        ConfigurationSection mailboxRoot = yaml.createSection("mailboxes");
        for (Map.Entry<UUID, List<ItemStack>> mailbox : mailboxes.entrySet()) {
            ConfigurationSection section = mailboxRoot.createSection(mailbox.getKey().toString());
            section.set("items", ItemUtils.cloneNonAir(mailbox.getValue()));
        }

        yaml.save(file);
    }

    private YamlConfiguration loadYaml() {
        // A missing file reads as an empty configuration, so a first start yields no bounties and
        // no mailboxes instead of an error.
        if (!file.exists()) {
            return new YamlConfiguration();
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    private BountyEntry readEntry(String id, ConfigurationSection section) {
        // If target.uuid is absent, getString returns null and UUID.fromString throws.
        // loadBounties catches and logs that.
        UUID target = UUID.fromString(section.getString("target.uuid"));
        String targetName = section.getString("target.name", "Unknown");
        // The text must exactly match a BountyStatus constant name, as written by name() in
        // writeEntry; otherwise valueOf throws. A missing status falls back to "PENDING".
        BountyStatus status = BountyStatus.valueOf(section.getString("status", "PENDING"));
        // Missing timestamps read as 0.
        long createdAt = section.getLong("created_at");
        long expiresAt = section.getLong("expires_at");

        BountyEntry entry = new BountyEntry(id, target, targetName, status, createdAt, expiresAt);
        // readLocation returns null when the board section is absent, has no world name, or names
        // a world that is not loaded.
        entry.setBoardLocation(readLocation(section.getConfigurationSection("board")));

        // claimed_by is written only for claimed bounties, so its presence decides whether
        // markClaimed is replayed. claimed_at reads as 0 if missing.
        if (section.isString("claimed_by")) {
            entry.markClaimed(UUID.fromString(section.getString("claimed_by")), section.getLong("claimed_at"));
        }

        ConfigurationSection contributions = section.getConfigurationSection("contributors");
        if (contributions != null) {
            // Contributor keys are the indexes from writeEntry. They are never parsed, and
            // contributions are added in the order the keys come back.
            for (String key : contributions.getKeys(false)) {
                ConfigurationSection contributor = contributions.getConfigurationSection(key);
                if (contributor == null) {
                    continue;
                }
                // A contributor without a uuid throws here, which makes loadBounties skip the
                // whole bounty.
                entry.addContribution(new RewardContribution(
                        UUID.fromString(contributor.getString("uuid")),
                        contributor.getString("name", "Unknown"),
                        readItemList(contributor, "items"),
                        contributor.getLong("created_at")
                ));
            }
        }
        return entry;
    }

    private void writeEntry(ConfigurationSection section, BountyEntry entry) {
        section.set("target.uuid", entry.getTarget().toString());
        section.set("target.name", entry.getTargetName());
        section.set("status", entry.getStatus().name());
        section.set("created_at", entry.getCreatedAt());
        section.set("expires_at", entry.getExpiresAt());
        // If there is no location or world, writeLocation leaves this section empty, and
        // readLocation later turns that into null.
        writeLocation(section.createSection("board"), entry.getRawBoardLocation());

        if (entry.getClaimedBy() != null) {
            section.set("claimed_by", entry.getClaimedBy().toString());
            section.set("claimed_at", entry.getClaimedAt());
        }

        ConfigurationSection contributors = section.createSection("contributors");
        // Sequential keys 0, 1, 2, and so on only keep the contributions distinct and ordered.
        // readEntry never uses their values.
        int index = 0;
        for (RewardContribution contribution : entry.getContributions()) {
            ConfigurationSection contributor = contributors.createSection(String.valueOf(index++));
            contributor.set("uuid", contribution.getPoster().toString());
            contributor.set("name", contribution.getPosterName());
            contributor.set("created_at", contribution.getCreatedAt());
            contributor.set("items", contribution.getReward());
        }
    }

    private List<ItemStack> readItemList(ConfigurationSection section, String path) {
        List<ItemStack> items = new ArrayList<>();
        // A missing path yields the empty default. ItemStack values are cloned so the result
        // shares no instances with the configuration, and maps are deserialized. Any other value,
        // such as a string, is skipped.
        List<?> raw = section.getList(path, List.of());
        for (Object value : raw) {
            if (value instanceof ItemStack item) {
                items.add(item.clone());
            } else if (value instanceof Map<?, ?> map) {
                items.add(ItemStack.deserialize(castMap(map)));
            }
        }
        return items;
    }

    // Serialized item stacks are stored as maps keyed by strings.
    @SuppressWarnings("unchecked")
    private Map<String, Object> castMap(Map<?, ?> map) {
        return (Map<String, Object>) map;
    }

    private void writeLocation(ConfigurationSection section, Location location) {
        if (location == null || location.getWorld() == null) {
            return;
        }
        section.set("world", location.getWorld().getName());
        // Only block coordinates are kept, so fractions, yaw and pitch are lost. getBlockX floors,
        // so x = 10.7 saves as 10 and x = -0.5 saves as -1.
        section.set("x", location.getBlockX());
        section.set("y", location.getBlockY());
        section.set("z", location.getBlockZ());
    }

    private Location readLocation(ConfigurationSection section) {
        if (section == null || !section.isString("world")) {
            return null;
        }
        // Bukkit.getWorld returns null for a world that is not loaded. The board location is then
        // null rather than the entry failing.
        World world = Bukkit.getWorld(section.getString("world"));
        if (world == null) {
            return null;
        }
        // The integer coordinates rebuild the block's corner, so a board saved at x = 10.7 reads
        // back at 10.0.
        return new Location(world, section.getInt("x"), section.getInt("y"), section.getInt("z"));
    }
}
