/*
 * Plugin entry point. On enable it loads the config, builds the manager and loads saved GPS data,
 * registers the command, tab completer and listener, then starts two repeating tasks that call
 * updateTick and updateHud for each online player. The config must exist before the manager
 * because the manager reads it on every call. On disable, the tasks stop before saving.
 */
package fr.dornemex.gps;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class GPSPlugin extends JavaPlugin {

    /**
     * Set in onEnable and served by getInstance.
     */
    private static GPSPlugin instance;
    private GPSConfig gpsConfig;
    private GPSManager gpsManager;
    private BukkitTask arrivalTask;
    private BukkitTask hudTask;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();

        gpsConfig = new GPSConfig(this);
        gpsConfig.reload();

        gpsManager = new GPSManager(this);
        gpsManager.load();

        PluginCommand gpsCmd = getCommand("gps");
        // getCommand returns null when plugin.yml does not declare "gps", in which case no
        // executor is attached.
        if (gpsCmd != null) {
            gpsCmd.setExecutor(new GPSCommand(this));
            gpsCmd.setTabCompleter(new GPSTabCompleter(this));
        }

        getServer().getPluginManager().registerEvents(new GPSListener(this), this);

        startArrivalTask();
        startHudTask();

        getLogger().info("[gps] v3.1 loaded.");
    }

    @Override
    public void onDisable() {
        // The timers are cancelled before save so no tick changes state while it is being written.
        if (arrivalTask != null) arrivalTask.cancel();
        if (hudTask != null) hudTask.cancel();
        if (gpsManager != null) gpsManager.save();
        getLogger().info("[gps] disabled.");
    }

    public static GPSPlugin getInstance() { return instance; }
    public GPSConfig getGpsConfig() { return gpsConfig; }
    public GPSManager getGpsManager() { return gpsManager; }

    /**
     * Can be called again to apply a new interval: the old timer is cancelled first so timers do
     * not pile up. The first run waits one full interval.
     */
    public void startArrivalTask() {
        if (arrivalTask != null) { arrivalTask.cancel(); arrivalTask = null; }
        long ticks = gpsConfig.getCheckArrivalIntervalTicks();
        arrivalTask = getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player p : getServer().getOnlinePlayers()) gpsManager.updateTick(p);
        }, ticks, ticks);
        getLogger().info("[gps] Arrival tick: " + ticks + " (" + gpsConfig.getCheckArrivalInterval() + "s).");
    }

    /**
     * Same restart pattern as startArrivalTask, using the HUD interval.
     */
    public void startHudTask() {
        if (hudTask != null) { hudTask.cancel(); hudTask = null; }
        long ticks = gpsConfig.getHudTickIntervalTicks();
        hudTask = getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player p : getServer().getOnlinePlayers()) gpsManager.updateHud(p);
        }, ticks, ticks);
        getLogger().info("[gps] HUD tick: " + ticks + " (" + gpsConfig.getHudTickInterval() + "s).");
    }
}
