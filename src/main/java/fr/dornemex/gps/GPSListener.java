/*
 * Forwards player joins and quits to the GPS manager. A quit ends follows aimed at that player,
 * runs the quit handling, then saves.
 */
package fr.dornemex.gps;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class GPSListener implements Listener {

    private final GPSPlugin plugin;

    public GPSListener(GPSPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        plugin.getGpsManager().applyOnJoin(e.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Stop followings aimed at this player
        plugin.getGpsManager().clearFollowsTargeting(e.getPlayer().getUniqueId());
        plugin.getGpsManager().onQuit(e.getPlayer().getUniqueId());
        // Saving last means the write already reflects both quit updates above.
        plugin.getGpsManager().save();
    }
}
