package Common;

import static org.junit.jupiter.api.Assertions.*;

import Common.Enums.ATAResult;
import Common.Enums.SCSIResult;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class ResultTest {

	private static Result BytesResult(byte[] bytes) {
		Result result = new Result(SCSIResult.scsiOk, new byte[32], ByteBuffer.wrap(bytes), bytes.length);
		result.SetBytesResult();
		return result;
	}

	@Test
	void EachResultTypePrintsItsValue() {
		Result result = new Result(true);
		result.SetBlocksResult(new BlockOfSectors[] { new BlockOfSectors(10, 2), new BlockOfSectors(20, 1) });
		assertEquals("[Block (10, 2), Block (20, 1)]", result.toString());

		result.SetNumberResult(1234567L);
		assertEquals("1 234 567", result.toString());

		result.SetTextResult("done");
		assertEquals("done", result.toString());

		byte[] bytes = { 0x41, 0x42, 0x00, (byte) 0xFF };
		assertEquals(Helper.BytesToHexView(bytes), BytesResult(bytes).toString());
		assertEquals("Timeout", new Result(SCSIResult.scsiTimeout).toString());
	}

	@Test
	void ElapsedTimeIsReadInAnyUnit() {
		Result result = new Result(true);
		result.SetElapsedTime(3, TimeUnit.SECONDS);
		assertEquals(3000, result.ElapsedTimeInMs());
		assertEquals(3000000, result.ElapsedTime(TimeUnit.MICROSECONDS));
	}

	@Test
	void ATAStatusDescriptorReadsTheSenseBufferFilledLater() {
		byte[] sense = new byte[32];
		Result result = new Result(SCSIResult.scsiError, sense, null, 0);
		byte[] descriptor = { 0x09, 0x0C, 0x00, 0x04, 0x01, 0x02, 0x0C, 0x0F, 0x0B, 0x0E, 0x0A, 0x0D, 0x40, 0x51 };
		sense[0] = 0x72;
		System.arraycopy(descriptor, 0, sense, 8, descriptor.length);

		assertTrue(result.DescriptorFormatStatus());
		ATAStatusReturnDescriptor status = result.ATAStatusDescriptor();
		assertEquals(0x04, status.Error());
		assertEquals(0x0102, status.Count());
		assertEquals(0x0A0B0C0D0E0FL, status.LBA());
		assertEquals(0x51, status.Status());
	}

	@Test
	void ConvertToATAResultWithDataMapsEachOutcome() {
		assertEquals(ATAResult.ataUserAborted,
				Helper.ConvertToATAResultWithData(new Result(SCSIResult.scsiAborted)).ATAResult());
		assertEquals(ATAResult.ataRDYTimeout,
				Helper.ConvertToATAResultWithData(new Result(SCSIResult.scsiTimeout)).ATAResult());
		assertEquals(ATAResult.ataERR, Helper.ConvertToATAResultWithData(new Result(SCSIResult.scsiError)).ATAResult());
		assertEquals(ATAResult.ataOk, Helper.ConvertToATAResultWithData(Result.OK).ATAResult());

		byte[] bytes = { 1, 2, 3 };
		assertArrayEquals(bytes, Helper.ConvertToATAResultWithData(BytesResult(bytes)).ByteData());
	}

	@Test
	void CloneWithoutDataKeepsTheRegisters() {
		SCSIResultWithData result = new SCSIResultWithData(SCSIResult.scsiOk, new byte[] { 1, 2 }, 2, 7L);
		result.SetStatus((byte) 0x50, (byte) 0x04);
		SCSIResultWithData clone = result.CloneWithoutData();
		assertEquals(SCSIResult.scsiOk, clone.SCSIResult());
		assertEquals(0x50, clone.StatusRegister());
		assertEquals(0x04, clone.ErrorRegister());
		assertEquals(0, clone.ByteData().length);
	}

	@Test
	void IntegerResultIsTheSubresult() {
		SCSIResultWithData result = new SCSIResultWithData(7, 2);
		assertEquals(7, result.IntegerSubresult());
		assertEquals("scsiOk", result.toString());
	}
}
