package Common;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import org.junit.jupiter.api.Test;

class BytesTest {

	@Test
	void GrowableListGrowsPastItsCapacity() {
		ByteArrayList list = new ByteArrayList(4, false);
		byte[] bytes = { 1, 2, 3, 4, 5, 6 };
		list.Add(bytes);
		list.Add((byte) 7);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7 }, list.ToArray());
		assertThrows(IndexOutOfBoundsException.class, () -> list.Get(7));
		assertThrows(UnsupportedOperationException.class, () -> list.FixedCache());
	}

	@Test
	void GetBytesFromByteBufferAddsToTheList() {
		ByteArrayList list = new ByteArrayList(2, false);
		list.Add((byte) 7);
		Helper.GetBytesFromByteBuffer(ByteBuffer.wrap(new byte[] { 8, 9, 10 }), list, 2);
		assertArrayEquals(new byte[] { 7, 8, 9 }, list.ToArray());
	}

	@Test
	void FixedListsShareTheThreadCache() {
		ByteArrayList list = new ByteArrayList(16, true);
		assertSame(list.FixedCache(), list.AsArray());
		assertSame(list.AsArray(), new ByteArrayList(32, true).AsArray());
	}

	@Test
	void LinksAreAddedAndRemoved() {
		ByteArrayList list = new ByteArrayList(false);
		Object holder = new Object();
		assertTrue(list.NoLinks());
		list.AddLink(holder);
		assertTrue(list.ContainsLink(holder));
		assertFalse(list.NoLinks());
		list.RemoveLink(holder);
		assertTrue(list.NoLinks());
	}

	@Test
	void BytesKeyMapFindsKeysByContent() {
		BytesKeyMap map = new BytesKeyMap();
		map.put(new byte[] { 1, 2 }, "two");
		map.put(new byte[] { 1, 2, 3 }, "three");
		map.put(new byte[] { 1 }, "one");
		assertEquals("two", map.get(new byte[] { 1, 2 }));

		byte[] big = { 9, 1, 2, 3, 9 };
		assertEquals("two", map.Get(big, 1, 2));
		assertEquals("three", map.Get(big, 1, 3));
		assertEquals("one", map.Get(big, 1, 1));
		assertNull(map.Get(big, 0, 2));

		assertEquals("two", map.remove(new byte[] { 1, 2 }));
		assertNull(map.get(new byte[] { 1, 2 }));
	}

	@Test
	void LargeByteArrayPoolReusesOnlyLargeArrays() {
		byte[] large = new byte[2000001];
		LargeByteArrayPool.Free(large);
		assertSame(large, LargeByteArrayPool.Get(large.length));

		byte[] small = new byte[100];
		LargeByteArrayPool.Free(small);
		assertNotSame(small, LargeByteArrayPool.Get(small.length));
	}
}
