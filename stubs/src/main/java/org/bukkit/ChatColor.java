// Stand-in for the Bukkit server API: chat colour codes.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), DARK_GRAY('8'), DARK_RED('4'), GOLD('6'), GRAY('7'), GREEN('a'), WHITE('f'), YELLOW('e');

    public static final char COLOR_CHAR = '\u00A7';
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return String.valueOf(COLOR_CHAR) + code;
    }

    /** Turns each alternate-character code (such as &c) into a colour code; other characters stay. */
    public static String translateAlternateColorCodes(char alternate, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == alternate && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    public static String stripColor(String text) {
        // Only lowercase codes are stripped here; Bukkit's own stripColor ignores case.
        return text == null ? null : text.replaceAll(COLOR_CHAR + "[0-9a-fk-or]", "");
    }
}
