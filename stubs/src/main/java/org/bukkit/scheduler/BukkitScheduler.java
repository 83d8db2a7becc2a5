// Stand-in for the Bukkit server API: tasks that run on the ticks that the server advances.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTask(Plugin plugin, Runnable task) {
        runTaskLater(plugin, task, 0L);
    }

    /** Runs on the tick that is delay ticks away, and not before the next one. */
    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        runTaskTimer(plugin, task, delay, -1L);
    }

    /** Runs after delay ticks, then every period ticks. */
    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, currentTick + Math.max(1L, delay), period));
    }

    /** Advances one tick and runs every task of an enabled plug-in that is due. */
    public void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks)) {
            if (task.due > currentTick) {
                continue;
            }
            // A period of 0 runs once here. Bukkit takes it as 1 and repeats every tick.
            if (task.period > 0 && task.plugin.isEnabled()) {
                task.due = currentTick + task.period;
            } else {
                tasks.remove(task);
            }
            if (task.plugin.isEnabled()) {
                task.runnable.run();
            }
        }
    }

    private static final class Task {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long due;

        private Task(Plugin plugin, Runnable runnable, long due, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }
}
