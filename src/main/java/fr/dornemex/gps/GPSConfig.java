/*
 * Holds the plugin's message texts and option values, loaded from the "messages" and "options"
 * sections of the plugin configuration by reload(), which must run before any getter returns a
 * loaded value. Messages are copied as raw strings. Options go through inline defaults, the
 * readInt helper, range fixes and parseColor, so intervals, the milestone factor, the cooldown and
 * the colors stay within fixed bounds. Fields change only when reload() runs again. The interval
 * getters also derive tick counts from the second-based values.
 */
package fr.dornemex.gps;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;

public class GPSConfig {

    /**
     * Owning plugin; supplies the configuration to reload and the logger used for readInt
     * warnings.
     */
    private final GPSPlugin plugin;

    // Messages
    private String gpsChatPrefix;
    /**
     * Each message field holds the configured string as is; no default text or color translation
     * is applied here, so an absent key can leave null.
     */
    private String messagePosition;
    private String messageBroadcastUsage;
    private String messagePermission;
    private String messageUsage;
    private String messageHelp;
    private String messageTargetSet;
    private String messageTargetCleared;
    private String messageNoTarget;
    private String messageInvalidCoords;
    private String messageArrived;
    private String messagePlayerOnly;
    private String messageWaypointAdded;
    private String messageWaypointRemoved;
    private String messageWaypointNotFound;
    private String messageWaypointListEmpty;
    private String messageWaypointInvalidName;
    private String messageFollowSet;
    private String messageFollowTargetOffline;
    private String messageFollowReached;
    private String messageFollowNoPlayer;
    private String messageCompassGiven;
    private String messageReloaded;
    private String messageDistanceHud;
    private String messageMilestone;
    private String messageChatSet;
    private String messageChatNone;
    private String messageTpDenyWorld;
    private String messageTpOk;

    // Options
    private boolean useSound;
    /**
     * These use Bukkit's typed getters with inline defaults, so a missing or wrongly typed key
     * falls back to the default written in reload().
     */
    private boolean usePermissions;
    private boolean arrivalSound;
    private boolean allowCrossWorld;
    private boolean showDistanceHud;
    private double arrivalRadius;
    private int maxCoord;
    private int checkArrivalInterval;   // seconds
    private int hudTickInterval;        // seconds
    private double milestoneFactor;     // strictly between 0 and 1, defaults to 0.5
    private int milestoneCooldown;      // at least 1
    /**
     * Distance thresholds for HUD coloring, read as given with no range or ordering check; the
     * defaults are 100, 25 and 5.
     */
    private double hudColorFar;
    private double hudColorMid;
    private double hudColorNear;

    // Configurable colors (legacy color code such as &a, or color name such as AQUA, GOLD)
    private ChatColor ccFar;
    /**
     * Each color is non-null once options have loaded, since parseColor falls back to WHITE on any
     * bad input.
     */
    private ChatColor ccMid;
    private ChatColor ccNear;
    private ChatColor ccArrived;

    public GPSConfig(GPSPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Re-reads the config file first, so edits made since startup take effect. A missing section
     * leaves its fields untouched: they keep the previous load's values, or null/false/0 if none
     * has loaded yet.
     */
    public void reload() {
        plugin.reloadConfig();

        ConfigurationSection messages = plugin.getConfig().getConfigurationSection("messages");
        ConfigurationSection options = plugin.getConfig().getConfigurationSection("options");

        if (messages != null) {
            gpsChatPrefix = messages.getString("GPS_CHAT_PREFIX");
            messagePosition = messages.getString("MESSAGE_POSITION");
            messageBroadcastUsage = messages.getString("MESSAGE_BROADCAST_USAGE");
            messagePermission = messages.getString("MESSAGE_PERMISSION");
            messageUsage = messages.getString("MESSAGE_USAGE");
            messageHelp = messages.getString("MESSAGE_HELP");
            messageTargetSet = messages.getString("MESSAGE_TARGET_SET");
            messageTargetCleared = messages.getString("MESSAGE_TARGET_CLEARED");
            messageNoTarget = messages.getString("MESSAGE_NO_TARGET");
            messageInvalidCoords = messages.getString("MESSAGE_INVALID_COORDS");
            messageArrived = messages.getString("MESSAGE_ARRIVED");
            messagePlayerOnly = messages.getString("MESSAGE_PLAYER_ONLY");
            messageWaypointAdded = messages.getString("MESSAGE_WAYPOINT_ADDED");
            messageWaypointRemoved = messages.getString("MESSAGE_WAYPOINT_REMOVED");
            messageWaypointNotFound = messages.getString("MESSAGE_WAYPOINT_NOT_FOUND");
            messageWaypointListEmpty = messages.getString("MESSAGE_WAYPOINT_LIST_EMPTY");
            messageWaypointInvalidName = messages.getString("MESSAGE_WAYPOINT_INVALID_NAME");
            messageFollowSet = messages.getString("MESSAGE_FOLLOW_SET");
            messageFollowTargetOffline = messages.getString("MESSAGE_FOLLOW_TARGET_OFFLINE");
            messageFollowReached = messages.getString("MESSAGE_FOLLOW_REACHED");
            messageFollowNoPlayer = messages.getString("MESSAGE_FOLLOW_NO_PLAYER");
            messageCompassGiven = messages.getString("MESSAGE_COMPASS_GIVEN");
            messageReloaded = messages.getString("MESSAGE_RELOADED");
            messageDistanceHud = messages.getString("MESSAGE_DISTANCE_HUD");
            messageMilestone = messages.getString("MESSAGE_MILESTONE");
            messageChatSet = messages.getString("MESSAGE_CHAT_SET");
            messageChatNone = messages.getString("MESSAGE_CHAT_NONE");
            messageTpDenyWorld = messages.getString("MESSAGE_TP_DENY_WORLD");
            messageTpOk = messages.getString("MESSAGE_TP_OK");
        }

        if (options != null) {
            useSound = options.getBoolean("USE_SOUND", true);
            usePermissions = options.getBoolean("USE_PERMISSIONS", true);
            // No range check here; the squared getter makes a negative radius behave like its
            // absolute value.
            arrivalRadius = options.getDouble("ARRIVAL_RADIUS", 3.0);
            arrivalSound = options.getBoolean("ARRIVAL_SOUND", true);
            allowCrossWorld = options.getBoolean("ALLOW_CROSS_WORLD", false);
            maxCoord = options.getInt("MAX_COORD", 30000000);
            showDistanceHud = options.getBoolean("SHOW_DISTANCE_HUD", true);

            // Both intervals use a minimum of 1 second. For example, CHECK_ARRIVAL_INTERVAL set to
            // 0 logs a warning and becomes 1, while 2.5 logs a warning and falls back to 2.
            checkArrivalInterval = readInt(options, "CHECK_ARRIVAL_INTERVAL", 2, 1);
            hudTickInterval = readInt(options, "HUD_TICK_INTERVAL", 1, 1);
            milestoneFactor = options.getDouble("MILESTONE_FACTOR", 0.5);
            milestoneCooldown = options.getInt("MILESTONE_COOLDOWN", 30);

            // Out-of-range factors are reset silently rather than clamped, so 1.0 and -0.2 both
            // become 0.5.
            if (milestoneFactor <= 0 || milestoneFactor >= 1) {
                milestoneFactor = 0.5;
            }
            // Clamped to 1 without a warning, unlike readInt; 0 or -5 becomes 1.
            if (milestoneCooldown < 1) {
                milestoneCooldown = 1;
            }

            hudColorFar = options.getDouble("HUD_COLOR_FAR", 100.0);
            hudColorMid = options.getDouble("HUD_COLOR_MID", 25.0);
            hudColorNear = options.getDouble("HUD_COLOR_NEAR", 5.0);

            // The default legacy codes resolve to GREEN, YELLOW, GOLD and RED through parseColor.
            ccFar = parseColor(options.getString("COLOR_FAR", "&a"));
            ccMid = parseColor(options.getString("COLOR_MID", "&e"));
            ccNear = parseColor(options.getString("COLOR_NEAR", "&6"));
            ccArrived = parseColor(options.getString("COLOR_ARRIVED", "&c"));
        }
    }

    /** Reads an integer option, warning + using default if the value is not a number, clamping to min. */
    private int readInt(ConfigurationSection options, String key, int def, int min) {
        // An absent key returns def with no warning; only present but invalid values are logged.
        if (!options.contains(key)) return def;
        Object raw = options.get(key);
        // Any Number passes, except a Double with a fractional part. So 3.0 is accepted as 3,
        // while 2.5 or a string such as "two" returns def.
        if (!(raw instanceof Number) || (raw instanceof Double && ((Double) raw) % 1 != 0)) {
            plugin.getLogger().warning("[gps] " + key + " is not an integer (got " + raw + "), using default " + def + ".");
            return def;
        }
        int value = ((Number) raw).intValue();
        // Values below min return min, not def; for example, -3 with min 1 gives 1.
        if (value < min) {
            plugin.getLogger().warning("[gps] " + key + " must be >= " + min + ", clamped to " + min + ".");
            return min;
        }
        return value;
    }

    /**
     * Turns a config string into a ChatColor. Every failure path, including null, returns WHITE,
     * so callers never receive null.
     */
    private ChatColor parseColor(String name) {
        if (name == null) return ChatColor.WHITE;
        try {
            // Removes every ampersand, so "&a" becomes "a" and "&gold" becomes "gold".
            String code = name.replace("&", "");
            // Single character: legacy color code (a, e, 6, ...)
            if (code.length() == 1) {
                // Lowercased so "&A" resolves like "&a". A character getByChar does not know, such
                // as "z", yields null and falls back to WHITE.
                ChatColor byChar = ChatColor.getByChar(Character.toLowerCase(code.charAt(0)));
                return byChar != null ? byChar : ChatColor.WHITE;
            }
            // Longer strings are treated as enum names, so "gold" becomes GOLD. An unknown name,
            // or an empty string, makes valueOf throw IllegalArgumentException, which the catch
            // turns into WHITE.
            return ChatColor.valueOf(code.toUpperCase());
        } catch (Exception e) {
            return ChatColor.WHITE;
        }
    }

    // ---- Accessors ----

    public String getGpsChatPrefix() { return gpsChatPrefix; }
    public String getMessagePosition() { return messagePosition; }
    public String getMessageBroadcastUsage() { return messageBroadcastUsage; }
    public String getMessagePermission() { return messagePermission; }
    public String getMessageUsage() { return messageUsage; }
    public String getMessageHelp() { return messageHelp; }
    public String getMessageTargetSet() { return messageTargetSet; }
    public String getMessageTargetCleared() { return messageTargetCleared; }
    public String getMessageNoTarget() { return messageNoTarget; }
    public String getMessageInvalidCoords() { return messageInvalidCoords; }
    public String getMessageArrived() { return messageArrived; }
    public String getMessagePlayerOnly() { return messagePlayerOnly; }
    public String getMessageWaypointAdded() { return messageWaypointAdded; }
    public String getMessageWaypointRemoved() { return messageWaypointRemoved; }
    public String getMessageWaypointNotFound() { return messageWaypointNotFound; }
    public String getMessageWaypointListEmpty() { return messageWaypointListEmpty; }
    public String getMessageWaypointInvalidName() { return messageWaypointInvalidName; }
    public String getMessageFollowSet() { return messageFollowSet; }
    public String getMessageFollowTargetOffline() { return messageFollowTargetOffline; }
    public String getMessageFollowReached() { return messageFollowReached; }
    public String getMessageFollowNoPlayer() { return messageFollowNoPlayer; }
    public String getMessageCompassGiven() { return messageCompassGiven; }
    public String getMessageReloaded() { return messageReloaded; }
    public String getMessageDistanceHud() { return messageDistanceHud; }
    public String getMessageMilestone() { return messageMilestone; }
    public String getMessageChatSet() { return messageChatSet; }
    public String getMessageChatNone() { return messageChatNone; }
    public String getMessageTpDenyWorld() { return messageTpDenyWorld; }
    public String getMessageTpOk() { return messageTpOk; }

    public boolean isUseSound() { return useSound; }
    public boolean isUsePermissions() { return usePermissions; }
    /**
     * The squared variant below turns 3.0 into 9.0, for comparing against squared distances
     * without taking a square root.
     */
    public double getArrivalRadius() { return arrivalRadius; }

    /** Squared arrival radius. */
    public double getArrivalRadiusSquared() { return arrivalRadius * arrivalRadius; }

    public boolean isArrivalSound() { return arrivalSound; }
    public boolean isAllowCrossWorld() { return allowCrossWorld; }
    public int getMaxCoord() { return maxCoord; }
    public boolean isShowDistanceHud() { return showDistanceHud; }
    public double getMilestoneFactor() { return milestoneFactor; }
    public int getMilestoneCooldown() { return milestoneCooldown; }

    /**
     * Seconds, at least 1 after a load. The tick variant multiplies by 20L, so the product is a
     * long; 2 seconds gives 40 ticks.
     */
    public int getCheckArrivalInterval() { return checkArrivalInterval; }

    /** Periodic arrival check interval, converted to ticks (sec x 20). */
    public long getCheckArrivalIntervalTicks() { return checkArrivalInterval * 20L; }

    /**
     * Same unit and lower bound as the arrival interval; the default of 1 second equals 20 ticks.
     */
    public int getHudTickInterval() { return hudTickInterval; }

    /** HUD refresh interval, converted to ticks. */
    public long getHudTickIntervalTicks() { return hudTickInterval * 20L; }

    public double getHudColorFar() { return hudColorFar; }
    public double getHudColorMid() { return hudColorMid; }
    public double getHudColorNear() { return hudColorNear; }

    public ChatColor getCcFar() { return ccFar; }
    public ChatColor getCcMid() { return ccMid; }
    public ChatColor getCcNear() { return ccNear; }
    public ChatColor getCcArrived() { return ccArrived; }
}
