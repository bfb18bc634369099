// Stand-in for Minecraft's Font (stubs/ host): a fixed advance per character, so layout does not depend
// on installed fonts; "§x" format codes take no room.
package net.minecraft.client.gui;

public class Font {
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public static String strip(String s) { return s.replaceAll("§.", ""); }
    public int width(String s) { return strip(s).codePointCount(0, strip(s).length()) * ADVANCE; }
    public int width(net.minecraft.network.chat.Component c) { return width(c.getString()); }

    /** The longest start of s that fits in maxWidth. */
    public String plainSubstrByWidth(String s, int maxWidth) {
        int end = 0, w = 0;
        while (end < s.length()) {
            int cp = s.codePointAt(end);
            int step = Character.charCount(cp);
            if (cp == '§' && end + 1 < s.length()) { end += 2; continue; }
            if (w + ADVANCE > maxWidth) break;
            w += ADVANCE; end += step;
        }
        return s.substring(0, end);
    }
}
