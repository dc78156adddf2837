package Common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class BlockOfSectorsTest {

	private static BlockOfSectors B(long lba, long lbCount) {
		return new BlockOfSectors(lba, lbCount);
	}

	@Test
	void IncludesAndIntersects() {
		assertTrue(B(10, 10).Includes(B(12, 3)));
		assertFalse(B(10, 10).Includes(B(18, 5)));
		assertTrue(B(10, 10).Intersects(B(19, 1)));
		assertFalse(B(10, 10).Intersects(B(20, 5)));
	}

	@Test
	void CreateMergedCopyJoinsAdjacentAndOverlappingBlocks() {
		ArrayList<BlockOfSectors> blocks = new ArrayList<>(List.of(B(10, 5), B(15, 5), B(18, 10), B(100, 1)));
		assertEquals(List.of(B(10, 18), B(100, 1)), BlockOfSectors.CreateMergedCopy(blocks));
		assertEquals(4, blocks.size());
	}

	@Test
	void IntersectionsOfTwoBlocks() {
		assertEquals(B(15, 5), BlockOfSectors.Intersect(B(10, 10), B(15, 10)));
		assertNull(BlockOfSectors.Intersect(B(10, 10), B(20, 10)));
		assertEquals(List.of(B(10, 5), B(20, 5)), BlockOfSectors.NotIntersect(B(10, 10), B(15, 10)));

		ArrayList<BlockOfSectors> blocks = new ArrayList<>(List.of(B(10, 10)));
		assertEquals(B(15, 5), BlockOfSectors.IntersectAdd(blocks, B(15, 10)));
		BlockOfSectors.IntersectAdd(blocks, B(50, 1));
		assertEquals(List.of(B(15, 5), B(50, 1)), blocks);
	}

	@Test
	void CreateMergedCopyWithoutLongBlocksKeepsSingleSectors() {
		ArrayList<BlockOfSectors> blocks = new ArrayList<>(List.of(B(1, 1), B(2, 1), B(5, 3), B(9, 1)));
		assertEquals(List.of(B(1, 2), B(9, 1)), BlockOfSectors.CreateMergedCopyWithoutLongBlocks(blocks));
	}
}
