/*
 * Suggests arguments for the command it is attached to. The first word offers the fixed subcommand
 * list. For a player, the second word offers that player's own waypoint indexes after remove,
 * share, tp or go, online player names after follow, or reload after admin. Whatever was gathered
 * is then narrowed to the entries that start with the last typed word, ignoring case.
 */
package fr.dornemex.gps;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class GPSTabCompleter implements TabCompleter {
    private static final List<String> SUBCOMMANDS = List.of(
            "help", "clear", "reset", "tell", "chat", "add", "list", "remove", "share", "follow", "tp", "go", "admin");

    private final GPSPlugin plugin;

    public GPSTabCompleter(GPSPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            options.addAll(SUBCOMMANDS);
        } else if (args.length == 2 && sender instanceof Player) {
            String sub = args[0].toLowerCase();
            if (List.of("remove", "share", "tp", "go").contains(sub)) {
                for (Waypoint wp : plugin.getGpsManager().listWaypoints(((Player) sender).getUniqueId())) options.add(wp.getIndex());
            } else if (sub.equals("follow")) {
                for (Player p : Bukkit.getOnlinePlayers()) options.add(p.getName());
            } else if (sub.equals("admin")) {
                options.add("reload");
            }
        }
        // Past the second word nothing was gathered, so an empty list comes back; an empty last
        // word, as in "tp ", keeps every entry.
        String typed = args[args.length - 1].toLowerCase();
        options.removeIf(o -> !o.toLowerCase().startsWith(typed));
        return options;
    }
}
