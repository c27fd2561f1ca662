/*
 * Keeps each player's GPS navigation state and saved waypoints, runs the periodic arrival, follow
 * and milestone checks, draws the distance HUD on the action bar, manages a marked compass item
 * and persists everything to gps-data.yml. State lives in two UUID-keyed maps that fill lazily on
 * lookup. setTarget and clearTarget change the state, the plugin's repeating tasks call updateTick
 * and updateHud to read it, and save and load carry active targets and non-empty waypoint sets
 * through YAML. After load, applyOnJoin puts a joining player's stored target back onto their
 * compass and inventory.
 */
package fr.dornemex.gps;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Level;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class GPSManager {
    private static final Sound ARRIVAL_SOUND = Sound.ENTITY_PLAYER_LEVELUP;
    /**
     * findGpsCompassSlot recognises the plugin's compass by this substring in its display name, so
     * it must stay inside COMPASS_NAME_FMT or existing compasses stop being found and replaced.
     */
    private static final String COMPASS_MARKER = "[GPS]";
    /**
     * MAGIC shows the "000" as scrambled glyphs before the marker, and %s receives the target
     * label.
     */
    private static final String COMPASS_NAME_FMT =
        ChatColor.GOLD + "" + ChatColor.MAGIC + "000" + ChatColor.RESET + ChatColor.GRAY + COMPASS_MARKER + " " + ChatColor.GREEN + "%s";
    private static final List<String> COMPASS_LORE =
        Collections.singletonList(ChatColor.GRAY + "Points to your GPS target.");

    private final GPSPlugin plugin;
    /**
     * Filled by getData, which inserts an empty entry for any UUID it is asked about, and by load.
     * Nothing in this class removes entries.
     */
    private final Map<UUID, PlayerGPSData> dataMap = new HashMap<>();
    /**
     * Filled by getWaypoints and load. Entries whose set is empty are skipped by save, so they do
     * not survive a restart.
     */
    private final Map<UUID, PlayerWaypoints> waypointsMap = new HashMap<>();
    private final ChatCoordRegistry chatRegistry = new ChatCoordRegistry();
    private final File dataFile;

    public GPSManager(GPSPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "gps-data.yml");
    }

    public ChatCoordRegistry getChatRegistry() { return chatRegistry; }

    /**
     * computeIfAbsent means any lookup creates and keeps a blank PlayerGPSData, so callers never
     * get null. save later drops blanks because it skips inactive entries.
     */
    public PlayerGPSData getData(UUID uuid) { return dataMap.computeIfAbsent(uuid, k -> new PlayerGPSData()); }
    public PlayerWaypoints getWaypoints(UUID uuid) { return waypointsMap.computeIfAbsent(uuid, k -> new PlayerWaypoints()); }

    public void setTarget(Player player, Location target, PlayerGPSData.Mode mode, String label) {
        PlayerGPSData data = getData(player.getUniqueId());
        // The player's own compass target is captured only while hasPrevious is false, so
        // retargeting during a session keeps the first saved value for clearTarget to restore.
        if (!data.hasPrevious()) {
            data.setPreviousCompassTarget(player.getCompassTarget());
            data.setHasPrevious(true);
        }
        data.setMode(mode);
        data.setTarget(target);
        data.setTargetLabel(label);
        // Only FOLLOW uses the label as the name to resolve each tick, and other modes null it so
        // tickFollow and clearFollowsTargeting ignore them.
        data.setFollowName(mode == PlayerGPSData.Mode.FOLLOW ? label : null);
        data.setMilestoneSent(false);
        // The starting squared distance is the milestone baseline. A null target or another world
        // stores 0, which makes maybeMilestone return early for this target.
        if (target != null && player.getWorld().equals(target.getWorld())) {
            data.setInitialDistanceSq(player.getLocation().distanceSquared(target));
        } else {
            data.setInitialDistanceSq(0);
        }
        // A negative value skips updateHud's change threshold, so the next HUD pass always redraws
        // for the new target.
        data.setLastDisplayedDistance(-1);
        player.setCompassTarget(target);
        giveOrUpdateCompass(player, label != null ? label : "GPS");
    }

    /**
     * Returns false when no target is active, letting callers tell the player nothing was cleared.
     * The old compass target is restored before data.clear() because clear may wipe the stored
     * value.
     */
    public boolean clearTarget(Player player) {
        PlayerGPSData data = getData(player.getUniqueId());
        if (!data.hasActiveTarget()) return false;
        if (data.hasPrevious()) {
            player.setCompassTarget(data.getPreviousCompassTarget());
        }
        data.clear();
        removeGpsCompass(player);
        return true;
    }

    /**
     * Called on the arrival timer. COORD and CHAT targets stay fixed, while FOLLOW re-resolves the
     * followed player each call.
     */
    public void updateTick(Player player) {
        PlayerGPSData data = getData(player.getUniqueId());
        switch (data.getMode()) {
            case NONE: return;
            case COORD:
            case CHAT:
                tickArrival(player, data);
                break;
            case FOLLOW:
                tickFollow(player, data);
                break;
        }
        // tickArrival or tickFollow may have just cleared the target on arrival, so the active
        // state is checked again before the milestone test.
        if (data.hasActiveTarget() && data.getTarget() != null) {
            maybeMilestone(player, data);
        }
    }

    /**
     * Called on the HUD timer. It returns without sending when the HUD is disabled, when no target
     * is active or when the target is in another world.
     */
    public void updateHud(Player player) {
        if (!plugin.getGpsConfig().isShowDistanceHud()) return;
        PlayerGPSData data = getData(player.getUniqueId());
        if (!data.hasActiveTarget() || data.getTarget() == null) return;
        Location target = data.getTarget();
        if (!player.getWorld().equals(target.getWorld())) return;
        double dist = player.getLocation().distance(target);
        double last = data.getLastDisplayedDistance();
        // Redraws only after at least half a block of movement. With a last value of 100.2, a
        // distance of 100.6 is skipped (0.4) and 100.8 is sent (0.6).
        if (last >= 0 && Math.abs(dist - last) < 0.5) return;
        data.setLastDisplayedDistance(dist);
        ChatColor color = pickColor(dist);
        String modeStr;
        switch (data.getMode()) {
            case COORD: modeStr = "GPS"; break;
            case CHAT: modeStr = "CHAT"; break;
            case FOLLOW: modeStr = "FOLLOW"; break;
            default: modeStr = "?";
        }
        String name = data.getTargetLabel() != null ? data.getTargetLabel() : "?";
        // %dist% is rounded to whole blocks, while %mx%, %my% and %mz% use the target's block
        // coordinates.
        String raw = plugin.getGpsConfig().getMessageDistanceHud()
            .replace("%mode%", modeStr)
            .replace("%name%", name)
            .replace("%dist%", String.valueOf(Math.round(dist)))
            .replace("%mx%", String.valueOf(target.getBlockX()))
            .replace("%my%", String.valueOf(target.getBlockY()))
            .replace("%mz%", String.valueOf(target.getBlockZ()));
        // The distance colour is set first, so any & colour codes inside the configured message
        // override it from that point on.
        String text = color + ChatColor.translateAlternateColorCodes('&', raw);
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(TextComponent.fromLegacyText(text)));
    }

    /**
     * Thresholds are tested from smallest to largest and the first match wins, which assumes
     * arrival radius ≤ near ≤ mid. With values 5, 50 and 200, a distance of 120 gets the mid
     * colour and 300 gets the far colour.
     */
    private ChatColor pickColor(double dist) {
        GPSConfig cfg = plugin.getGpsConfig();
        if (dist <= cfg.getArrivalRadius()) return cfg.getCcArrived();
        if (dist <= cfg.getHudColorNear()) return cfg.getCcNear();
        if (dist <= cfg.getHudColorMid()) return cfg.getCcMid();
        return cfg.getCcFar();
    }

    private void tickArrival(Player player, PlayerGPSData data) {
        Location target = data.getTarget();
        if (target == null) return;
        if (!player.getWorld().equals(target.getWorld())) return;
        // Comparing squared distances avoids a square root. The announcement comes before
        // clearTarget because clearing wipes the label that the message uses.
        if (player.getLocation().distanceSquared(target) <= plugin.getGpsConfig().getArrivalRadiusSquared()) {
            announceArrived(player, data.getTargetLabel());
            clearTarget(player);
        }
    }

    /**
     * The followed player is looked up by exact name on every tick. If that name is unknown or
     * offline, the follower is told and the follow ends.
     */
    private void tickFollow(Player player, PlayerGPSData data) {
        Player target = data.getFollowName() == null ? null : Bukkit.getPlayerExact(data.getFollowName());
        if (target == null || !target.isOnline()) {
            GPSConfig cfg = plugin.getGpsConfig();
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + cfg.getMessageFollowTargetOffline()));
            clearTarget(player);
            return;
        }
        Location loc = target.getLocation();
        // The target is refreshed every tick so the HUD and milestone track a moving player. The
        // compass is updated even across worlds, but arrival is only checked when both are in the
        // same world.
        data.setTarget(loc);
        player.setCompassTarget(loc);
        if (!player.getWorld().equals(loc.getWorld())) return;
        if (player.getLocation().distanceSquared(loc) <= plugin.getGpsConfig().getArrivalRadiusSquared()) {
            announceArrived(player, data.getFollowName());
            clearTarget(player);
        }
    }

    /**
     * A null label selects the generic arrival message. Any non-null label selects the
     * follow-reached template, including a labelled COORD or CHAT target passed in from
     * tickArrival.
     */
    private void announceArrived(Player player, String label) {
        if (plugin.getGpsConfig().isArrivalSound()) {
            player.playSound(player.getLocation(), ARRIVAL_SOUND, SoundCategory.UI, 0.7f, 1.4f);
        }
        String raw = label == null
            ? plugin.getGpsConfig().getMessageArrived()
            : plugin.getGpsConfig().getMessageFollowReached().replace("%name%", label);
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getGpsConfig().getGpsChatPrefix() + raw));
    }

    /**
     * Sends one progress message per target once the player is within milestoneFactor of the
     * starting distance. With a start of 400 blocks and a factor of 0.5, it fires at 200 blocks or
     * closer.
     */
    private void maybeMilestone(Player player, PlayerGPSData data) {
        if (data.isMilestoneSent()) return;
        if (data.getInitialDistanceSq() <= 0) return;
        Location target = data.getTarget();
        if (target == null) return;
        if (!player.getWorld().equals(target.getWorld())) return;
        long nowMs = System.currentTimeMillis();
        // The cooldown is configured in seconds. setTarget does not reset lastMilestoneMs, so the
        // cooldown also spans consecutive targets.
        long cooldownMs = plugin.getGpsConfig().getMilestoneCooldown() * 1000L;
        if (nowMs - data.getLastMilestoneMs() < cooldownMs) return;
        double dist = player.getLocation().distance(target);
        // Converts the stored squared baseline back to blocks so it can be compared with the
        // linear distance.
        double initial = Math.sqrt(data.getInitialDistanceSq());
        if (dist <= initial * plugin.getGpsConfig().getMilestoneFactor()) {
            String name = data.getTargetLabel() != null ? data.getTargetLabel() : "?";
            String raw = plugin.getGpsConfig().getMessageMilestone()
                .replace("%dist%", String.valueOf(Math.round(dist)))
                .replace("%name%", name);
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getGpsConfig().getGpsChatPrefix() + raw));
            data.setMilestoneSent(true);
            data.setLastMilestoneMs(nowMs);
        }
    }

    public void clearFollowsTargeting(UUID targetUuid) {
        // FOLLOW state stores a name rather than a UUID, so the leaving player's UUID is turned
        // into a name. If the server has no name for it, there is nothing to match and the method
        // returns.
        String targetName = Bukkit.getOfflinePlayer(targetUuid).getName();
        if (targetName == null) return;
        GPSConfig cfg = plugin.getGpsConfig();
        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayerGPSData data = getData(p.getUniqueId());
            if (data.getMode() == PlayerGPSData.Mode.FOLLOW && targetName.equals(data.getFollowName())) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + cfg.getMessageFollowTargetOffline()));
                clearTarget(p);
            }
        }
    }

    /**
     * Returns null when the name fails sanitising or the player's set has no free index. Otherwise
     * the waypoint records the player's current location.
     */
    public Waypoint addWaypoint(Player player, String rawName) {
        String name = sanitizeWaypointName(rawName);
        if (name == null) return null;
        PlayerWaypoints pw = getWaypoints(player.getUniqueId());
        String index = pw.nextAvailableIndex();
        if (index == null) return null;
        Waypoint wp = new Waypoint(index, name, player.getLocation());
        pw.add(wp);
        return wp;
    }

    public boolean removeWaypoint(Player player, String index) {
        // Anything other than exactly three digits is rejected before the map is searched. For
        // example, "7" fails, and "007" is looked up.
        if (index == null || !index.matches("\\d{3}")) return false;
        return getWaypoints(player.getUniqueId()).remove(index) != null;
    }

    public Collection<Waypoint> listWaypoints(Player player) {
        return getWaypoints(player.getUniqueId()).all();
    }

    public Collection<Waypoint> listWaypoints(UUID uuid) {
        return getWaypoints(uuid).all();
    }

    /**
     * Trims the input, then accepts 1 to 32 characters made only of ASCII letters, digits, space,
     * underscore or hyphen. For example, "  Base 1 " becomes "Base 1", while "Base!" returns null.
     */
    private String sanitizeWaypointName(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        if (s.isEmpty() || s.length() > 32) return null;
        if (!s.matches("[A-Za-z0-9 _\\-]+")) return null;
        return s;
    }

    // ===== GPS Compass =====

    private ItemStack createGpsCompass(String targetName) {
        // Each call builds a fresh compass whose name carries COMPASS_MARKER, which is how it is
        // found again later.
        ItemStack compass = new ItemStack(Material.COMPASS);
        ItemMeta meta = compass.getItemMeta();
        meta.setDisplayName(String.format(COMPASS_NAME_FMT, targetName));
        meta.setLore(COMPASS_LORE);
        compass.setItemMeta(meta);
        return compass;
    }

    /**
     * Scans every slot and returns the first compass whose display name contains the marker, or
     * -1. Identification rests on the name alone, so any compass renamed to include "[GPS]" also
     * matches.
     */
    private int findGpsCompassSlot(PlayerInventory inv) {
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item == null || item.getType() != Material.COMPASS) continue;
            if (!item.hasItemMeta()) continue;
            String dn = item.getItemMeta().getDisplayName();
            if (dn != null && dn.contains(COMPASS_MARKER)) return i;
        }
        return -1;
    }

    /**
     * If a marked compass already exists, it is replaced in place so the label updates without
     * adding a second item. Otherwise the last hotbar slot (index 8) is tried, then the first
     * empty hotbar slot, then the first empty main slot from 9 to 35.
     */
    private void giveOrUpdateCompass(Player player, String targetName) {
        PlayerInventory inv = player.getInventory();
        ItemStack newCompass = createGpsCompass(targetName);
        int existingSlot = findGpsCompassSlot(inv);
        if (existingSlot >= 0) {
            inv.setItem(existingSlot, newCompass);
            return;
        }
        int slot = 8;
        if (inv.getItem(slot) != null) {
            for (int i = 0; i < 9; i++) if (inv.getItem(i) == null) { slot = i; break; }
            if (inv.getItem(slot) != null) {
                for (int i = 9; i < 36; i++) if (inv.getItem(i) == null) { slot = i; break; }
            }
        }
        // When every checked slot is full, no compass is given and no message is sent.
        if (inv.getItem(slot) != null) return;
        inv.setItem(slot, newCompass);
        GPSConfig cfg = plugin.getGpsConfig();
        player.sendMessage(ChatColor.translateAlternateColorCodes('&',
            cfg.getGpsChatPrefix() + cfg.getMessageCompassGiven().replace("%slot%", String.valueOf(slot + 1))));
    }

    /**
     * Removes only the first marked compass that findGpsCompassSlot finds.
     */
    private void removeGpsCompass(Player player) {
        PlayerInventory inv = player.getInventory();
        int slot = findGpsCompassSlot(inv);
        if (slot >= 0) inv.setItem(slot, null);
    }

    // ===== Persistance =====

    public void save() {
        // Builds a new configuration each time, so the file is fully rewritten and only active
        // targets and non-empty waypoint sets remain.
        YamlConfiguration cfg = new YamlConfiguration();
        for (var e : dataMap.entrySet()) {
            PlayerGPSData d = e.getValue();
            if (!d.hasActiveTarget()) continue;
            String path = "targets." + e.getKey();
            // COORD and CHAT targets are saved as block coordinates, so any fractional part is
            // lost on reload. FOLLOW saves only the followed name, because its location is
            // re-resolved after a restart.
            if ((d.getMode() == PlayerGPSData.Mode.COORD || d.getMode() == PlayerGPSData.Mode.CHAT) && d.getTarget() != null) {
                Location t = d.getTarget();
                cfg.set(path + ".mode", d.getMode().name());
                cfg.set(path + ".world", t.getWorld().getName());
                cfg.set(path + ".x", t.getBlockX());
                cfg.set(path + ".y", t.getBlockY());
                cfg.set(path + ".z", t.getBlockZ());
                cfg.set(path + ".label", d.getTargetLabel());
            } else if (d.getMode() == PlayerGPSData.Mode.FOLLOW) {
                cfg.set(path + ".mode", "FOLLOW");
                cfg.set(path + ".follow_name", d.getFollowName());
            }
            // The pre-GPS compass target is written only when its world is known, since load needs
            // a world name to rebuild it.
            if (d.hasPrevious() && d.getPreviousCompassTarget() != null && d.getPreviousCompassTarget().getWorld() != null) {
                Location prev = d.getPreviousCompassTarget();
                cfg.set(path + ".prev.world", prev.getWorld().getName());
                cfg.set(path + ".prev.x", prev.getBlockX());
                cfg.set(path + ".prev.y", prev.getBlockY());
                cfg.set(path + ".prev.z", prev.getBlockZ());
            }
        }
        for (var e : waypointsMap.entrySet()) {
            PlayerWaypoints pw = e.getValue();
            if (pw.size() == 0) continue;
            String base = "waypoints." + e.getKey() + ".items";
            for (Waypoint wp : pw.all()) {
                String p = base + "." + wp.getIndex();
                cfg.set(p + ".name", wp.getName());
                cfg.set(p + ".world", wp.getWorldName());
                cfg.set(p + ".x", wp.getX());
                cfg.set(p + ".y", wp.getY());
                cfg.set(p + ".z", wp.getZ());
            }
        }
        try {
            // A failed write is logged rather than thrown, so the rest of plugin shutdown still
            // runs.
            cfg.save(dataFile);
        } catch (IOException ex) {
            plugin.getLogger().log(Level.WARNING, "[gps] save failed", ex);
        }
    }

    /**
     * Merges the file into the existing maps and does nothing if the file does not exist. It is
     * called once from onEnable, before any player data exists.
     */
    public void load() {
        if (!dataFile.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(dataFile);
        if (cfg.contains("targets")) {
            for (String key : Objects.requireNonNull(cfg.getConfigurationSection("targets")).getKeys(false)) {
                try {
                    // A key that is not a valid UUID makes fromString throw
                    // IllegalArgumentException, and the catch below skips just that entry.
                    UUID uuid = UUID.fromString(key);
                    String modeStr = cfg.getString("targets." + key + ".mode", "COORD");
                    PlayerGPSData d = new PlayerGPSData();
                    PlayerGPSData.Mode m;
                    // A missing mode and an unrecognised mode both fall back to COORD.
                    try { m = PlayerGPSData.Mode.valueOf(modeStr); } catch (Exception ex) { m = PlayerGPSData.Mode.COORD; }
                    if (m == PlayerGPSData.Mode.COORD || m == PlayerGPSData.Mode.CHAT) {
                        String worldName = cfg.getString("targets." + key + ".world");
                        // If the world is not loaded, Bukkit.getWorld returns null and no target
                        // is set, so the entry is dropped at the hasActiveTarget check.
                        if (worldName != null && Bukkit.getWorld(worldName) != null) {
                            d.setMode(m);
                            d.setTarget(new Location(Bukkit.getWorld(worldName),
                                cfg.getInt("targets." + key + ".x"),
                                cfg.getInt("targets." + key + ".y"),
                                cfg.getInt("targets." + key + ".z")));
                            d.setTargetLabel(cfg.getString("targets." + key + ".label", "GPS"));
                        }
                    } else if (m == PlayerGPSData.Mode.FOLLOW) {
                        String name = cfg.getString("targets." + key + ".follow_name");
                        if (name != null) {
                            d.setMode(PlayerGPSData.Mode.FOLLOW);
                            d.setFollowName(name);
                            d.setTargetLabel(name);
                        }
                    }
                    if (cfg.contains("targets." + key + ".prev.world")) {
                        String prevWorld = cfg.getString("targets." + key + ".prev.world");
                        if (prevWorld != null && Bukkit.getWorld(prevWorld) != null) {
                            d.setPreviousCompassTarget(new Location(Bukkit.getWorld(prevWorld),
                                cfg.getInt("targets." + key + ".prev.x"),
                                cfg.getInt("targets." + key + ".prev.y"),
                                cfg.getInt("targets." + key + ".prev.z")));
                            d.setHasPrevious(true);
                        }
                    }
                    // Only entries that still have an active target after rebuilding are kept, so
                    // the saved previous compass target alone does not keep an entry.
                    if (d.hasActiveTarget()) dataMap.put(uuid, d);
                } catch (IllegalArgumentException ignored) {}
            }
        }
        if (cfg.contains("waypoints")) {
            for (String key : Objects.requireNonNull(cfg.getConfigurationSection("waypoints")).getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(key);
                    String base = "waypoints." + key + ".items";
                    if (!cfg.contains(base)) continue;
                    PlayerWaypoints pw = new PlayerWaypoints();
                    for (String idx : Objects.requireNonNull(cfg.getConfigurationSection(base)).getKeys(false)) {
                        String p = base + "." + idx;
                        String worldName = cfg.getString(p + ".world");
                        // Waypoints in worlds that are not loaded are skipped rather than failing
                        // the whole set.
                        if (worldName == null || Bukkit.getWorld(worldName) == null) continue;
                        // The stored key becomes the waypoint index, and a missing name falls back
                        // to that index.
                        pw.add(new Waypoint(idx, cfg.getString(p + ".name", idx),
                            new Location(Bukkit.getWorld(worldName), cfg.getInt(p + ".x"), cfg.getInt(p + ".y"), cfg.getInt(p + ".z"))));
                    }
                    if (pw.size() > 0) waypointsMap.put(uuid, pw);
                } catch (IllegalArgumentException ignored) {}
            }
        }
        plugin.getLogger().info("[gps] Loaded " + dataMap.size() + " target(s) and " + waypointsMap.size() + " waypoint set(s).");
    }

    public void applyOnJoin(Player player) {
        // Uses get rather than getData so players with no stored state do not gain a blank entry.
        PlayerGPSData data = dataMap.get(player.getUniqueId());
        if (data == null) return;
        switch (data.getMode()) {
            case COORD:
            case CHAT:
                if (data.getTarget() != null) {
                    player.setCompassTarget(data.getTarget());
                    giveOrUpdateCompass(player, data.getTargetLabel() != null ? data.getTargetLabel() : "GPS");
                }
                break;
            case FOLLOW:
                Player t = data.getFollowName() == null ? null : Bukkit.getPlayerExact(data.getFollowName());
                if (t != null && t.isOnline()) {
                    data.setTarget(t.getLocation());
                    player.setCompassTarget(t.getLocation());
                    giveOrUpdateCompass(player, t.getName());
                } else {
                    // If the followed player is not online, the follow state is dropped here
                    // without sending a message or changing the compass.
                    data.clear();
                }
                break;
        }
    }

    /**
     * Does nothing, so a player's state stays in memory and applyOnJoin can restore it when they
     * return.
     */
    public void onQuit(UUID uuid) { /* no temp map; waypoints/data persistent */ }
}
