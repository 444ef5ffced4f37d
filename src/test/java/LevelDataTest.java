/*
 * Loads the shipped level files and checks their header values and the first board rows. It also
 * checks that a missing file and a header with no rows are refused.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelDataTest {

    @Test
    public void readsTheShippedLevelFiles() {
        LevelData level = new LevelData();
        // Files are loaded from 10 down to 1, so the checks after the loop see data/1.dat, the
        // last file read.
        for (int n = 10; n >= 1; n--) {
            assertTrue("data/" + n + ".dat", level.loadLevel(n));
            assertTrue(level.getCellCount() <= LevelData.NUM_ROWS);
        }
        // data/1.dat: 4 bits a cell, 2 lanes, 40 rows, then the board rows 0x02 0x08 0x08 0x00 ...
        assertEquals(2, level.getLaneCount());
        assertEquals(80, level.getCellCount());
        assertArrayEquals(new byte[]{0, 1, 0, 0}, level.getGrid()[0]);
        assertArrayEquals(new byte[]{0, 0, 0, 1}, level.getGrid()[1]);
        assertArrayEquals(new byte[]{0, 0, 0, 0}, level.getGrid()[3]);
    }

    @Test
    public void rejectsAMissingFileAndAHeaderWithNoRows() {
        LevelData level = new LevelData();
        // There is no level 12 file. The empty file's header has no rows, so it is refused and
        // leaves a cell count of 0.
        assertFalse(level.loadLevel(12));
        assertFalse(level.loadFile("data/empty.dat"));
        assertEquals(0, level.getCellCount());
    }
}
