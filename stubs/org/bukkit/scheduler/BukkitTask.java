// Stand-in for the Bukkit API, not the real server: a repeating task of the stand-in scheduler.
package org.bukkit.scheduler;

public class BukkitTask {
    private final Runnable task;
    private final long period;
    private long nextTick;
    private boolean cancelled;

    BukkitTask(Runnable task, long firstTick, long period) {
        this.task = task;
        this.nextTick = firstTick;
        this.period = period;
    }

    public void cancel() { cancelled = true; }

    boolean isCancelled() { return cancelled; }

    void runIfDue(long tick) {
        if (cancelled || tick < nextTick) return;
        nextTick = tick + period;
        task.run();
    }
}
