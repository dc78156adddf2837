/*
 * Represents a run of consecutive sectors as a start address plus a count, and provides range
 * arithmetic over such runs: containment, overlap, union, intersection and the parts left outside
 * an intersection. The list helpers build on the pairwise operations. They merge a block into a
 * list in place, split blocks apart, and filter out multi-sector blocks before merging. Every
 * range test treats a block as covering LBA through LBA + LBCount - 1. Equality and hashing use
 * only the start and the count.
 */
package Common;

import java.util.ArrayList;
import java.util.Iterator;

public class BlockOfSectors {

	/**
	 * First sector address, validated non-negative in the constructor.
	 */
	protected final long __LBA;
	/**
	 * Not final because IncreaseLBCount grows it; equals and hashCode read it, so a block changed
	 * while stored in a hash-based collection gets a different hash.
	 */
	protected long __LBCount;
	/**
	 * Ignored by equals, hashCode and every merge or intersect result, which are built with access
	 * time 0.
	 */
	protected final long __AccessTime;

	public BlockOfSectors(long lba, long lbCount, long accessTime) {
		if (lbCount < 0) {
			throw new IllegalArgumentException("LBCount");
		}
		if (lba < 0) {
			throw new IllegalArgumentException("LBA");
		}

		__LBA = lba;
		__LBCount = lbCount;
		__AccessTime = accessTime;
	}

	public BlockOfSectors(long lba, long lbCount) {
		this(lba, lbCount, 0);
	}

	/**
	 * True when the blocks overlap or touch end to start, e.g. (10,5) covers 10..14 and (15,3)
	 * starts at its NextAfterLastLBA 15, so they can be joined.
	 */
	private static final boolean CanBlocksBeMerged(BlockOfSectors thisBlock, BlockOfSectors otherBlock) {
		return (thisBlock.Intersects(otherBlock) || (thisBlock.LBA() == otherBlock.NextAfterLastLBA())
				|| (thisBlock.NextAfterLastLBA() == otherBlock.LBA()));
	}

	/**
	 * Compares end-exclusive bounds, e.g. (10,5) includes (12,3) because 12 >= 10 and 15 <= 15.
	 */
	public final boolean Includes(BlockOfSectors readBlock) {
		if (readBlock == null) {
			throw new IllegalArgumentException("readBlock");
		}
		boolean result = ((this.__LBA <= readBlock.LBA()) && ((readBlock.LBA() + readBlock.LBCount()) <= (this.__LBA
				+ this.__LBCount)));

		return result;
	}

	public static final boolean Includes(ArrayList<BlockOfSectors> arrayOfBlocks, BlockOfSectors block) {
		if (arrayOfBlocks == null) {
			throw new IllegalArgumentException("arrayOfBlocks");
		}
		if (block == null) {
			throw new IllegalArgumentException("block");
		}

		for (BlockOfSectors blockFromArray : arrayOfBlocks) {
			if (blockFromArray.Includes(block)) {
				return true;
			}

		}
		return false;
	}

	public final long LBA() {
		return this.__LBA;
	}

	public final long LBCount() {
		return this.__LBCount;
	}

	public final long AccessTime() {
		return this.__AccessTime;
	}

	public final long NextAfterLastLBA() {
		return this.__LBA + __LBCount;
	}

	public final long LastLBA() {
		return this.__LBA + this.__LBCount - 1;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final BlockOfSectors other = (BlockOfSectors) obj;
		if (this.__LBA != other.__LBA) {
			return false;
		}
		if (this.__LBCount != other.__LBCount) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = (int) (47 * hash + this.__LBA);
		hash = (int) (47 * hash + this.__LBCount);
		return hash;
	}

	/**
	 * Disjoint only when one block starts after the other's last sector; anything else counts as
	 * overlap.
	 */
	public boolean Intersects(BlockOfSectors otherBlock) {
		if (otherBlock == null) {
			throw new IllegalArgumentException("otherBlock");
		}

		boolean noIntersection = ((this.__LBA > otherBlock.LastLBA()) || (otherBlock.LBA() > this.LastLBA()));
		return !noIntersection;
	}

	/**
	 * Returns the span from the lower start to the higher last sector, or null when the blocks
	 * neither overlap nor touch, e.g. (10,5) and (13,6) give start 10, last 18, count 9.
	 */
	public static BlockOfSectors Merge(BlockOfSectors thisBlock, BlockOfSectors otherBlock) {
		if (thisBlock == null) {
			throw new IllegalArgumentException("thisBlock");
		}
		if (otherBlock == null) {
			throw new IllegalArgumentException("otherBlock");
		}

		if (CanBlocksBeMerged(thisBlock, otherBlock)) {
			long thisLBA = thisBlock.LBA();
			long otherLBA = otherBlock.LBA();
			long thisLastLBA = thisBlock.LastLBA();
			long otherLastLBA = otherBlock.LastLBA();

			long newLBA = (thisLBA < otherLBA ? thisLBA : otherLBA);
			long newLastLBA = (thisLastLBA < otherLastLBA ? otherLastLBA : thisLastLBA);

			BlockOfSectors result = new BlockOfSectors(newLBA,
					newLastLBA - newLBA + 1);

			return result;
		} else {
			return null;
		}
	}

	/**
	 * Performs at most one merge: the first list element that differs from block and can join it
	 * replaces both, removed by equals so the first equal occurrence goes.
	 */
	public static void Merge(ArrayList<BlockOfSectors> arrayOfBlocks, BlockOfSectors block) {
		if (block == null) {
			throw new IllegalArgumentException("block");
		}
		if (arrayOfBlocks == null) {
			throw new IllegalArgumentException("arrayOfBlocks");
		}

		for (int i = 0; i < arrayOfBlocks.size(); i++) {
			BlockOfSectors blockFromArray = arrayOfBlocks.get(i);

			if (!blockFromArray.equals(block) && CanBlocksBeMerged(block, blockFromArray)) {
				BlockOfSectors mergedBlock = Merge(block, blockFromArray);
				arrayOfBlocks.remove(block);
				arrayOfBlocks.remove(blockFromArray);

				// Two removals shrink the list, so i can now point past the end; add(i, ...)
				// accepts i up to size, and only larger indexes fall back to appending.
				if (i > arrayOfBlocks.size()) {
					arrayOfBlocks.add(mergedBlock);
				} else {
					arrayOfBlocks.add(i, mergedBlock);
				}

				break;
			}
		}
	}

	/**
	 * Single pass: each source block is appended and then merged once against what is already
	 * collected, e.g. [(0,2),(2,2)] becomes [(0,4)].
	 */
	public static ArrayList<BlockOfSectors> CreateMergedCopy(ArrayList<BlockOfSectors> arrayOfBlocks) {
		if (arrayOfBlocks == null) {
			throw new IllegalArgumentException("arrayOfBlocks");
		}

		ArrayList<BlockOfSectors> result = new ArrayList<BlockOfSectors>(arrayOfBlocks.size());
		for (Iterator<BlockOfSectors> iterator = arrayOfBlocks.iterator(); iterator.hasNext();) {
			BlockOfSectors newBlock = iterator.next();

			result.add(newBlock);
			Merge(result, newBlock);
		}

		return result;
	}

	/**
	 * Builds a new list holding the same block objects; the blocks themselves are not duplicated,
	 * so IncreaseLBCount on one is visible through both lists.
	 */
	public static ArrayList<BlockOfSectors> CreateDeepCopy(ArrayList<BlockOfSectors> arrayOfBlocks) {
		if (arrayOfBlocks == null) {
			throw new IllegalArgumentException("arrayOfBlocks");
		}

		Object[] contents = arrayOfBlocks.toArray();
		Object[] newArray = new Object[contents.length];

		System.arraycopy(contents, 0, newArray, 0, contents.length);
		ArrayList<BlockOfSectors> result = new ArrayList<BlockOfSectors>(newArray.length);
		for (Object newObj : newArray) {
			BlockOfSectors newBlock = (BlockOfSectors) newObj;
			result.add(newBlock);
		}

		return result;
	}

	public static BlockOfSectors Intersect(BlockOfSectors thisBlock, BlockOfSectors otherBlock) {
		if (thisBlock == null) {
			throw new IllegalArgumentException("thisBlock");
		}
		if (otherBlock == null) {
			throw new IllegalArgumentException("otherBlock");
		}

		if (thisBlock.Intersects(otherBlock)) {
			long thisLBA = thisBlock.LBA();
			long otherLBA = otherBlock.LBA();
			long thisLastLBA = thisBlock.LastLBA();
			long otherLastLBA = otherBlock.LastLBA();

			// Intersection keeps the later start and the earlier last sector, e.g. (10,5) and
			// (13,6) give (13,2).
			long newLBA = (thisLBA < otherLBA ? otherLBA : thisLBA);
			long newLastLBA = (thisLastLBA < otherLastLBA ? thisLastLBA : otherLastLBA);

			BlockOfSectors result = new BlockOfSectors(newLBA,
					newLastLBA - newLBA + 1);

			return result;
		} else {
			return null;
		}
	}

	/**
	 * Returns the pieces of the combined span outside the overlap, at most one before and one
	 * after, or an empty list when there is no overlap, e.g. (10,5) and (13,6) give (10,3) and
	 * (15,4).
	 */
	public static ArrayList<BlockOfSectors> NotIntersect(BlockOfSectors thisBlock, BlockOfSectors otherBlock) {
		if (thisBlock == null) {
			throw new IllegalArgumentException("thisBlock");
		}
		if (otherBlock == null) {
			throw new IllegalArgumentException("otherBlock");
		}

		ArrayList<BlockOfSectors> result = new ArrayList<BlockOfSectors>();

		BlockOfSectors intersection = Intersect(thisBlock, otherBlock);
		if (intersection == null) {
			return result;
		}

		long firstLBA = Math.min(thisBlock.LBA(), otherBlock.LBA());
		long lastLBA = Math.max(thisBlock.LastLBA(), otherBlock.LastLBA());

		if (firstLBA < intersection.LBA()) {
			result.add(new BlockOfSectors(firstLBA, intersection.LBA() - firstLBA));
		}
		if (lastLBA > intersection.LastLBA()) {
			result.add(new BlockOfSectors(intersection.NextAfterLastLBA(), lastLBA - intersection.LastLBA()));
		}

		return result;
	}

	/**
	 * Replaces the first list element that overlaps block with their intersection, or appends
	 * block unchanged when none overlaps, and returns whatever was added.
	 */
	public static BlockOfSectors IntersectAdd(ArrayList<BlockOfSectors> arrayOfBlocks, BlockOfSectors block) {
		if (arrayOfBlocks == null) {
			throw new IllegalArgumentException("arrayOfBlocks");
		}
		if (block == null) {
			throw new IllegalArgumentException("block");
		}

		BlockOfSectors blockToIntersectWith = null;
		for (BlockOfSectors blockFromArray : arrayOfBlocks) {
			if (blockFromArray.Intersects(block)) {
				blockToIntersectWith = blockFromArray;
				break;
			}

		}

		BlockOfSectors newBlock = block;
		if (blockToIntersectWith != null) {
			arrayOfBlocks.remove(blockToIntersectWith);
			newBlock = Intersect(blockToIntersectWith, block);
			// A zero-length intersection falls back to the union of the two blocks.
			if (newBlock.LBCount() == 0) {
				newBlock = Merge(blockToIntersectWith, block);
			}
		}

		arrayOfBlocks.add(newBlock);
		return newBlock;
	}

	public static void RemoveBlocksWithMoreThanOneSector(ArrayList<BlockOfSectors> array) {
		if (array == null) {
			throw new IllegalArgumentException("array");
		}
		// Walks backwards so removing an element never shifts an index still to be visited.
		for (int i = array.size() - 1; i >= 0; i--) {
			if (array.get(i).LBCount() > 1) {
				array.remove(i);
			}
		}
	}

	/**
	 * Works on a copied list so the caller's list keeps its long blocks; only blocks of zero or
	 * one sector reach the merge.
	 */
	public static ArrayList<BlockOfSectors> CreateMergedCopyWithoutLongBlocks(ArrayList<BlockOfSectors> arrayList) {
		if (arrayList == null) {
			throw new IllegalArgumentException("arrayList");
		}
		ArrayList<BlockOfSectors> sourceCopy = BlockOfSectors.CreateDeepCopy(arrayList);
		RemoveBlocksWithMoreThanOneSector(sourceCopy);
		ArrayList<BlockOfSectors> result = BlockOfSectors.CreateMergedCopy(sourceCopy);

		return result;
	}

	@Override
	public String toString() {
		return "Block (" + __LBA + ", " + __LBCount + ")";
	}

	public void IncreaseLBCount() {
		__LBCount++;
	}
}
