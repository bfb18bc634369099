/*
 * Turns a string into block positions in a 3-by-5 font, one honey glue per filled cell, and counts
 * how many cells a string fills. Each supported character maps to five row strings, top row first.
 * countNeeded and expand both skip characters missing from the table and both read every cell, so
 * for the same text the count equals the size of the list expand returns. expand lays each glyph
 * four columns after the previous one, which leaves one blank column between glyphs.
 */
package com.example.examplemod.ooowakaka;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * 文字放置：3×5 方块字体。每个填充格放一个蜂蜜胶；字母直立（行向上），
 * 面朝 facing 的玩家看来从左到右（下一个字符在 facing.getClockWise() 方向），字符间空一列。
 * 字体只有 A-Z、0-9、空格和 ! ? . - _ '，其余字符不占格也不占位。
 */
public class TextPlacer {
    /**
     * expand reads exactly this many characters from each row string, so every row in the table
     * must be at least this long.
     */
    private static final int GLYPH_W = 3;
    /**
     * This also fixes the vertical offset: row r goes GLYPH_H - 1 - r blocks above start, so the
     * bottom row sits at start's height.
     */
    private static final int GLYPH_H = 5;

    /** 每个字符 5 行（自上而下），每行 3 列，1 = 填充。 */
    private static final Map<Character, String[]> FONT = new HashMap<>();

    static {
        glyph('A', "010", "101", "111", "101", "101");
        glyph('B', "110", "101", "110", "101", "110");
        glyph('C', "011", "100", "100", "100", "011");
        glyph('D', "110", "101", "101", "101", "110");
        glyph('E', "111", "100", "110", "100", "111");
        glyph('F', "111", "100", "110", "100", "100");
        glyph('G', "011", "100", "101", "101", "011");
        glyph('H', "101", "101", "111", "101", "101");
        glyph('I', "111", "010", "010", "010", "111");
        glyph('J', "001", "001", "001", "101", "010");
        glyph('K', "101", "101", "110", "101", "101");
        glyph('L', "100", "100", "100", "100", "111");
        glyph('M', "101", "111", "111", "101", "101");
        glyph('N', "110", "101", "101", "101", "101");
        glyph('O', "010", "101", "101", "101", "010");
        glyph('P', "110", "101", "110", "100", "100");
        glyph('Q', "010", "101", "101", "110", "011");
        glyph('R', "110", "101", "110", "101", "101");
        glyph('S', "011", "100", "010", "001", "110");
        glyph('T', "111", "010", "010", "010", "010");
        glyph('U', "101", "101", "101", "101", "111");
        glyph('V', "101", "101", "101", "101", "010");
        glyph('W', "101", "101", "111", "111", "101");
        glyph('X', "101", "101", "010", "101", "101");
        glyph('Y', "101", "101", "010", "010", "010");
        glyph('Z', "111", "001", "010", "100", "111");
        glyph('0', "111", "101", "101", "101", "111");
        glyph('1', "010", "110", "010", "010", "111");
        glyph('2', "110", "001", "010", "100", "111");
        glyph('3', "110", "001", "010", "001", "110");
        glyph('4', "101", "101", "111", "001", "001");
        glyph('5', "111", "100", "110", "001", "110");
        glyph('6', "011", "100", "111", "101", "111");
        glyph('7', "111", "001", "010", "010", "010");
        glyph('8', "111", "101", "111", "101", "111");
        glyph('9', "111", "101", "111", "001", "110");
        // Space is all zeros, so it places nothing but still advances the cursor, unlike a
        // character missing from the table.
        glyph(' ', "000", "000", "000", "000", "000");
        glyph('!', "010", "010", "010", "000", "010");
        glyph('?', "110", "001", "010", "000", "010");
        glyph('.', "000", "000", "000", "000", "010");
        glyph('-', "000", "000", "111", "000", "000");
        glyph('_', "000", "000", "000", "000", "111");
        glyph('\'', "010", "010", "000", "000", "000");
    }

    /**
     * A second call for the same character replaces the first entry.
     */
    private static void glyph(char c, String... rows) { FONT.put(c, rows); }

    /** 文字需要的蜂蜜胶数（所有字符的填充格数）。 */
    static int countNeeded(String text) {
        // Sums the '1' cells of every known character; for "88" that is 13 + 13 = 26.
        int n = 0;
        for (char c : text.toCharArray()) {
            String[] rows = FONT.get(c);
            // Unknown characters add nothing here, just as expand skips them without advancing.
            if (rows == null) continue;
            for (String row : rows) for (char cell : row.toCharArray()) if (cell == '1') n++;
        }
        return n;
    }

    /** 每个填充格的方块位置，按文字顺序；start 为第一个字符左下格。 */
    static List<BlockPos> expand(String text, BlockPos start, Direction facing) {
        // Facing WEST gives right = NORTH, so the text reads left to right for someone looking the
        // way facing points.
        Direction right = facing.getClockWise();
        // The order is text order, then top row first and left column first within each glyph.
        List<BlockPos> out = new ArrayList<>();
        // Horizontal offset from start to the left column of the current glyph.
        int col0 = 0;
        for (char c : text.toCharArray()) {
            String[] rows = FONT.get(c);
            if (rows == null) continue;
            for (int r = 0; r < GLYPH_H; r++) {
                for (int col = 0; col < GLYPH_W; col++) {
                    // With start (-5, 66, 0) facing WEST, '-' fills row 2, so its cells go 2
                    // blocks up at offsets 0..2 north: (-5, 68, 0), (-5, 68, -1), (-5, 68, -2).
                    if (rows[r].charAt(col) == '1') out.add(start.relative(right, col0 + col).above(GLYPH_H - 1 - r));
                }
            }
            // Skip the glyph and one blank column: a following '.' starts at offset 4, and its
            // single cell in row 4, column 1 lands at offset 5, height 0, which is (-5, 66, -5).
            col0 += GLYPH_W + 1;
        }
        return out;
    }
}
