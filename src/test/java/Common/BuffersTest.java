package Common;

import static org.junit.jupiter.api.Assertions.*;

import Common.Buffers.CopyBuffer;
import Common.Buffers.CopyBufferManager;
import Common.Enums.SCSIResult;
import java.nio.ByteBuffer;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

class BuffersTest {

	private static final int SIZE = 64 * 512;
	private static final CopyBufferManager MANAGER = CopyBufferManager.Instance();

	@Test
	void ManagerAllocatesAndFreesItsOwnBuffers() throws Exception {
		MANAGER.Configure(2, 512);
		CopyBuffer first = MANAGER.Allocate();
		MANAGER.Allocate();
		assertThrows(CopyBufferAllocationException.class, () -> MANAGER.Allocate());

		MANAGER.Free(first);
		assertTrue(first.IsFree());
		assertSame(first, MANAGER.Allocate());

		CopyBuffer foreign = new CopyBuffer(512);
		foreign.Allocate();
		MANAGER.Free(foreign);
		assertFalse(foreign.IsFree());

		MANAGER.Free(first);
		MANAGER.Allocate(2);
		assertTrue(MANAGER.IsAnyBufferAllocated());
		MANAGER.FreeAll();
		assertFalse(MANAGER.IsAnyBufferAllocated());
	}

	@Test
	void AllocateCompressedBufferKeepsOnlyNonZeroWords() throws Exception {
		MANAGER.Configure(2, SIZE);
		CopyBuffer source = MANAGER.Allocate();
		source.Fill(5 * 512 + 8, 16, (byte) 0x11);
		source.Fill(40 * 512, 512, (byte) 0x22);
		source.FillStaticByteBuffer(new SCSIResultWithData(SCSIResult.scsiOk, SIZE), SIZE);
		byte[] original = Helper.GetBytesFromByteBuffer(source.ByteBuffer().position(0));

		CopyBuffer compressed = MANAGER.AllocateCompressedBuffer(source);
		assertTrue(compressed.IsByteBufferCompressed());
		assertTrue(compressed.DataSize() < SIZE);
		assertTrue(source.IsFree());

		ByteBuffer data = compressed.ByteBuffer();
		byte[] rebuilt = new byte[SIZE];
		int next = SIZE / 64;
		for (int word = 0; word < SIZE / 8; word++) {
			if ((data.get(word / 8) & (1 << (word % 8))) != 0) {
				data.get(next, rebuilt, word * 8, 8);
				next += 8;
			}
		}
		assertEquals(compressed.DataSize(), next);
		assertArrayEquals(original, rebuilt);
	}

	@Test
	void AllocateCompressedBufferLeavesRandomDataAsItIs() throws Exception {
		MANAGER.Configure(2, SIZE);
		CopyBuffer source = MANAGER.Allocate();
		Native.FillRandomly(source.ByteBuffer(), 0);
		source.FillStaticByteBuffer(new SCSIResultWithData(SCSIResult.scsiOk, SIZE), SIZE);

		CopyBuffer result = MANAGER.AllocateCompressedBuffer(source);
		assertSame(source, result);
		assertFalse(result.IsByteBufferCompressed());
		MANAGER.Free(source);
		assertFalse(MANAGER.IsAnyBufferAllocated());
	}

	@Test
	void CompressBufferGivesZlibData() throws Exception {
		byte[] text = "sector sector sector sector sector sector".getBytes();
		ByteBuffer source = ByteBuffer.allocateDirect(text.length).put(text);
		ByteBuffer target = ByteBuffer.allocateDirect(256);
		int size = Native.CompressBuffer(source, text.length, target, target.capacity());

		byte[] compressed = new byte[size];
		target.get(0, compressed);
		Inflater inflater = new Inflater();
		inflater.setInput(compressed);
		byte[] inflated = new byte[text.length];
		assertEquals(text.length, inflater.inflate(inflated));
		assertArrayEquals(text, inflated);
	}
}
