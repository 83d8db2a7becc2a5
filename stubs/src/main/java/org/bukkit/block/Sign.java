// Stand-in for the Bukkit server API: a snapshot of a sign block and its four lines.
package org.bukkit.block;

public class Sign extends BlockState {
    private final String[] lines;

    Sign(Block block, String[] lines) {
        super(block);
        this.lines = lines;
    }

    public String getLine(int index) {
        return lines[index];
    }

    public void setLine(int index, String line) {
        lines[index] = line;
    }

    /** Writes the lines back to the block; false when it is no longer a sign. */
    public boolean update(boolean force, boolean applyPhysics) {
        if (!Block.isSign(block.getType())) {
            return false;
        }
        block.setLines(lines);
        return true;
    }
}
