/*
 * Stores one player's waypoints keyed by three-digit index strings in insertion order, and hands
 * out free indices from "000" to "999" by cycling a cursor. add keys each waypoint by its own
 * index, so adding one with a taken index replaces the old entry.
 */
package fr.dornemex.gps;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayerWaypoints {

    // LinkedHashMap pour préserver l'ordre d'insertion (ordre chronologique)
    private final Map<String, Waypoint> waypoints = new LinkedHashMap<>();
    private int nextIndex = 0;

    public Collection<Waypoint> all() { return waypoints.values(); }
    public Waypoint get(String index) { return waypoints.get(index); }
    public boolean contains(String index) { return waypoints.containsKey(index); }
    public int size() { return waypoints.size(); }

    public void add(Waypoint wp) { waypoints.put(wp.getIndex(), wp); }
    public Waypoint remove(String index) { return waypoints.remove(index); }

    /**
     * Checks at most 1000 slots from the cursor, wrapping after 999; e.g. with the cursor at 998
     * and "998" taken it returns "999" and leaves the cursor at 0.
     */
    public synchronized String nextAvailableIndex() {
        if (waypoints.size() >= 1000) return null;
        for (int i = 0; i < 1000; i++) {
            String idx = String.format("%03d", nextIndex);
            if (!waypoints.containsKey(idx)) {
                nextIndex = (nextIndex + 1) % 1000;
                return idx;
            }
            nextIndex = (nextIndex + 1) % 1000;
        }
        return null;
    }
}
