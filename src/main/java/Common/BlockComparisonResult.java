package Common;

import java.util.ArrayList;

/**
 * The outcome of comparing one block: its unmatched blocks, and the blocks that could not be compared.
 */
public class BlockComparisonResult {

	private final BlockOfSectors __Block;
	private final ArrayList<BlockOfSectors> __UnmatchedBlocks;
	private final ArrayList<BlockOfSectors> __ErrorBlocks = new ArrayList<BlockOfSectors>();

	public BlockComparisonResult(BlockOfSectors block) {
		this(block, new ArrayList<BlockOfSectors>());
	}

	public BlockComparisonResult(BlockOfSectors block, ArrayList<BlockOfSectors> unmatchedBlocks) {
		if (block == null) {
			throw new IllegalArgumentException("block");
		}
		if (unmatchedBlocks == null) {
			throw new IllegalArgumentException("unmatchedBlocks");
		}

		__Block = block;
		__UnmatchedBlocks = unmatchedBlocks;
	}

	public void AddError(BlockOfSectors block) {
		if (block == null) {
			throw new IllegalArgumentException("block");
		}
		__ErrorBlocks.add(block);
	}

	public final BlockOfSectors Block() {
		return __Block;
	}

	public final ArrayList<BlockOfSectors> UnmatchedBlocks() {
		return __UnmatchedBlocks;
	}

	public final ArrayList<BlockOfSectors> ErrorBlocks() {
		return __ErrorBlocks;
	}
}
