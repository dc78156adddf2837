package Common;

import java.util.HashMap;

public class LargeByteArrayPool
{
    // Maximum number of cached arrays
    private final static int MAX_HASHMAP_SIZE = 5;
    // Arrays not larger than this are never pooled
    private final static int ARRAY_SIZE_RESTRICTION = 1000000;
    private final static HashMap<Integer, byte[]> __SizeToArrayMap;
    private final static Object __LockObject = new Object();

    static
    {
        __SizeToArrayMap = new HashMap<Integer, byte[]>();
    }

    private static boolean CanBeCached(int size)
    {
        return size > ARRAY_SIZE_RESTRICTION && __SizeToArrayMap.size() < MAX_HASHMAP_SIZE;
    }

    public static byte[] Get(int size)
    {
        byte[] result = null;
        synchronized (__LockObject)
        {
            if (size > ARRAY_SIZE_RESTRICTION)
            {
                // Tries to get array from cache
                result = __SizeToArrayMap.remove(size);
            }
            if (result == null)
            {
                // Creates new array if is not found in hashmap
                result = new byte[size];
                if (CanBeCached(size))
                {
                    // Adds a spare array of the same size to hashmap for the next request
                    __SizeToArrayMap.put(size, new byte[size]);
                }
            }
        }
        return result;
    }


    public static void Free(byte[] array)
    {
        if (CanBeCached(array.length))
        {
            synchronized (__LockObject)
            {
                // Just add array to collection for reusing
                __SizeToArrayMap.put(array.length, array);
            }
        }
    }
}
