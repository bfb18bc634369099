package com.example.examplemod.ooowakaka;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import org.junit.jupiter.api.Test;

class TextPlacerTest {
    // L = 7 cells, 1 = 8, space = 0, 中 is not in the font (no cell, no width), T = 7
    private static final String TEXT = "L1 中T";

    @Test
    void cellsRunAlongTheClockwiseSideRowsUp() {
        assertEquals(22, TextPlacer.countNeeded(TEXT));
        check(Direction.NORTH, 1, 0);
        check(Direction.EAST, 0, 1);
    }

    private static void check(Direction facing, int dx, int dz) {
        List<BlockPos> p = TextPlacer.expand(TEXT, new BlockPos(10, 64, 20), facing);
        assertEquals(22, p.size());
        assertEquals(List.of(at(dx, dz, 0, 4), at(dx, dz, 0, 3), at(dx, dz, 0, 2), at(dx, dz, 0, 1),
                at(dx, dz, 0, 0), at(dx, dz, 1, 0), at(dx, dz, 2, 0)), p.subList(0, 7));
        assertEquals(at(dx, dz, 5, 4), p.get(7));   // top of '1', after one empty column
        assertEquals(at(dx, dz, 12, 4), p.get(15)); // 'T' after the space's full width
        assertEquals(at(dx, dz, 13, 0), p.get(21));
    }

    private static BlockPos at(int dx, int dz, int col, int row) {
        return new BlockPos(10 + dx * col, 64 + row, 20 + dz * col);
    }
}
