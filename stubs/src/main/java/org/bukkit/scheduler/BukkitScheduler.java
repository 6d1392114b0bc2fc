/* Stands in for Paper's API, which no registry here serves: the main thread; a tick is 50 ms. */
package org.bukkit.scheduler;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler extends ScheduledThreadPoolExecutor {
    public BukkitScheduler() {
        super(1);
    }

    public void runTask(JavaPlugin plugin, Runnable task) {
        schedule(task, 50, TimeUnit.MILLISECONDS);
    }
}
