// Stand-in for the Paper API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {
    private static final class Task {
        final Runnable run;
        final long period;
        long next;

        Task(Runnable run, long period, long next) { this.run = run; this.period = period; this.next = next; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    /**
     * Ignores the plugin and returns nothing, while Paper returns a BukkitTask that can later
     * cancel the timer.
     */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) { tasks.add(new Task(task, period, tick + delay)); }

    public void tick() {
        tick++;
        for (Task t : List.copyOf(tasks)) {
            if (t.next <= tick) {
                t.next = tick + t.period;
                t.run.run();
            }
        }
    }
}
