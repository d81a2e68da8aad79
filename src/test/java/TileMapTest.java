/*
 * Checks TileMap's sprite draw order by layer and how scrollTo fills its tile cache from the
 * current layer.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TileMapTest {

	TileMap m = new TileMap(
		new int[][] {{0, 0, 1, 0, 3, 1, 1, 8, 8, 0}},
		new int[][] {{0, 0, 0, 0, 0, 0, 0, 2, 0, 0}, {1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0, 0, 1, 0, 0}},
		new int[][][] {{{0, 0, 0, 0, 0}, {0}}});

	@Test
	public void sortSpritesDrawsLowerLayersFirst() {
		m.sortSprites();
		assertArrayEquals(new int[] {1, 2, 0}, m.spriteOrder);
	}

	@Test
	public void scrollToCopiesTheViewIntoTheCacheOnlyInsideTheMap() {
		m.setLayer(0);
		m.tileMap = new int[20][20];
		for(int r = 0; r < 20; r++)
			for(int c = 0; c < 20; c++)
				m.tileMap[r][c] = r * 100 + c;
		m.scrollTo(16, 16);
		assertEquals(18, m.tileCache.length);
		// With 8 px tiles, 16 px is tile 2 on both axes.
		assertEquals(202, m.tileCache[0][0]);
		assertEquals(1919, m.tileCache[17][17]);
		// From x 24 the 18-column cache would need columns 3 to 20, past the map's last column, so
		// the cache stays while scrollX still moves.
		m.scrollTo(24, 16);
		assertEquals(24, m.scrollX);
		assertEquals(202, m.tileCache[0][0]);
	}
}
