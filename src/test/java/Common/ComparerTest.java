package Common;

import static org.junit.jupiter.api.Assertions.*;

import Common.Buffers.CopyBuffer;
import Common.Enums.FillType;
import Common.Enums.SCSIResult;
import java.util.List;
import org.junit.jupiter.api.Test;

class ComparerTest {

	private static final SCSIResultWithData OK = new SCSIResultWithData(SCSIResult.scsiOk, 4096);

	private static CopyBuffer StaticBuffer(SCSIResultWithData result) {
		CopyBuffer buffer = new CopyBuffer(4096);
		buffer.SetStaticByteBufferType();
		buffer.Fill(result, 4096);
		return buffer;
	}

	@Test
	void ByteArrayComparerFindsTheSectorThatDiffers() {
		byte[] a = new byte[2048];
		byte[] b = new byte[2048];
		BlockOfSectors block = new BlockOfSectors(10, 4);
		ByteArrayComparer comparer = new ByteArrayComparer();
		assertTrue(comparer.Compare(a, b, block).UnmatchedBlocks().isEmpty());

		b[2 * 512 + 5] = 1;
		assertEquals(List.of(new BlockOfSectors(12, 1)), comparer.Compare(a, b, block).UnmatchedBlocks());
	}

	@Test
	void CopyBufferComparerComparesStaticBuffers() {
		BlockOfSectors block = new BlockOfSectors(100, 8);
		CopyBuffer a = StaticBuffer(OK);
		CopyBuffer b = StaticBuffer(OK);
		CopyBufferComparer comparer = new CopyBufferComparer();
		assertTrue(comparer.Compare(a, b, block).UnmatchedBlocks().isEmpty());

		b.Fill(3 * 512, 2 * 512, (byte) 1);
		BlockComparisonResult result = comparer.Compare(a, b, block);
		assertEquals(List.of(new BlockOfSectors(103, 2)), result.UnmatchedBlocks());
		assertTrue(result.ErrorBlocks().isEmpty());

		CopyBuffer failed = StaticBuffer(new SCSIResultWithData(SCSIResult.scsiError, 0));
		assertEquals(List.of(block), comparer.Compare(failed, b, block).ErrorBlocks());

		CopyBuffer withoutResult = StaticBuffer(null);
		assertEquals(List.of(block), comparer.Compare(b, withoutResult, block).ErrorBlocks());
		result = new CopyBufferWithoutResultComparer().Compare(b, withoutResult, block);
		assertTrue(result.ErrorBlocks().isEmpty());
		assertEquals(List.of(new BlockOfSectors(103, 2)), result.UnmatchedBlocks());
	}

	@Test
	void CompareBlockWithPatternFindsTheChangedSector() {
		BlockOfSectors block = new BlockOfSectors(1000, 4);
		CopyBuffer buffer = StaticBuffer(OK);
		Helper.FillCopyBufferWithPattern(buffer, block, 512, FillType.LBANumber, null);
		CopyBuffer pattern = StaticBuffer(null);
		CopyBufferComparer comparer = new CopyBufferComparer();
		assertTrue(comparer.CompareBlockWithPattern(buffer, pattern, true, block).UnmatchedBlocks().isEmpty());

		buffer.Fill(2 * 512 + 100, 1, (byte) 7);
		assertEquals(List.of(new BlockOfSectors(1002, 1)),
				comparer.CompareBlockWithPattern(buffer, pattern, true, block).UnmatchedBlocks());
	}
}
