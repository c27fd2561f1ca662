// Stand-in for the Bukkit API, not the real server: Minecraft's legacy chat colours, written as '§' and a code.
package org.bukkit;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'),
    GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'),
    WHITE('f'), MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    private final char code;

    ChatColor(char code) { this.code = code; }

    public static ChatColor getByChar(char code) {
        for (ChatColor c : values()) if (c.code == code) return c;
        return null;
    }

    /** Turns each altChar followed by a colour code into '§' and that code. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i + 1 < sb.length(); i++) {
            char next = Character.toLowerCase(sb.charAt(i + 1));
            // Unlike Bukkit, 'x' is not converted here.
            if (sb.charAt(i) == altChar && getByChar(next) != null) {
                sb.setCharAt(i, '§');
                sb.setCharAt(i + 1, next);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() { return "§" + code; }
}
