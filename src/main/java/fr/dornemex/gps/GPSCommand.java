/*
 * Handles the gps and ou commands for players, choosing a branch by argument count and first word:
 * help, admin reload, clearing the target, broadcasting one's position, grabbing broadcast
 * coordinates, waypoint commands, follow, teleport, a three-number target, or showing one's own
 * position. Branches are tried in a fixed order and the first match wins. Most replies carry the
 * configured prefix and go through '&' colour translation. Targets and waypoints live in the
 * plugin's GPS manager, and broadcasts are recorded in its chat registry so the chat branch can
 * pick them up later.
 */
package fr.dornemex.gps;

import java.util.Arrays;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import static org.bukkit.ChatColor.translateAlternateColorCodes;

public class GPSCommand implements CommandExecutor {
    /**
     * Used by tell and share, and played only to the broadcasting player, not to those who receive
     * the message.
     */
    private static final Sound SOUND_BROADCAST = Sound.BLOCK_NOTE_BLOCK_CHIME;

    /**
     * These nodes are checked only when the configuration enables permissions; through hasOrAdmin,
     * gps.admin also stands in for each specific node.
     */
    private static final String PERM_USE = "gps.use";
    private static final String PERM_WAYPOINTS = "gps.waypoints";
    private static final String PERM_FOLLOW = "gps.follow";
    private static final String PERM_TELEPORT = "gps.teleport";
    private static final String PERM_CHAT = "gps.chat";
    private static final String PERM_ADMIN = "gps.admin";
    private final GPSPlugin plugin;

    public GPSCommand(GPSPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and other non-player senders only get the player-only message.
        if (!(sender instanceof Player)) {
            sender.sendMessage(translateAlternateColorCodes('&', plugin.getGpsConfig().getMessagePlayerOnly()));
            return false;
        }
        Player p = (Player) sender;
        GPSConfig cfg = plugin.getGpsConfig();

        String name = cmd.getName().toLowerCase();
        // Only the gps and ou labels are served here; any other command routed to this executor is
        // rejected.
        if (!name.equals("gps") && !name.equals("ou")) return false;

        // help
        if (args.length == 1 && args[0].equalsIgnoreCase("help")) {
            p.sendMessage(
                    translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + cfg.getMessageHelp())
            );
            return true;
        }

        // admin reload
        if (args.length == 2 && args[0].equalsIgnoreCase("admin") && args[1].equalsIgnoreCase("reload")) {
            // Reload is matched before the gps.use check below, so an admin needs only gps.admin
            // for it.
            if (cfg.isUsePermissions() && !p.hasPermission(PERM_ADMIN)) {
                noPerm(p);
                return false;
            }
            // The config is reloaded first, so the arrival task restart and the manager save that
            // follow happen after the new settings are loaded.
            plugin.getGpsConfig().reload();
            plugin.startArrivalTask();
            plugin.getGpsManager().save();
            p.sendMessage(
                    translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + cfg.getMessageReloaded())
            );
            return true;
        }

        // baseline use permission for the rest
        if (cfg.isUsePermissions() && !p.hasPermission(PERM_USE)) {
            noPerm(p);
            return false;
        }

        // clear / reset target
        if (args.length == 1 && (args[0].equalsIgnoreCase("clear") || args[0].equalsIgnoreCase("reset"))) {
            // Like every branch from here on, this needs gps.use when permissions are on, and tell
            // needs nothing more. clear and reset are synonyms, and clearTarget's result picks the
            // cleared or no-target message.
            boolean had = plugin.getGpsManager().clearTarget(p);
            String msg = had ? cfg.getMessageTargetCleared() : cfg.getMessageNoTarget();
            p.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + msg));
            return true;
        }

        // tell (broadcast current player position to the server)
        if (args.length == 1 && args[0].equalsIgnoreCase("tell")) {
            return handleTell(p);
        }

        // chat grab
        if (args.length == 1 && args[0].equalsIgnoreCase("chat")) {
            if (!hasOrAdmin(p, PERM_CHAT, cfg)) return false;
            return handleChatGrab(p);
        }

        // waypoints: add <name...>
        if (args.length >= 2 && args[0].equalsIgnoreCase("add")) {
            if (!hasOrAdmin(p, PERM_WAYPOINTS, cfg)) return false;
            // All words after add are joined with single spaces, so '/gps add my base' names the
            // waypoint 'my base'. A null from addWaypoint means the name was rejected.
            String wpName = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            Waypoint wp = plugin.getGpsManager().addWaypoint(p, wpName);
            if (wp == null) {
                p.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + cfg.getMessageWaypointInvalidName()));
                return false;
            }
            // %i takes the waypoint's index text and %x %y %z its coordinates.
            String msg = cfg.getMessageWaypointAdded()
                    .replace("%i", wp.getIndex())
                    .replace("%name%", wp.getName())
                    .replace("%x", String.valueOf(wp.getX()))
                    .replace("%y", String.valueOf(wp.getY()))
                    .replace("%z", String.valueOf(wp.getZ()));
            p.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + msg));
            return true;
        }

        // waypoints: list
        if (args.length == 1 && args[0].equalsIgnoreCase("list")) {
            if (!hasOrAdmin(p, PERM_WAYPOINTS, cfg)) return false;
            Collection<Waypoint> list = plugin.getGpsManager().listWaypoints(p);
            if (list.isEmpty()) {
                p.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + cfg.getMessageWaypointListEmpty()));
                return true;
            }
            // One multi-line message: a header with the waypoint count, then one line per
            // waypoint. trim drops the final newline before translation.
            StringBuilder sb = new StringBuilder(cfg.getGpsChatPrefix())
                    .append("&7Waypoints (").append(list.size()).append("):\n");
            for (Waypoint wp : list) {
                sb.append(" &7").append(wp.getIndex()).append(" &a").append(wp.getName())
                        .append("&r — X:").append(wp.getX())
                        .append(" Y:").append(wp.getY())
                        .append(" Z:").append(wp.getZ())
                        .append("\n");
            }
            p.sendMessage(translateAlternateColorCodes('&', sb.toString().trim()));
            return true;
        }

        // waypoints: remove <index>
        if (args.length == 2 && args[0].equalsIgnoreCase("remove")) {
            if (!hasOrAdmin(p, PERM_WAYPOINTS, cfg)) return false;
            String index = args[1];
            boolean removed = plugin.getGpsManager().removeWaypoint(p, index);
            String msg = removed ? cfg.getMessageWaypointRemoved() : cfg.getMessageWaypointNotFound();
            // The index is echoed exactly as typed, and the command returns false when nothing was
            // removed.
            p.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() +
                    msg.replace("%i", index)));
            return removed;
        }

        // waypoints: share <index>
        if (args.length == 2 && args[0].equalsIgnoreCase("share")) {
            if (!hasOrAdmin(p, PERM_WAYPOINTS, cfg)) return false;
            return handleShare(p, args[1]);
        }

        // follow <player>
        if (args.length == 2 && args[0].equalsIgnoreCase("follow")) {
            if (!hasOrAdmin(p, PERM_FOLLOW, cfg)) return false;
            // getPlayerExact needs the exact name. The manager receives the target's location at
            // this moment, its name and FOLLOW mode.
            Player target = Bukkit.getPlayerExact(args[1]);
            if (target == null || !target.isOnline()) {
                p.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + cfg.getMessageFollowNoPlayer()));
                return false;
            }
            plugin.getGpsManager().setTarget(p, target.getLocation(), PlayerGPSData.Mode.FOLLOW, target.getName());
            String msg = cfg.getMessageFollowSet().replace("%name%", target.getName());
            p.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + msg));
            return true;
        }

        // tp/go <index>
        if (args.length == 2 && args[0].equalsIgnoreCase("tp")) {
            // tp is gated by gps.teleport, while go only sets a navigation target and is gated by
            // gps.waypoints.
            if (!hasOrAdmin(p, PERM_TELEPORT, cfg)) return false;
            return handleTeleport(p, args[1]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("go")) {
            if (!hasOrAdmin(p, PERM_WAYPOINTS, cfg)) return false;
            return handleGoWaypoint(p, args[1]);
        }

        // set target via X Y Z
        if (args.length == 3) {
            // Any three-argument input not matched above lands here, so '/gps 100 64 -200' sets a
            // target while '/gps a b c' fails number parsing.
            return handleSetTarget(p, args);
        }

        // self position (no args)
        if (args.length == 0) {
            return handleSelf(p);
        }

        // fallback usage
        p.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + cfg.getMessageUsage()));
        // Unmatched shapes end here, such as a lone unknown word or four or more words not
        // starting with add. Returning false also lets Bukkit print the command's usage text.
        return false;
    }

    /**
     * Passes when permissions are disabled or the player has either the given node or gps.admin.
     * Otherwise it sends the no-permission message and returns false, which callers return
     * directly.
     */
    private boolean hasOrAdmin(Player p, String perm, GPSConfig cfg) {
        if (!cfg.isUsePermissions()) return true;
        if (p.hasPermission(perm) || p.hasPermission(PERM_ADMIN)) return true;
        noPerm(p);
        return false;
    }

    private void noPerm(Player p) {
        GPSConfig cfg = plugin.getGpsConfig();
        p.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + cfg.getMessagePermission()));
    }

    private boolean handleSelf(Player player) {
        GPSConfig cfg = plugin.getGpsConfig();
        Location loc = player.getLocation();
        // The config's %i placeholders become %d for String.format and take block X, Y and Z in
        // that order. The direction is passed fourth, and it shows only if the message has a
        // matching placeholder such as %s, because Formatter ignores extra arguments.
        String msg = String.format(cfg.getMessagePosition().replace("%i", "%d"), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(), getCardinalDirection(loc));
        player.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + msg + cfg.getMessageBroadcastUsage()));
        return true;
    }

    /**
     * Plays the chime only when sounds are enabled, then broadcasts the sender's block coordinates
     * under the label self.
     */
    private boolean handleTell(Player player) {
        GPSConfig cfg = plugin.getGpsConfig();
        Location loc = player.getLocation();

        if (cfg.isUseSound()) {
            player.playSound(loc, SOUND_BROADCAST, SoundCategory.UI, 0.5f, 0.3f);
        }
        broadcastCoords(player.getName(), loc, "self", loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
        return true;
    }

    private boolean handleShare(Player player, String indexStr) {
        GPSConfig cfg = plugin.getGpsConfig();
        // The waypoint is looked up with the index text exactly as typed. If none is found, the
        // not-found message has its %i set to that text.
        Waypoint wp = plugin.getGpsManager().getWaypoints(player.getUniqueId()).get(indexStr);
        if (wp == null) {
            player.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() +
                    cfg.getMessageWaypointNotFound().replace("%i", indexStr)));
            return false;
        }
        if (cfg.isUseSound()) {
            player.playSound(player.getLocation(), SOUND_BROADCAST, SoundCategory.UI, 0.5f, 0.3f);
        }
        // Broadcasts the waypoint's stored coordinates under its name, and records its location
        // for the players in the waypoint's world.
        broadcastCoords(player.getName(), wp.toLocation(), wp.getName(), wp.getX(), wp.getY(), wp.getZ());
        return true;
    }

    /**
     * Sends the coordinate card to the whole server with § codes written in directly, so no '&'
     * translation applies. The location is then recorded only for players in loc's world, so
     * players elsewhere see the card but cannot grab it with chat.
     */
    private void broadcastCoords(String sourceName, Location loc, String label, int x, int y, int z) {
        String msg = "------------\n" +
                "§2⚑ §a" + sourceName + " §2⚑§r\n" +
                " ├─ X: " + x + "\n" +
                " ├─ Y: " + y + "\n" +
                " └─ Z: " + z + "\n" +
                " §7(/" + label + ")";
        //noinspection deprecation
        Bukkit.broadcastMessage(msg);
        // store for those in world
        plugin.getGpsManager().getChatRegistry().broadcast(loc, label, sourceName);
    }

    /**
     * Turns the last coordinates recorded for this player into a CHAT-mode target described as
     * chat:label (sourceName). A missing entry, or one without a location, gets the chat-none
     * message instead.
     */
    private boolean handleChatGrab(Player player) {
        GPSConfig cfg = plugin.getGpsConfig();
        ChatCoordRegistry.Entry entry = plugin.getGpsManager().getChatRegistry().get(player.getUniqueId());
        if (entry == null || entry.location == null) {
            player.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + cfg.getMessageChatNone()));
            return false;
        }
        plugin.getGpsManager().setTarget(player, entry.location, PlayerGPSData.Mode.CHAT, "chat:" + entry.label + " (" + entry.sourceName + ")");
        String msg = cfg.getMessageChatSet()
                .replace("%x", String.valueOf(entry.location.getBlockX()))
                .replace("%y", String.valueOf(entry.location.getBlockY()))
                .replace("%z", String.valueOf(entry.location.getBlockZ()))
                .replace("%name%", entry.sourceName);
        player.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + msg));
        return true;
    }

    private boolean handleTeleport(Player player, String indexStr) {
        GPSConfig cfg = plugin.getGpsConfig();
        Waypoint wp = plugin.getGpsManager().getWaypoints(player.getUniqueId()).get(indexStr);
        if (wp == null) {
            player.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() +
                    cfg.getMessageWaypointNotFound().replace("%i", indexStr)));
            return false;
        }
        Location target = wp.toLocation();
        // tp stays within the player's current world whatever allowCrossWorld says, unlike go.
        if (!target.getWorld().equals(player.getWorld())) {
            // teleport within the same world only
            player.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + cfg.getMessageTpDenyWorld()));
            return false;
        }
        player.teleport(target);
        player.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() +
                cfg.getMessageTpOk().replace("%i", wp.getIndex()).replace("%name%", wp.getName())));
        return true;
    }

    /**
     * Parses three integers and rejects any whose absolute value exceeds getMaxCoord; with a max
     * of 1000, '/gps 1500 64 0' is refused. Non-numeric input throws NumberFormatException and
     * gets the same invalid-coordinates message, whose %i becomes the max.
     */
    private boolean handleSetTarget(Player player, String[] args) {
        GPSConfig cfg = plugin.getGpsConfig();
        try {
            int tx = Integer.parseInt(args[0]);
            int ty = Integer.parseInt(args[1]);
            int tz = Integer.parseInt(args[2]);
            if (Math.abs(tx) > cfg.getMaxCoord() || Math.abs(ty) > cfg.getMaxCoord() || Math.abs(tz) > cfg.getMaxCoord()) {
                player.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() +
                        String.format(cfg.getMessageInvalidCoords().replace("%i", "%d"), cfg.getMaxCoord())));
                return false;
            }
            // The target is built in the player's own world from whole-block values, and its
            // description reads like X:100 Y:64 Z:-200.
            Location target = new Location(player.getWorld(), tx, ty, tz);
            plugin.getGpsManager().setTarget(player, target, PlayerGPSData.Mode.COORD, "X:" + tx + " Y:" + ty + " Z:" + tz);
            String msg = String.format(cfg.getMessageTargetSet().replace("%i", "%d"), tx, ty, tz);
            player.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + msg));
            return true;
        } catch (NumberFormatException e) {
            player.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() +
                    String.format(cfg.getMessageInvalidCoords().replace("%i", "%d"), cfg.getMaxCoord())));
            return false;
        }
    }

    private boolean handleGoWaypoint(Player player, String indexStr) {
        // alias of setting target to waypoint
        GPSConfig cfg = plugin.getGpsConfig();
        Waypoint wp = plugin.getGpsManager().getWaypoints(player.getUniqueId()).get(indexStr);
        if (wp == null) {
            player.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() +
                    cfg.getMessageWaypointNotFound().replace("%i", indexStr)));
            return false;
        }
        Location target = wp.toLocation();
        // Unlike tp, a target in another world is accepted when allowCrossWorld is on.
        if (!cfg.isAllowCrossWorld() && !target.getWorld().equals(player.getWorld())) {
            player.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + cfg.getMessageTpDenyWorld()));
            return false;
        }
        // COORD mode with the waypoint name as the description; the confirmation shows the
        // waypoint's stored coordinates.
        plugin.getGpsManager().setTarget(player, target, PlayerGPSData.Mode.COORD, wp.getName());
        String msg = String.format(cfg.getMessageTargetSet().replace("%i", "%d"), wp.getX(), wp.getY(), wp.getZ());
        player.sendMessage(translateAlternateColorCodes('&', cfg.getGpsChatPrefix() + msg));
        return true;
    }

    /**
     * Maps yaw to one of eight 45-degree sectors, and values from 337.5 wrap back to North.
     * Shifting by 180 puts yaw 0 in the South sector. Java's % keeps the dividend's sign, so a
     * negative result is wrapped by adding 360: yaw 90 gives -90, then 270, which is West.
     */
    private String getCardinalDirection(Location loc) {
        double rotation = (loc.getYaw() - 180.0) % 360;
        if (rotation < 0) rotation += 360;
        if (rotation < 22.5) return "North";
        else if (rotation < 67.5) return "NorthEast";
        else if (rotation < 112.5) return "East";
        else if (rotation < 157.5) return "SouthEast";
        else if (rotation < 202.5) return "South";
        else if (rotation < 247.5) return "SouthWest";
        else if (rotation < 292.5) return "West";
        else if (rotation < 337.5) return "NorthWest";
        else return "North";
    }
}
