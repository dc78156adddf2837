/*
 * A reusable transfer buffer that owns a heap byte array and a direct ByteBuffer of equal size,
 * and records the SCSI result and data size of its last fill. A type flag says which storage holds
 * the current data; IsStaticByteBuffer and CreateBlockOfSectors read it, and the FillByteBuffer
 * and ranged Fill methods switch it to the direct buffer. Allocate and Free act as a reference
 * count: Allocate(n) marks the buffer Allocated with n holders, and each Free removes one until
 * the count reaches zero or below, when the state returns to Free.
 */
package Common.Buffers;

import Common.BlockOfSectors;
import Common.CommonConstants;
import Common.SCSIResultWithData;

import java.nio.ByteBuffer;

public class CopyBuffer {
	private SCSIResultWithData __SCSIResultWithData;
	private final byte[] __ByteData;
	private ByteBuffer __StaticByteBuffer;
	private CopyBufferState __State;
	private int __DataSize;
	private CopyBufferType __Type;
	private Thread __ThreadAllocator;
	/**
	 * Holders still to call Free; volatile makes each write visible to other threads.
	 */
	private volatile int __AllocationCount;
	private boolean __IsByteBufferCompressed = false;

	/**
	 * Both storages get copyBufferSize bytes, so switching the type never changes how much data
	 * fits.
	 */
	public CopyBuffer( int copyBufferSize ) {
		if( copyBufferSize <= 0 ) throw new IllegalArgumentException("copyBufferSize <= 0");

		__State = CopyBufferState.Free;
		__ByteData = new byte[copyBufferSize];
		__StaticByteBuffer = ByteBuffer.allocateDirect(copyBufferSize);

		__SCSIResultWithData = null;
		__Type = CopyBufferType.ByteArray;
		__ThreadAllocator = null;
	}

	/**
	 * Wraps an existing result with no storage: the array is empty and the direct buffer is null,
	 * so methods that use the direct buffer need an instance from the other constructor.
	 */
	public CopyBuffer( SCSIResultWithData result ) {
		__State = CopyBufferState.Free;
		__ByteData = new byte[0];
		__StaticByteBuffer = null;

		__SCSIResultWithData = result;
		__Type = CopyBufferType.StaticByteBuffer;
		__ThreadAllocator = null;
	}

	public byte[] ByteData() {
		return __ByteData;
	}

	public ByteBuffer ByteBuffer() {
		return __StaticByteBuffer;
	}

	public boolean IsStaticByteBuffer() {
		return __Type.equals(CopyBufferType.StaticByteBuffer);
	}

	public int DataSize() {
		return __DataSize;
	}

	public final CopyBufferState State() {
		return __State;
	}

	public final SCSIResultWithData Result() {
		return __SCSIResultWithData;
	}

	/**
	 * Unlike Allocate(int), leaves the recorded allocating thread unchanged.
	 */
	public void Allocate() {
		__State = CopyBufferState.Allocated;
		__AllocationCount = 1;
	}

	/**
	 * With allocationCount 3, three Free calls are needed before IsFree returns true.
	 */
	public void Allocate(int allocationCount) {
		if( allocationCount <= 0 ) throw new IllegalArgumentException("Allocate(): allocationCount <= 0");

		__AllocationCount = allocationCount;

		__State = CopyBufferState.Allocated;
		__ThreadAllocator = Thread.currentThread();
	}

	public void FillByteArray(SCSIResultWithData resultWithData, byte[] byteData, int dataSize) {
		if( resultWithData == null ) throw new IllegalArgumentException("resultWithData");
		if( byteData == null ) throw new IllegalArgumentException("byteData");

		// dataSize must not exceed either array's length, or arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(byteData, 0, __ByteData, 0, dataSize);

		__Type = CopyBufferType.ByteArray;

		Fill(resultWithData, dataSize);
	}

	/**
	 * Expects the data to be in ByteData() already; only the type, result and size are set.
	 */
	public void FillByteArray( SCSIResultWithData resultWithData , int dataSize)
	{
		__Type = CopyBufferType.ByteArray;

		Fill(resultWithData, dataSize);
	}

	public void FillStaticByteBuffer( SCSIResultWithData resultWithData, int dataSize ) {
		if( resultWithData == null ) throw new IllegalArgumentException("resultWithData");

		__Type = CopyBufferType.StaticByteBuffer;

		Fill(resultWithData, dataSize);
	}

	/**
	 * Sets result and size only and leaves the type flag as it was.
	 */
	public void Fill(SCSIResultWithData resultWithData, int dataSize) {
		__SCSIResultWithData = resultWithData;
		__DataSize = dataSize;
	}

	public void Free() {
		// Count 1 goes to 0 and the state becomes Free; extra calls push the count below zero
		// while the state stays Free.
		--__AllocationCount;

		if( __AllocationCount <= 0 ) {
			__State = CopyBufferState.Free;
		}
	}

	public boolean IsFree() {
		return CopyBufferState.Free.equals(__State);
	}

	public void SetStaticByteBufferType() {
		__Type = CopyBufferType.StaticByteBuffer;
	}

	public void SetByteArrayType() {
		__Type = CopyBufferType.ByteArray;
	}

	@Override
	public String toString() {
		String state = hashCode() + " - " + __State.name();
		state = __ThreadAllocator == null ? state : state + " - " + __ThreadAllocator.getName();

		return state;
	}

	public void FillByteBuffer(ByteBuffer byteData) {
		if( byteData == null ) throw new IllegalArgumentException("byteData");

		SetStaticByteBufferType();

		// Writes from offset 0; put copies all remaining bytes of byteData and throws
		// BufferOverflowException if they exceed this buffer's capacity.
		__StaticByteBuffer.position(0);
		__StaticByteBuffer.put(byteData);
	}

	public void FillByteBuffer(byte[] bytes) {
		if( bytes == null ) throw new IllegalArgumentException("bytes");

		SetStaticByteBufferType();

		__StaticByteBuffer.position(0);
		__StaticByteBuffer.put(bytes);
	}

	public void Fill(int start, int count, byte val) {
		SetStaticByteBufferType();

		// The loop uses absolute put(index, val), which leaves this position unmoved; start 8 and
		// count 4 set bytes 8 to 11.
		__StaticByteBuffer.position(start);
		for(int i = 0; i < count; i++)
			__StaticByteBuffer.put(start + i, val);
	}

	public ByteBuffer StaticByteBuffer() {
		return __StaticByteBuffer;
	}

	public BlockOfSectors CreateBlockOfSectors() {
		// The block starts at sector 0; integer division drops any tail shorter than one sector.
		return IsStaticByteBuffer() ? new BlockOfSectors(0L, __StaticByteBuffer.capacity() / CommonConstants.STANDARD_SECTOR_SIZE) :
			new BlockOfSectors(0L, __ByteData.length / CommonConstants.STANDARD_SECTOR_SIZE);
	}

	public void SetByteBufferCompressed(boolean value) {
		__IsByteBufferCompressed = value;
	}

	public boolean IsByteBufferCompressed() {
		return __IsByteBufferCompressed;
	}
}
