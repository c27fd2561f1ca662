// Stand-in for the Bukkit API, not the real server: a player who may be offline; null name when never seen.
package org.bukkit;

/**
 * Only getName here; Bukkit's interface has many more methods.
 */
public interface OfflinePlayer {
    String getName();
}
