/*
 * Attaches a non-null data buffer and a per-block byte size to a sector run held by the base
 * class.
 */
package Common;

public class BlockWithData extends BlockOfSectors {
	protected byte[] __Data;
	protected int __BytesPerLB;

	public BlockWithData(long lba, long lbCount, int logicalBytes, byte[] data) {
		super(lba, lbCount);
		if (data == null) {
			throw new IllegalArgumentException("data");
		}
		__Data = data;
		__BytesPerLB = logicalBytes;
	}

	public byte[] GetData() {
		return __Data;
	}

	public int BytesPerLB() {
		return __BytesPerLB;
	}
}
