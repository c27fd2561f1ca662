// Stand-in for the Bukkit API, not the real server: the sound category the plug-in uses.
package org.bukkit;

public enum SoundCategory { UI }
