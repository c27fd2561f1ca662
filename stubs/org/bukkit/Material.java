// Stand-in for the Bukkit API, not the real server: the item type the plug-in uses.
package org.bukkit;

/**
 * Only COMPASS here; Bukkit's Material lists every item type.
 */
public enum Material { COMPASS }
