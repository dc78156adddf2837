/*
 * Compares two byte buffers one sector at a time over the sectors of a given block and collects
 * each run of consecutive differing sectors as a BlockOfSectors. The result carries those runs, or
 * just the block when every sector matched.
 */
package Common;

import java.util.ArrayList;

public class ByteArrayComparer extends BlockComparer {

	public BlockComparisonResult Compare(byte[] arrayA, byte[] arrayB, BlockOfSectors block) {
		if (arrayA == null) {
			throw new IllegalArgumentException("arrayA");
		}
		if (arrayB == null) {
			throw new IllegalArgumentException("arrayB");
		}

		ArrayList<BlockOfSectors> unmatchedBlocks = new ArrayList<BlockOfSectors>();

		int i = 0;
		int sectorSize = CommonConstants.STANDARD_SECTOR_SIZE;
		// Both arrays must hold at least LBCount sectors from index 0; index 0 corresponds to
		// block.LBA().
		long lastIndex = block.LBCount() * sectorSize;
		// Start LBA of the currently open mismatch run, or -1 while none is open.
		long firstWrongLBA = -1;

		while (i < lastIndex) {
			boolean areEqualSectors = true;
			for (int t = i; t < i + sectorSize; t++) {
				if (arrayA[t] != arrayB[t]) {
					areEqualSectors = false;
					break;
				}
			}

			if (areEqualSectors) {
				if (firstWrongLBA >= 0) {
					// The first matching sector closes the run, e.g. for block LBA 100 with
					// sectors 1 and 2 differing, the run opens at 101 and closes at 103, giving
					// (101, 2).
					long lastLBA = block.LBA() + i / sectorSize;
					unmatchedBlocks.add(new BlockOfSectors(firstWrongLBA, lastLBA - firstWrongLBA));
					firstWrongLBA = -1;
				}
			} else {
				if (firstWrongLBA < 0) {
					firstWrongLBA = block.LBA() + i / sectorSize;
				}
			}
			i += sectorSize;
		}

		// A mismatch run that reaches the last sector has no matching sector to close it, so it is
		// closed here at the block's end.
		if (firstWrongLBA >= 0) {
			unmatchedBlocks.add(new BlockOfSectors(firstWrongLBA, block.LBA() + block.LBCount() - firstWrongLBA));
		}

		BlockComparisonResult result = (unmatchedBlocks.size() > 0
				? new BlockComparisonResult(block, unmatchedBlocks)
				: new BlockComparisonResult(block));
		return result;
	}
}
