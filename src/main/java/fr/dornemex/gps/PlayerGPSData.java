/*
 * Holds one player's navigation state: the mode, the target location or the followed name, and its
 * label. It also keeps progress bookkeeping: the starting squared distance, a milestone flag and
 * time, a compass target kept aside with its own flag, and the last shown distance. clear puts
 * every field back to its starting value, so after it hasActiveTarget is false.
 */
package fr.dornemex.gps;

import org.bukkit.Location;

public class PlayerGPSData {

    public enum Mode { NONE, COORD, FOLLOW, CHAT }

    private Mode mode = Mode.NONE;
    private Location target;
    private String followName;
    private String targetLabel;

    /**
     * Kept squared, so a 100-block distance is stored as 10000; compare it only with other squared
     * distances.
     */
    private double initialDistanceSq;
    private boolean milestoneSent;
    private long lastMilestoneMs;
    private Location previousCompassTarget;
    /**
     * Kept apart from previousCompassTarget, so a saved null target can still count as present.
     */
    private boolean hasPrevious;

    /**
     * -1 means no distance has been shown yet, since a real distance is never negative; clear
     * restores it.
     */
    private double lastDisplayedDistance = -1;

    // Getters / setters
    public Mode getMode() { return mode; }
    public void setMode(Mode mode) { this.mode = mode; }
    /**
     * True for every mode except NONE, even while target or followName is still null.
     */
    public boolean hasActiveTarget() { return mode != Mode.NONE; }

    public Location getTarget() { return target; }
    public void setTarget(Location target) { this.target = target; }

    public String getFollowName() { return followName; }
    public void setFollowName(String followName) { this.followName = followName; }

    public String getTargetLabel() { return targetLabel; }
    public void setTargetLabel(String targetLabel) { this.targetLabel = targetLabel; }

    public double getInitialDistanceSq() { return initialDistanceSq; }
    public void setInitialDistanceSq(double d) { this.initialDistanceSq = d; }

    public boolean isMilestoneSent() { return milestoneSent; }
    public void setMilestoneSent(boolean v) { this.milestoneSent = v; }

    public long getLastMilestoneMs() { return lastMilestoneMs; }
    public void setLastMilestoneMs(long v) { this.lastMilestoneMs = v; }

    public Location getPreviousCompassTarget() { return previousCompassTarget; }
    public void setPreviousCompassTarget(Location previousCompassTarget) { this.previousCompassTarget = previousCompassTarget; }

    public boolean hasPrevious() { return hasPrevious; }
    public void setHasPrevious(boolean v) { this.hasPrevious = v; }

    public double getLastDisplayedDistance() { return lastDisplayedDistance; }
    public void setLastDisplayedDistance(double d) { this.lastDisplayedDistance = d; }

    /**
     * Restores the same values a new instance starts with, including -1 for the displayed
     * distance.
     */
    public void clear() {
        mode = Mode.NONE;
        target = null;
        followName = null;
        targetLabel = null;
        initialDistanceSq = 0;
        milestoneSent = false;
        lastMilestoneMs = 0;
        hasPrevious = false;
        previousCompassTarget = null;
        lastDisplayedDistance = -1;
    }
}
