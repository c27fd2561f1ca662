/*
 * Remembers, per player UUID, the most recent coordinates broadcast into that player's world, so a
 * later lookup by UUID returns their location, label and sender name.
 */
package fr.dornemex.gps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class ChatCoordRegistry {
  private final Map<UUID, Entry> last = new HashMap<>();

  public static class Entry {
    public final Location location;
    public final String label;
    public final String sourceName;
    public final long timestamp;

    public Entry(Location location, String label, String sourceName) {
      this.location = location;
      this.label = label;
      this.sourceName = sourceName;
      this.timestamp = System.currentTimeMillis();
    }
  }

  /**
   * Shares one Entry among every player currently in loc's world and overwrites what they had;
   * players in other worlds or joining later get nothing new.
   */
  public void broadcast(Location loc, String label, String sourceName) {
    Entry e = new Entry(loc, label, sourceName);
    for (Player p : loc.getWorld().getPlayers()) {
      last.put(p.getUniqueId(), e);
    }
  }

  public Entry get(UUID uuid) {
    return last.get(uuid);
  }

  public void forget(UUID uuid) {
    last.remove(uuid);
  }
}
