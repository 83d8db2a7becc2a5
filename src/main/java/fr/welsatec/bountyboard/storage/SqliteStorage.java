/*
 * Supplies a StorageProvider whose load and save methods all throw UnsupportedOperationException,
 * so choosing it makes the first bounty or mailbox load or save fail.
 */
package fr.welsatec.bountyboard.storage;

import fr.welsatec.bountyboard.api.models.BountyEntry;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class SqliteStorage implements StorageProvider {
    @Override
    public List<BountyEntry> loadBounties() {
        throw new UnsupportedOperationException("SQLite storage is reserved for the high-load roadmap.");
    }

    @Override
    public Map<UUID, List<ItemStack>> loadMailboxes() {
        throw new UnsupportedOperationException("SQLite storage is reserved for the high-load roadmap.");
    }

    @Override
    public void save(List<BountyEntry> bounties, Map<UUID, List<ItemStack>> mailboxes) throws IOException {
        // The declared IOException is never raised here. Callers that catch only IOException from
        // save still get the unchecked exception.
        throw new UnsupportedOperationException("SQLite storage is reserved for the high-load roadmap.");
    }
}
