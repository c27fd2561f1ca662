// Stand-in for the Bukkit API, not the real server: a player of the stand-in server; what it is sent is printed.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Spigot spigot = new Spigot();
    private Location location;
    private Location compassTarget;
    private boolean online;
    private boolean op;

    /** A new player stands at spawn, the compass aimed there; the UUID is the one an offline-mode server gives. */
    public Player(Server server, String name, Location spawn) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = spawn;
        this.compassTarget = spawn;
    }

    @Override public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public void setOp(boolean op) { this.op = op; }

    /** Held when plugin.yml gives the node default true, or default op to an op. */
    public boolean hasPermission(String node) {
        // A node that plugin.yml does not declare gives "null", so nobody holds it here, whereas
        // Bukkit grants undeclared nodes to ops; attachments are ignored too.
        String def = String.valueOf(server.getPermissionDefault(node));
        return def.equals("true") || (op && def.equals("op"));
    }

    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }

    /**
     * Always succeeds and fires no event, unlike Bukkit, where a cancelled teleport returns false.
     */
    public boolean teleport(Location to) {
        location = to;
        return true;
    }

    public Location getCompassTarget() { return compassTarget; }
    public void setCompassTarget(Location target) { compassTarget = target; }
    public PlayerInventory getInventory() { return inventory; }

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n")) server.print("[" + name + "] " + line);
    }

    public void playSound(Location at, Sound sound, SoundCategory category, float volume, float pitch) {
        server.print("[" + name + " sound] " + sound);
    }

    public Spigot spigot() { return spigot; }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = TextComponent.toLegacyText(components);
            if (type == ChatMessageType.ACTION_BAR) server.print("[" + name + " action bar] " + text);
            else Player.this.sendMessage(text);
        }
    }
}
