/*
 * Keeps a waypoint as an index, a name, a world name and whole block coordinates read from a
 * Location when it is built; toLocation looks the world up again by name and rebuilds a Location
 * at those block coordinates.
 */
package fr.dornemex.gps;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class Waypoint {

    private final String index;
    private final String name;
    private final String worldName;
    private final int x;
    private final int y;
    private final int z;

    public Waypoint(String index, String name, Location loc) {
        this.index = index;
        this.name = name;
        this.worldName = loc.getWorld().getName();
        // Block coordinates are floored, so -4.2 is stored as -5.
        this.x = loc.getBlockX();
        this.y = loc.getBlockY();
        this.z = loc.getBlockZ();
    }

    public String getIndex() { return index; }
    public String getName() { return name; }
    public String getWorldName() { return worldName; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    /** The waypoint's block in the world of that name. */
    public Location toLocation() { return new Location(Bukkit.getWorld(worldName), x, y, z); }
}
