/*
 * Stand-in for the Minecraft server running Bukkit, not the real server: it loads the plug-in that plugin.yml
 * names, hands it console lines as players' commands, joins, quits and moves, runs its timers as ticks pass,
 * and prints what each player is sent. Worlds: "world" and "world_nether". Console lines:
 *   join <player> [world] | quit <player> | move <player> <x> <y> <z> [yaw] [world] | op <player> | tick <n>
 *   inv <player> | tab <player> /<command line> | <player> /<command> [args] | /<command> [args] | stop
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File root;
    private final PrintStream out;
    private final CommandSender console;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>(); // all who joined, by lower-case name
    private final Map<String, PluginCommand> commands = new HashMap<>(); // by name and alias
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private JavaPlugin plugin;

    /** A server whose plug-ins keep their data under root/plugins/, printing to out. */
    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        this.console = out::println;
        for (String name : List.of("world", "world_nether")) worlds.put(name, new World(name));
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        new Server(new File("."), out).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Enables the plug-in, handles each line until "stop" or the end of input, then disables it. */
    public void run(BufferedReader in) throws IOException, ReflectiveOperationException {
        enable();
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) handle(line);
        disable();
    }

    @SuppressWarnings("unchecked")
    public void enable() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((label, cmd) -> {
            PluginCommand command = new PluginCommand(label);
            commands.put(label, command);
            for (Object alias : (List<Object>) cmd.getOrDefault("aliases", List.of())) commands.put(alias.toString(), command);
        });
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((node, perm) -> permissionDefaults.put(node, perm.get("default")));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name));
        plugin.onEnable();
    }

    /**
     * Only calls onDisable, so the plug-in's tasks and listeners stay in place; Bukkit also
     * cancels those tasks and unregisters those listeners.
     */
    public void disable() { plugin.onDisable(); }

    /** One console line; an error in it, or in the plug-in, is printed and the server goes on. */
    public void handle(String line) {
        String[] w = line.trim().split(" +");
        try {
            if (line.trim().startsWith("/")) {
                dispatch(console, line.trim().substring(1));
                return;
            }
            switch (w[0]) {
                case "join" -> join(w[1], w.length > 2 ? w[2] : "world");
                case "quit" -> {
                    pluginManager.callEvent(new PlayerQuitEvent(player(w[1])));
                    player(w[1]).setOnline(false);
                }
                case "move" -> {
                    Player p = player(w[1]);
                    Location to = new Location(w.length > 6 ? world(w[6]) : p.getWorld(),
                            Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                    to.setYaw(w.length > 5 ? Float.parseFloat(w[5]) : p.getLocation().getYaw());
                    p.teleport(to);
                }
                case "op" -> player(w[1]).setOp(true);
                case "tick" -> {
                    // Runs the ticks back to back with no wall-clock wait, where a real server
                    // ticks about twenty times a second.
                    for (int i = Integer.parseInt(w[1]); i > 0; i--) scheduler.tick();
                }
                case "inv" -> inventory(player(w[1]));
                case "tab" -> tab(player(w[1]), line.substring(line.indexOf('/') + 1));
                case "" -> { }
                default -> {
                    if (w.length < 2 || !w[1].startsWith("/")) throw new IllegalArgumentException("unknown console line");
                    dispatch(player(w[0]), line.substring(line.indexOf('/') + 1));
                }
            }
        } catch (RuntimeException e) {
            out.println("[SEVERE] " + line + ": " + e);
            e.printStackTrace(out);
        }
    }

    private void join(String name, String worldName) {
        Player p = players.computeIfAbsent(name.toLowerCase(), k -> new Player(this, name, new Location(world(worldName), 0, 64, 0)));
        if (p.isOnline()) return;
        p.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(p));
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) sender.sendMessage("Unknown command.");
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void tab(Player p, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || words.length < 2) return;
        List<String> options = command.tabComplete(p, words[0], Arrays.copyOfRange(words, 1, words.length));
        out.println("[" + p.getName() + " tab] " + String.join(", ", options));
    }

    private void inventory(Player p) {
        Location t = p.getCompassTarget();
        out.println("[" + p.getName() + " inv] compass target: " + t.getWorld().getName()
                + " " + t.getBlockX() + " " + t.getBlockY() + " " + t.getBlockZ());
        for (int i = 0; i < p.getInventory().getSize(); i++) {
            ItemStack item = p.getInventory().getItem(i);
            if (item != null && item.getItemMeta().getDisplayName() != null) {
                out.println("[" + p.getName() + " inv] slot " + (i + 1) + ": " + item.getType() + " " + item.getItemMeta().getDisplayName());
            }
        }
    }

    private Player player(String name) {
        Player p = getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private World world(String name) {
        World world = getWorld(name);
        if (world == null) throw new IllegalArgumentException("no world " + name);
        return world;
    }

    public void print(String line) { out.println(line); }
    public Object getPermissionDefault(String node) { return permissionDefaults.getOrDefault(node, "op"); }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public World getWorld(String name) { return worlds.get(name); }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).collect(Collectors.toList());
    }

    public Player getPlayerExact(String name) {
        Player p = players.get(name.toLowerCase());
        return p != null && p.isOnline() ? p : null;
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (Player p : players.values()) if (p.getUniqueId().equals(uuid)) return p;
        return () -> null;
    }

    /**
     * Sends only to online players and checks no permission; Bukkit also sends it to the console,
     * and to players only if they hold bukkit.broadcast.user.
     */
    public int broadcastMessage(String message) {
        Collection<Player> online = getOnlinePlayers();
        online.forEach(p -> p.sendMessage(message));
        return online.size();
    }
}
