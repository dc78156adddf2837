/*
 * Maps byte arrays to values by their content rather than their identity. Keys and values live in
 * two parallel lists that share indexes. put keeps the keys ordered longest first, which lets Get
 * match a slice of a larger array and stop early. Every lookup is a linear scan. keySet and
 * entrySet return fresh copies, while values returns the internal list.
 */
package Common;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class BytesKeyMap implements Map<byte[], Object> {
	/**
	 * Parallel with __Values: the key at index i belongs to the value at index i, so every insert
	 * and removal touches both lists at the same index.
	 */
	private final ArrayList<byte[]> __Keys;
	private final ArrayList<Object> __Values;

	public BytesKeyMap() {
		__Keys = new ArrayList<byte[]>();
		__Values = new ArrayList<Object>();
	}

	private boolean Equals(byte[] arrayA, byte[] arrayB) {
		return Arrays.equals(arrayA, arrayB);
	}

	/**
	 * Compares lengths only; put uses it to keep keys sorted longest first.
	 */
	private boolean Greater(byte[] arrayA, byte[] arrayB) {
		return arrayA.length > arrayB.length;
	}

	/**
	 * Finds the key equal to bigArray[startIndex, startIndex+length) without copying the slice;
	 * for example, bigArray {9,1,2} with startIndex 1 and length 2 matches key {1,2}.
	 */
	public Object Get(byte[] bigArray, int startIndex, int length) {
		if (bigArray == null) {
			throw new IllegalArgumentException("bigArray");
		}
		if (startIndex >= bigArray.length) {
			throw new IllegalArgumentException("startIndex >= bigArray.length");
		}
		if (length <= 0) {
			throw new IllegalArgumentException("length");
		}
		if (startIndex + length > bigArray.length) {
			throw new IllegalArgumentException("startIndex + length > bigArray.length");
		}

		for (int i = 0; i < this.__Keys.size(); i++) {
			byte[] key = __Keys.get(i);
			// keys are kept longest first, so no shorter key can match
			if (length > key.length) {
				return null;
			}
			if (length == key.length) {
				boolean found = true;
				for (int compareIndex = 0; compareIndex < length; compareIndex++) {
					if (key[compareIndex] != bigArray[startIndex + compareIndex]) {
						found = false;
						break;
					}
				}
				if (found) {
					return __Values.get(i);
				}
			}
		}

		return null;
	}

	public int size() {
		return this.__Keys.size();
	}

	public boolean isEmpty() {
		return this.__Keys.isEmpty();
	}

	public boolean containsKey(Object key) {
		if (key == null || !(key instanceof byte[])) {
			return false;
		}
		byte[] arrayToCheck = (byte[]) key;

		for (byte[] array : this.__Keys) {
			if (this.Equals(array, arrayToCheck)) {
				return true;
			}
		}
		return false;
	}

	public boolean containsValue(Object value) {
		return this.__Values.contains(value);
	}

	/**
	 * Uses Arrays.equals, so a different array holding the same bytes still finds the value; a
	 * non-array key yields null.
	 */
	public Object get(Object key) {
		if (key == null || !(key instanceof byte[])) {
			return null;
		}
		byte[] arrayToCheck = (byte[]) key;

		for (int i = 0; i < __Keys.size(); i++) {
			if (this.Equals(arrayToCheck, this.__Keys.get(i))) {
				return __Values.get(i);
			}
		}
		return null;
	}

	/**
	 * Overwrites an equal key if one exists; otherwise inserts before the first strictly shorter
	 * key, so a new key follows existing keys of the same length. For example, with keys {1,2,3}
	 * and {4}, the new key {5,6} goes to index 1.
	 */
	public Object put(byte[] key, Object value) {
		if (key == null) {
			throw new IllegalArgumentException("key");
		}

		Object result = null;
		boolean keyFound = false;
		// Defaults to appending when every existing key is at least as long as the new one.
		int index = __Keys.size();
		for (int i = 0; i < __Keys.size(); i++) {
			byte[] existingKey = __Keys.get(i);
			if (this.Equals(key, existingKey)) {
				keyFound = true;
				index = i;
				break;
			} else if (this.Greater(key, existingKey)) {
				index = i;
				break;
			}
		}

		// Returns the old value when overwriting and null when inserting.
		if (keyFound) {
			result = __Values.get(index);
			__Values.set(index, value);
		} else {
			__Keys.add(index, key);
			__Values.add(index, value);
		}
		return result;
	}

	public Object remove(Object key) {
		if (key == null || !(key instanceof byte[])) {
			return null;
		}
		Object result = null;
		byte[] arrayToCheck = (byte[]) key;

		for (int i = 0; i < this.__Keys.size(); i++) {
			if (this.Equals(__Keys.get(i), arrayToCheck)) {
				result = __Values.get(i);
				// Both lists drop the same index so the pairing stays aligned.
				__Keys.remove(i);
				__Values.remove(i);
				break;
			}
		}
		return result;
	}

	public void putAll(Map<? extends byte[], ? extends Object> m) {
		for (byte[] key : m.keySet()) {
			Object value = m.get(key);
			this.put(key, value);
		}
	}

	public void clear() {
		__Keys.clear();
		__Values.clear();
	}

	/**
	 * The copy is a LinkedHashSet, which compares arrays by identity and keeps the longest-first
	 * order. Changing the returned set leaves the map unchanged.
	 */
	public Set<byte[]> keySet() {
		Set<byte[]> result = new LinkedHashSet<byte[]>();
		result.addAll(__Keys);
		return result;
	}

	/**
	 * Returns the internal list itself rather than a copy.
	 */
	public Collection<Object> values() {
		return __Values;
	}

	/**
	 * Builds detached SimpleEntry objects, so setValue on an entry does not reach the map.
	 */
	public Set<Map.Entry<byte[], Object>> entrySet() {
		Set<Map.Entry<byte[], Object>> result = new LinkedHashSet<Map.Entry<byte[], Object>>();
		for (int i = 0; i < this.__Keys.size(); i++) {
			AbstractMap.SimpleEntry<byte[], Object> entry = new AbstractMap.SimpleEntry<byte[], Object>(__Keys.get(i),
					__Values.get(i));
			result.add(entry);
		}
		return result;
	}
}
