import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TileMapTest {

    /**
     * wide.map is 200 x 2 cells, above the 127 that a signed byte holds, stored row by row: cell
     * (x, y) has tile 1 + (x + 7y) % 100 and attribute 120.
     */
    @Test
    public void readsAWideMapRowByRowAndLeavesTheAttributesOut() {
        TileMap map = new TileMap("wide.map");
        assertEquals(200, map.width);
        assertEquals(2, map.height);
        assertEquals("wide", map.name);
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 200; x++) {
                assertEquals("cell " + x + "," + y, 1 + (x + 7 * y) % 100, map.grid[x][y]);
            }
        }
    }
}
