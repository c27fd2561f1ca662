// Stand-in for the Bukkit API, not the real server: the sounds the plug-in plays.
package org.bukkit;

public enum Sound { BLOCK_NOTE_BLOCK_CHIME, ENTITY_PLAYER_LEVELUP }
