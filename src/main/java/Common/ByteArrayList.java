/*
 * Growable byte buffer with two storage modes plus a list of holder objects that mark who is still
 * using it. In fixed mode the backing array is a per-thread cache taken from a static map, so
 * every fixed list created on one thread shares the same array, which only ever grows and is never
 * enlarged by Add. In non-fixed mode the array comes from LargeByteArrayPool, or wraps a caller's
 * array, and is replaced by a larger copy when an Add needs room. Link records an associated
 * CopyBuffer separately from the holder list.
 */
package Common;

import Common.Buffers.CopyBuffer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class ByteArrayList {
	private static final int STARTING_CACHE_SIZE = 3000000;
	private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
	public static boolean USE_VERBOSE_LOGGING = false;
	private byte[] __Bytes;
	private int __Size;
	private Date __LastAllocationTime;
	private boolean __Fixed;
	/**
	 * One cache array per creating thread; fixed lists on the same thread write into the same
	 * bytes.
	 */
	private final static Hashtable<Thread, byte[]> __ThreadToFixedCacheMap = new Hashtable<Thread, byte[]>();
	/**
	 * Synchronized so holders on different threads can add and remove themselves concurrently;
	 * NoLinks reports when the last one is gone.
	 */
	private final List<Object> __Links = Collections.synchronizedList(new ArrayList<Object>());
	private CopyBuffer __LinkedBuffer;

	private ByteArrayList() {
	}

	public ByteArrayList(boolean fixed) {
		this(4096, fixed);
	}

	public ByteArrayList(int capacity, boolean fixed) {
		this();

		__Bytes = null;
		if (fixed) {
			byte[] bytes = __ThreadToFixedCacheMap.get(Thread.currentThread());
			if (bytes == null) {
				bytes = new byte[STARTING_CACHE_SIZE];
				__ThreadToFixedCacheMap.put(Thread.currentThread(), bytes);
			}
			// A request larger than the current cache replaces it, so the thread's array only ever
			// grows; earlier fixed lists on this thread keep the old array.
			if (bytes.length < capacity) {
				__ThreadToFixedCacheMap.remove(Thread.currentThread());

				bytes = new byte[capacity];
				__ThreadToFixedCacheMap.put(Thread.currentThread(), bytes);
			}

			__Bytes = bytes;
		}

		if (__Bytes == null) {
			__Bytes = LargeByteArrayPool.Get(capacity);
		}

		__Size = 0;
		__Fixed = fixed;
	}

	/**
	 * Wraps the given array without copying and treats all of it as content; the list is
	 * non-fixed, so a later Add reallocates.
	 */
	public ByteArrayList(byte[] byteData) {
		this();
		if (byteData == null) {
			throw new IllegalArgumentException("byteData");
		}

		__Bytes = byteData;
		__Size = __Bytes.length;
	}

	private final void RangeCheck(int i) {
		if (i >= 0 && i < __Size) {
			return;
		}
		throw new IndexOutOfBoundsException("Index: " + i + " Size: " + __Size);
	}

	/**
	 * Fixed lists never grow, so callers must keep adds within the cache length. Otherwise it
	 * grows to exactly the requested capacity and copies only the first __Size bytes.
	 */
	private final void EnsureCapacity(int capacity) {
		if (this.__Fixed) {
			return;
		}
		if (__Bytes.length < capacity) {
			byte nbytes[] = new byte[capacity];
			System.arraycopy(__Bytes, 0, nbytes, 0, __Size);
			__Bytes = nbytes;
		}
	}

	public final byte Get(int i) {
		RangeCheck(i);
		return __Bytes[i];
	}

	public final void Set(int i, byte b) {
		RangeCheck(i);
		__Bytes[i] = b;
	}

	public final int Size() {
		return __Size;
	}

	/**
	 * Only resets the size; old bytes stay in the array and are overwritten by later adds.
	 */
	public final void Clear() {
		__Size = 0;
	}

	public final void Add(byte b) {
		if (!this.__Fixed) {
			EnsureCapacity(__Size + 1);
		}
		__Bytes[__Size++] = b;
	}

	public final void Add(byte[] bytes, int start, int length) {
		if (!this.__Fixed) {
			EnsureCapacity(__Size + length);
		}
		System.arraycopy(bytes, start, __Bytes, __Size, length);
		__Size += length;
	}

	public final void Add(byte[] bytes) {
		Add(bytes, 0, bytes.length);
	}

	public final InputStream getAsInputStream() {
		return new ByteArrayInputStream(__Bytes, 0, __Size);
	}

	public final byte[] ToArray() {
		byte[] bytes = new byte[__Size];
		System.arraycopy(__Bytes, 0, bytes, 0, __Size);
		return bytes;
	}

	/**
	 * Reads the map again rather than __Bytes, so it returns the calling thread's current cache,
	 * which differs from this list's array when called from another thread or after a larger fixed
	 * list replaced it.
	 */
	public final byte[] FixedCache() {
		if (this.__Fixed) {
			byte[] bytes = __ThreadToFixedCacheMap.get(Thread.currentThread());
			if (bytes == null) {
				String message = "FixedCache is null for thread " + Thread.currentThread().getName();
				throw new UnsupportedOperationException(message);
			}
			return bytes;
		} else {
			String message = "Trying to access Fixed cache of non-fixed ByteArrayList";
			throw new UnsupportedOperationException(message);
		}
	}

	/**
	 * Returns the backing array itself, whose length can exceed Size.
	 */
	public byte[] AsArray() {
		return __Bytes;
	}

	public final void Add(ByteArrayList byteList) {
		if (byteList == null) {
			throw new IllegalArgumentException("byteList");
		}
		this.Add(byteList.__Bytes, 0, byteList.__Size);
	}

	public final void AddLink(Object linkHolder) {
		if (linkHolder == null) {
			throw new IllegalArgumentException("linker");
		}
		__Links.add(linkHolder);

		if (USE_VERBOSE_LOGGING) {
			AtolaLogger.Write(this.toString() + " linked in " + Thread.currentThread().getName());
		}
	}

	public final void RemoveLink(Object linkHolder) {
		if (linkHolder == null) {
			throw new IllegalArgumentException("linker");
		}
		__Links.remove(linkHolder);

		if (USE_VERBOSE_LOGGING) {
			AtolaLogger.Write(this.toString() + " unlinked in " + Thread.currentThread().getName());
		}
	}

	public final boolean ContainsLink(Object potentialLinkHolder) {
		if (potentialLinkHolder == null) {
			throw new IllegalArgumentException("potentialLinkHolder");
		}

		return __Links.contains(potentialLinkHolder);
	}

	public final boolean NoLinks() {
		return __Links.size() == 0;
	}

	@Override
	public String toString() {
		return String.format("%d: [%s, %d] Links: %s", this.hashCode(), (this.__Fixed ? "fixed" : "non-fixed"),
				this.__Size, this.__Links.toString());
	}

	public final boolean IsFixed() {
		return this.__Fixed;
	}

	public final void Add(ByteBuffer byteBuffer, int dataSize) {
		if (byteBuffer == null) {
			throw new IllegalArgumentException("sourceByteBuffer");
		}
		// Rewinds the buffer to position 0 and copies dataSize bytes from the start, regardless of
		// the buffer's previous position.
		EnsureCapacity(__Size + dataSize);
		byteBuffer.position(0);
		byteBuffer.get(this.__Bytes, __Size, dataSize);
		__Size += dataSize;
	}

	public void SetLastAllocationTime() {
		this.__LastAllocationTime = new Date();
	}

	public Date LastAllocationTime() {
		return this.__LastAllocationTime;
	}

	/**
	 * A single slot, unlike the holder list; a later call replaces the previous buffer.
	 */
	public void Link(CopyBuffer byteBuffer) {
		if (byteBuffer == null) {
			throw new IllegalArgumentException("byteBuffer");
		}

		this.__LinkedBuffer = byteBuffer;
	}

	public CopyBuffer LinkedBuffer() {
		return this.__LinkedBuffer;
	}
}
