package Common.Buffers;

import Common.AtolaLogger;
import Common.CopyBufferAllocationException;
import Common.Helper;
import Common.Native;

/**
 * Process-wide pool of copy buffers. Configure must run before Allocate, Free or the state
 * queries, since the buffer array is null until then.
 */
public final class CopyBufferManager {

	private static final int BUFFER_COUNT = 4;
	private CopyBuffer[] __Buffers;
	private boolean __IsConfigured = false;
	
	private static CopyBufferManager __Instance;
	private static final Object __InstanceLock = new Object();
	
	private CopyBufferManager() {
		
	}

	private void WriteToLog( CopyBuffer[] buffers ) {
		String text = "";

		for(CopyBuffer copyBuffer : buffers) {
			if( !copyBuffer.IsFree() ) {
				text += copyBuffer.hashCode() + ", ";
			}
		}

		AtolaLogger.Write( "BUFFERS: " + text );
	}

	/**
	 * Polls for a free buffer every 2 ms and throws after 501 failed attempts, so a caller waits
	 * roughly one second at most.
	 */
	private CopyBuffer Allocate(CopyBufferState state, int allocationCount) throws CopyBufferAllocationException {
		CopyBuffer result = null;
		int iteration = 0;
		final int maxIterationCount = 500;
		
		while( result == null )
		{
			if( iteration > maxIterationCount ) 
				throw new CopyBufferAllocationException( "CopyBuffer allocation timeout: " + Thread.currentThread().getName() );

			// Search and claim happen under one lock so two threads never take the same free
			// buffer.
			synchronized( __Buffers )
			{
				result = SearchBuffer(CopyBufferState.Free);

				if( result != null ) {
					// Clears the flag left by the buffer's previous user.
					result.SetByteBufferCompressed(false);
					result.Allocate(allocationCount);
				}
			}

			if( result == null ) {
				// sleep a bit releasing CPU for some time
				Helper.ThreadSleep(2L); 
			}			

			// increment the iteration counter
			++iteration;
		}

		return result;
	}

	/**
	 * Returns the first match in array order, or null; callers hold the array lock.
	 */
	private CopyBuffer SearchBuffer( CopyBufferState state ) {
		for( CopyBuffer copyBuffer : __Buffers ) {
			if( copyBuffer.State().equals(state) ) {
				return copyBuffer;
			}
		}

		return null;
	}

	private void SleepABit() {
		try
		{
			Thread.sleep(2L);
		}
		catch( InterruptedException ex )
		{
			AtolaLogger.WriteError(ex);
		}
	}
	
	public static CopyBufferManager Instance()
	{
	
		if(__Instance == null)
		{
			
			// Checked again under the lock so concurrent first calls construct only one instance.
			synchronized(__InstanceLock)
			{
				
				if(__Instance == null)
				{
					
					__Instance = new CopyBufferManager();
								
				}
				
			}
			
		}
		
		return __Instance;
		
	}
	
	/**
	 * Configures copy buffers. Frees all previously allocated, if any.
	 * 
	 * @param count Total count of buffers to allocate.
	 * @param bufferSize Size of each buffer in bytes.
	 */
	public void Configure(int count, int bufferSize)
	{
		// Buffers from an earlier configuration leave the array, so passing them to Free later
		// does nothing.
		FreeAll();
		
		__Buffers = new CopyBuffer[count];
		
		for(int i = 0; i < __Buffers.length; ++i)
		{
			__Buffers[i] = new CopyBuffer(bufferSize);
		}
	}

	public CopyBuffer Allocate() throws CopyBufferAllocationException { return Allocate(CopyBufferState.Allocated, 1); }
	public CopyBuffer Allocate(int allocationCount) throws CopyBufferAllocationException { return Allocate(CopyBufferState.Allocated, allocationCount); } 
	
	/**
	 * Allocates CopyBuffer when is compressed with zeros more than compressionPercent. 
	 * @param bufferToCompress Buffer whose data is to be compressed.
	 * @return Compressed buffer, or the original buffer when compression does not help.
	 * @throws CopyBufferAllocationException
	 */
	public CopyBuffer AllocateCompressedBuffer(CopyBuffer bufferToCompress) throws CopyBufferAllocationException {
		if( bufferToCompress == null ) throw new IllegalArgumentException("bufferToCompress");
		if( bufferToCompress.ByteBuffer() == null ) throw new IllegalArgumentException("bufferToCompress.ByteBuffer()");

		// May block or throw; bufferToCompress then stays allocated and owned by the caller.
		CopyBuffer compressedBuffer = Allocate();
		compressedBuffer.SetStaticByteBufferType();

		final int compressionPercent = 75;
		int compressedBufferSize = Native.CompressZerosInBuffer(bufferToCompress.ByteBuffer()
														   , bufferToCompress.DataSize()
														   , compressedBuffer.ByteBuffer()
														   , compressionPercent);
		
		// -1, or a size not smaller than the input, keeps the original. Exactly one buffer is
		// freed and the other returned for the caller to free.
		if( compressedBufferSize != -1 && compressedBufferSize < bufferToCompress.DataSize() ) {
			compressedBuffer.SetByteBufferCompressed(true);
			// The compressed buffer carries the original's result object.
			compressedBuffer.Fill( bufferToCompress.Result(), compressedBufferSize );
			Free( bufferToCompress );
			return compressedBuffer;
		}

		Free( compressedBuffer );
		bufferToCompress.SetByteBufferCompressed(false);
		return bufferToCompress;
	}

	/**
	 * Frees previously allocated CopyBuffer object.
	 * 
	 * @param buffer Previously allocated CopyBuffer object
	 */
	public void Free(CopyBuffer buffer) {		
		if( buffer == null ) throw new IllegalArgumentException("buffer");
		
		// only a buffer owned by this manager is freed
		synchronized( __Buffers )
		{
			// CopyBuffer does not override equals, so this matches by identity.
			for( CopyBuffer curBuffer : __Buffers ) {
				if( curBuffer.equals(buffer) )
				{
					buffer.Free();
					break;
				}
			}
		}
	}
	
	/**
	 * Frees all CopyBuffer objects.
	 */
	public void FreeAll() {
		if(__Buffers == null)
		{
			return;
		}

		synchronized( __Buffers )
		{
			// Drains every remaining allocation, however many holders share the buffer.
			for( CopyBuffer copyBuffer : __Buffers) {
				while( !copyBuffer.IsFree() ) copyBuffer.Free();
				
			}
			
		}
		
		AtolaLogger.WriteInfo("All copy buffers have been made FREE");
		
	}

	public String GetBuffersState() {
		String result = "";
		
		for(CopyBuffer copyBuffer : __Buffers)
			result += copyBuffer.State().name() + "  ";

		return result;
	}
	
	/**
	 * Checks whether any copy buffer is allocated.
	 * @return true when any copy buffer is allocated, otherwise false.
	 */
	public boolean IsAnyBufferAllocated() {

		boolean result = false;

		for( CopyBuffer copyBuffer : __Buffers ) {
			if( copyBuffer.State().equals(CopyBufferState.Allocated) )
			{
				result = true;
				break;
			}
		}

		return result;
	}

	public void SetByteArrayTypeToAll() {
		synchronized( __Buffers ) {
			for( CopyBuffer copyBuffer : __Buffers ) {
				copyBuffer.SetByteArrayType();					
			}
		}
	}
}
