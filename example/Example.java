import Common.BlockComparisonResult;
import Common.BlockOfSectors;
import Common.ByteArrayComparer;
import Common.Result;

// Compares two 4-sector arrays that differ in one sector, then prints a blocks result.
public class Example {
	public static void main(String[] args) {
		byte[] read = new byte[4 * 512];
		byte[] written = new byte[4 * 512];
		written[2 * 512] = 1;

		BlockOfSectors block = new BlockOfSectors(1000, 4);
		BlockComparisonResult comparison = new ByteArrayComparer().Compare(read, written, block);
		System.out.println("Unmatched: " + comparison.UnmatchedBlocks());

		Result result = new Result(true);
		result.SetBlocksResult(comparison.UnmatchedBlocks().toArray(new BlockOfSectors[0]));
		System.out.println("Result: " + result);
	}
}
