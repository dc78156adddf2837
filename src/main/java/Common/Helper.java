/*
 * Static helpers shared across the program: little-endian conversion between primitives and byte
 * arrays or ByteBuffers, filling sector buffers with a hex pattern or with each sector's decimal
 * LBA, hex dumps and hex-string conversion, running shell commands and scripts and capturing their
 * output, locating the boot device and other USB partitions from shell output, and file, directory
 * and zip utilities. Most methods are independent and keep no state. The one mutable field caches
 * the boot device name; the first successful FindBootDevice call fills it, and
 * FindAdditionalUsbPartitions reuses it. Every shell helper reads its result through
 * GetShellResult, which collects standard output line by line while standard error is discarded.
 */
package Common;

import Common.Buffers.CopyBuffer;
import Common.Enums.ATAResult;
import Common.Enums.FillType;
import Common.Enums.ResultType;
import Common.Enums.SCSIResult;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * English: 
 * Contains helping methods.
 * 
 * Russian:
 * Содержит вспомогательные методы.
 */
public final class Helper
{

    /**
     * Cache for FindBootDevice; an empty value means the device has not been found yet, so a
     * failed lookup is retried on the next call.
     */
    private static String __BootDevice = "";
    /**
     * System property that AddLibraryDirectory extends so that its value stays in step with the
     * class loader's path list.
     */
    private static final String JAVA_LIBRARY_PATH = "java.library.path";
    /**
     * Name of the private static String[] in ClassLoader that holds the user library search path;
     * AddLibraryDirectory edits it by reflection.
     */
    private static final String USR_PATHS_FIELD_NAME = "usr_paths";

    // Formats LBA values with ' ' separating groups of thousands
    private static DecimalFormat LBA_FORMATTER;

    static {
        // Built once in the static initializer. The pattern's commas mark a grouping every three
        // digits and these symbols print each one as a space, so 1234567 prints as "1 234 567".
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
        formatSymbols.setGroupingSeparator(' ');
        LBA_FORMATTER = new DecimalFormat("###,###,###,###,###,###,###", formatSymbols);
    }

    /**
     * Copies the array into a new ArrayList in the same order. Null elements are kept, an empty
     * array gives an empty list, and a null array throws IllegalArgumentException.
     */
    public static final <T> ArrayList<T> ConvertToList(T[] objects) {
        if (objects == null) {
            throw new IllegalArgumentException("objects");
        }
        ArrayList<T> list = new ArrayList<T>();
        for (T obj : objects) {
            list.add(obj);
        }
        return list;
    }

    /**
     * Always returns exactly two lowercase hex digits for one byte: ToUByte maps (byte)-1 to 255,
     * giving "ff", and 5 is padded to "05".
     */
    private static String ConvertByteToHexString(byte b) {
        int unsignedByte = ToUByte(b);
        if (unsignedByte < 0x10) {
            return String.format("0%1$s", Integer.toHexString(unsignedByte));
        }
        return String.format("%1$s", Integer.toHexString(unsignedByte));
    }

    // Converts a hex string to bytes; an odd-length pattern is doubled first
    private static byte[] CreatePatternByteArray(String pattern) {
        // Doubling keeps the whole pattern repeating, so "abc" becomes "abcabc", which decodes to
        // the three bytes 0xab 0xca 0xbc instead of leaving a lone last nibble.
        if (pattern.length() % 2 == 1) {
            pattern = pattern + pattern;
        }
        final int patternLength = pattern.length();
        byte highNibble = 0;
        final byte[] patternBytes = new byte[patternLength / 2];
        for (int i = 0; i < patternLength; i++) {
            final char symbol = pattern.charAt(i);
            // Character.digit returns -1 for a character that is not a hex digit, so callers are
            // expected to pass hex digits only.
            final byte digit = (byte) Character.digit(symbol, 16);
            // Odd indexes complete a byte by ORing the high nibble saved at the previous even
            // index with this digit, e.g. "3f" gives 0x30 | 0x0f = 0x3f.
            if (i % 2 == 1) {
                patternBytes[i / 2] = (byte) (highNibble | digit);
            } else {
                // Multiplying by 16 moves the digit into the upper nibble. Digits above 7 leave
                // the signed byte range but keep the right bit pattern, e.g. 'a' gives (byte)160 =
                // 0xa0.
                highNibble = (byte) (digit * 16);
            }
        }
        return patternBytes;
    }

    /**
     * Builds the typed array through reflection because a generic T[] cannot be created directly.
     * typeHelper must be the runtime type of every element or a supertype of it, or storing an
     * element throws ArrayStoreException.
     */
    public static final <T> T[] ConvertToArray(ArrayList<T> objects, Class<T> typeHelper) {
        if (objects == null) {
            throw new IllegalArgumentException("objects");
        }

        T[] result = (T[]) Array.newInstance(typeHelper, objects.size());
        for (int i = 0; i < objects.size(); i++) {
            T obj = objects.get(i);
            result[i] = obj;
        }
        return result;
    }

    /**
     * Allocates an array of CommonConstants.INTEGER_SIZE bytes and fills it through the in-place
     * overload, which writes indexes 0 to 3 little-endian, so 0x01020304 becomes {04, 03, 02, 01}.
     */
    public static final byte[] ConvertToBytes(int integer) {
        byte[] result = new byte[CommonConstants.INTEGER_SIZE];
        Helper.ConvertToBytes(integer, result);
        return result;
    }

    /**
     * Writes the int little-endian, least significant byte at index 0. result must hold at least
     * four bytes or ArrayIndexOutOfBoundsException is thrown, and any bytes past index 3 are left
     * untouched.
     */
    public static void ConvertToBytes(int value, byte[] result) {
        result[3] = (byte) (0xFF & (value >> 24));
        result[2] = (byte) (0xFF & (value >> 16));
        result[1] = (byte) (0xFF & (value >> 8));
        result[0] = (byte) (0xFF & (value));
    }

    /**
     * Two-byte little-endian form, e.g. (short)0x1234 gives {0x34, 0x12}.
     * CommonConstants.SHORT_SIZE must be at least two, since indexes 0 and 1 are written.
     */
    public static final byte[] ConvertToBytes(short value) {
        byte[] result = new byte[CommonConstants.SHORT_SIZE];
        result[1] = (byte) (0xFF & (value >> 8));
        result[0] = (byte) (0xFF & (value));
        return result;
    }

    /**
     * Eight-byte little-endian form, read back by ConvertToLong; Long.MIN_VALUE gives seven zero
     * bytes followed by 0x80 at index 7.
     */
    public static final byte[] ConvertToBytes(long value) {
        byte[] result = new byte[CommonConstants.LONG_SIZE];
        result[7] = (byte) (0xFF & (value >> 56));
        result[6] = (byte) (0xFF & (value >> 48));
        result[5] = (byte) (0xFF & (value >> 40));
        result[4] = (byte) (0xFF & (value >> 32));
        result[3] = (byte) (0xFF & (value >> 24));
        result[2] = (byte) (0xFF & (value >> 16));
        result[1] = (byte) (0xFF & (value >> 8));
        result[0] = (byte) (0xFF & (value));
        return result;
    }

    /**
     * Stores the IEEE 754 bit pattern, so ConvertToDouble restores the same value;
     * doubleToLongBits maps every NaN to one canonical pattern.
     */
    public static final byte[] ConvertToBytes(double value) {

        final long longValue = Double.doubleToLongBits(value);
        final byte[] result = Helper.ConvertToBytes(longValue);
        return result;
    }

    /**
     * Same approach in 32 bits: 1.0f has the bits 0x3F800000 and becomes {00, 00, 80, 3F}.
     */
    public static final byte[] ConvertToBytes(float value) {

        final int intValue = Float.floatToIntBits(value);
        final byte[] result = Helper.ConvertToBytes(intValue);
        return result;
    }

    /**
     * Keeps only the low 8 bits of the UTF-16 char, so 'A' becomes {0x41} and any character above
     * 0xFF loses its high byte.
     */
    public static final byte[] ConvertToBytes(char value) {
        byte[] result = new byte[]{(byte) value};
        return result;
    }

    /**
     * Unboxes each element, so a null element throws NullPointerException.
     */
    public static final byte[] ConvertToBytes(ArrayList<Byte> list) {
        if (list == null) {
            throw new IllegalArgumentException("list");
        }
        byte[] result = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Byte b = list.get(i);
            result[i] = b;
        }
        return result;
    }

    /**
     * Narrows each int to its low byte: 255 and -1 both become (byte)0xFF, and 256 becomes 0.
     */
    public static final byte[] ConvertToBytes(int[] intArray) {
        if (intArray == null) {
            throw new IllegalArgumentException("intArray");
        }
        byte[] result = new byte[intArray.length];
        for (int i = 0; i < intArray.length; i++) {
            result[i] = (byte) intArray[i];
        }
        return result;
    }

    /**
     * Reads only bytes[0] and sign-extends it, so byte 0x80 becomes char 0xFF80. An empty array
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final char ConvertToChar(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes");
        }
        char result = (char) bytes[0];
        return result;
    }

    /**
     * Treats the 32 bits as unsigned by widening to long and masking, so -1 becomes 4294967295.
     */
    public static final long ToUInt(int value) {
        return value & 0xFFFFFFFFL;
    }

    /**
     * Masking removes the sign extension: (byte)0xF0, which is -16, becomes 240.
     */
    public static final int ToUByte(byte value) {
        return value & 0xFF;
    }

    /**
     * Little-endian decode that matches ConvertToBytes(int). Shorter arrays act as if
     * zero-extended, e.g. {0x34, 0x12} gives 0x1234, and bytes past index 3 are ignored.
     */
    public static final int ConvertToInt(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes");
        }

        int result = 0;
        if (bytes.length > 3) {
            // Plain assignment because this is the highest byte; each later step ORs into the
            // lower bits still free.
            result = (bytes[3] & 0xff) << 24;
        }
        if (bytes.length > 2) {
            result |= (bytes[2] & 0xff) << 16;
        }
        if (bytes.length > 1) {
            result |= (bytes[1] & 0xff) << 8;
        }
        if (bytes.length > 0) {
            result |= (bytes[0] & 0xff);
        }
        return result;
    }

    /**
     * Uses absolute get(index), so the buffer's position is neither read nor moved. Bytes 0 to 3
     * are combined little-endian whatever byte order is set on the buffer.
     */
    public static final int ConvertToInt(ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            throw new IllegalArgumentException("byteBuffer");
        }

        int result = 0;
        result = (byteBuffer.get(3) & 0xff) << 24;
        result |= (byteBuffer.get(2) & 0xff) << 16;
        result |= (byteBuffer.get(1) & 0xff) << 8;
        result |= (byteBuffer.get(0) & 0xff);
        return result;
    }

    /**
     * Uses relative put, so the four little-endian bytes go at the current position and advance it
     * by four; BufferOverflowException is thrown if fewer than four bytes remain.
     */
    public static void ConvertToByteBuffer(int value, ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            throw new IllegalArgumentException("byteBuffer");
        }

        byteBuffer.put((byte) (value & 0xFF));
        byteBuffer.put((byte) ((value >> 8) & 0xFF));
        byteBuffer.put((byte) ((value >> 16) & 0xFF));
        byteBuffer.put((byte) ((value >> 24) & 0xFF));
    }

    /**
     * Reverse of ConvertToBytes(double): ConvertToLong assembles up to eight little-endian bytes,
     * and those bits are read back as a double.
     */
    public static final double ConvertToDouble(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes");
        }

        final long longValue = Helper.ConvertToLong(bytes);
        final double result = Double.longBitsToDouble(longValue);
        return result;
    }

    /**
     * Reverse of ConvertToBytes(float), using the little-endian ConvertToInt and reading the bits
     * back as a float.
     */
    public static float ConvertToFloat(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes");
        }

        final int intValue = Helper.ConvertToInt(bytes);
        final float result = Float.intBitsToFloat(intValue);
        return result;
    }

    /**
     * Each byte is widened to long before shifting. A shift of an int by 32 or more would wrap the
     * shift count and put the upper bytes in the wrong place.
     */
    public static long ConvertToLong(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes");
        }

        long result = 0;
        if (bytes.length > 7) {
            result = (long) (bytes[7] & 0xff) << 56;
        }
        if (bytes.length > 6) {
            result |= (long) (bytes[6] & 0xff) << 48;
        }
        if (bytes.length > 5) {
            result |= (long) (bytes[5] & 0xff) << 40;
        }
        if (bytes.length > 4) {
            result |= (long) (bytes[4] & 0xff) << 32;
        }
        if (bytes.length > 3) {
            result |= (long) (bytes[3] & 0xff) << 24;
        }
        if (bytes.length > 2) {
            result |= (long) (bytes[2] & 0xff) << 16;
        }
        if (bytes.length > 1) {
            result |= (long) (bytes[1] & 0xff) << 8;
        }
        if (bytes.length > 0) {
            result |= (long) (bytes[0] & 0xff);
        }
        return result;
    }

    /**
     * Big-endian pair, unlike the array overload: the high byte comes first, so (0x12, 0x34) gives
     * 0x1234. The mask stops a sign-extended low byte from setting the high bits.
     */
    public static final short ConvertToShort(byte byteHigh, byte byteLow) {
        short result = (short) ((byteHigh & 0xFF) << 8);
        result |= (short) (byteLow & 0xFF);
        return result;
    }

    /**
     * Little-endian: bytes[1] is the high byte, so {0x34, 0x12} gives 0x1234. The array needs at
     * least two bytes.
     */
    public static final short ConvertToShort(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes");
        }
        short result = (short) ((bytes[1] & 0xFF) << 8);
        result |= (short) (bytes[0] & 0xFF);
        return result;
    }

    /**
     * Copies capacity() bytes with a relative get from the current position. The buffer must
     * therefore be at position 0 with its limit at capacity, or BufferUnderflowException is
     * thrown; afterwards the position is at the end.
     */
    public static final byte[] GetBytesFromByteBuffer(ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            throw new IllegalArgumentException("jniResult");
        }

        byte[] result = new byte[byteBuffer.capacity()];
        byteBuffer.get(result, 0, result.length);
        return result;
    }

    /**
     * Rewinds to position 0 first, so the copy always starts at the start of the buffer whatever
     * was read before. Checking against capacity lets a shorter target take only a prefix.
     */
    public static final void GetBytesFromByteBuffer(ByteBuffer sourceByteBuffer, byte[] targetArray) {
        if (targetArray == null) {
            throw new IllegalArgumentException("targetArray");
        }
        if (sourceByteBuffer == null) {
            throw new IllegalArgumentException("jniResult");
        }
        if (targetArray.length > sourceByteBuffer.capacity()) {
            throw new IllegalArgumentException("targetArray.length > sourceByteBuffer.capacity()");
        }

        sourceByteBuffer.position(0);
        sourceByteBuffer.get(targetArray, 0, targetArray.length);
    }

    /**
     * Only checks the arguments and that dataSize fits in the buffer's capacity; ByteArrayList.Add
     * does the copying.
     */
    public static final void GetBytesFromByteBuffer(ByteBuffer sourceByteBuffer, ByteArrayList byteList, int dataSize) {
        if (byteList == null) {
            throw new IllegalArgumentException("byteList");
        }
        if (sourceByteBuffer == null) {
            throw new IllegalArgumentException("jniResult");
        }
        if (dataSize > sourceByteBuffer.capacity()) {
            throw new IllegalArgumentException("dataSize > sourceByteBuffer.capacity()");
        }

        byteList.Add(sourceByteBuffer, dataSize);
    }

    /**
     * Builds one sector by repeating the pattern and cutting the last copy short, then writes that
     * sector LBCount times at absolute offsets sectorIndex * bytesPerLB. For example, pattern
     * {1,2,3} with 8-byte sectors gives the sector 1 2 3 1 2 3 1 2. The buffer must hold LBCount *
     * bytesPerLB bytes from index 0. An empty pattern never advances the fill loop, so at least
     * one byte is required.
     */
    public static final void FillByteDataWithPattern(
            final ByteBuffer byteBuffer,
            final byte[] pattern,
            final long LBCount,
            final int bytesPerLB) {
        if (byteBuffer == null) {
            throw new IllegalArgumentException("byteBuffer");
        }

        byte[] patternSector = new byte[bytesPerLB];
        final int patternBytesLength = pattern.length;
        int copiedBytesLength = 0;
        int firstSectorIndex = 0;
        while (firstSectorIndex < bytesPerLB) {
            copiedBytesLength = patternBytesLength;
            // Shortens the final copy when the pattern length does not divide the sector size, so
            // arraycopy never writes past the end of the sector array.
            if ((firstSectorIndex + copiedBytesLength) > bytesPerLB) {
                copiedBytesLength = (bytesPerLB - firstSectorIndex);
            }
            System.arraycopy(pattern, 0, patternSector, firstSectorIndex, copiedBytesLength);
            firstSectorIndex += patternBytesLength;
        }

        int sectorIndex;
        for (sectorIndex = 0; sectorIndex < LBCount; sectorIndex++) {
            // Setting the position for each sector makes the layout independent of where the
            // buffer was positioned before the call.
            byteBuffer.position(sectorIndex * bytesPerLB);
            byteBuffer.put(patternSector, 0, bytesPerLB);
        }
    }

    /**
     * Same as the byte[] overload, except that the pattern is a hex string decoded by
     * CreatePatternByteArray. For example, "55AA" with 512-byte sectors fills each sector with 256
     * copies of 0x55 0xAA.
     */
    public static final void FillByteDataWithPattern(
            final ByteBuffer byteBuffer,
            final String pattern,
            final long LBCount,
            final int bytesPerLB) {
        if (byteBuffer == null) {
            throw new IllegalArgumentException("byteBuffer");
        }
        final byte[] patternBytes = Helper.CreatePatternByteArray(pattern);

        byte[] patternSector = new byte[bytesPerLB];
        final int patternBytesLength = patternBytes.length;
        int firstSectorIndex = 0;
        int copiedBytesLength = 0;
        // A string that decodes to zero bytes would never advance this loop, so the pattern must
        // not be empty.
        while (firstSectorIndex < bytesPerLB) {
            copiedBytesLength = patternBytesLength;
            if (firstSectorIndex + copiedBytesLength > bytesPerLB) {
                copiedBytesLength = bytesPerLB - firstSectorIndex;
            }
            System.arraycopy(patternBytes, 0, patternSector, firstSectorIndex, copiedBytesLength);
            firstSectorIndex += patternBytesLength;
        }

        int sectorIndex;
        for (sectorIndex = 0; sectorIndex < LBCount; sectorIndex++) {
            byteBuffer.position(sectorIndex * bytesPerLB);
            byteBuffer.put(patternSector, 0, bytesPerLB);
        }
    }

    /**
     * Array version that needs no second buffer: the decoded pattern fills the first sector of
     * byteData, and that sector is then copied forward until LBCount sectors are filled. byteData
     * must hold at least LBCount * bytesPerLB bytes.
     */
    public static final void FillByteDataWithPattern(
            final byte[] byteData,
            final String pattern,
            final long LBCount,
            final int bytesPerLB) {

		if (byteData == null)
		{
			throw new IllegalArgumentException("byteData");
		}
        final byte[] patternBytes = Helper.CreatePatternByteArray(pattern);
        final int patternBytesLength = patternBytes.length;
        int firstSectorIndex = 0;
        int copiedBytesLength = 0;
        while (firstSectorIndex < bytesPerLB) {
            copiedBytesLength = patternBytesLength;
            if (firstSectorIndex + copiedBytesLength > bytesPerLB) {
                copiedBytesLength = bytesPerLB - firstSectorIndex;
            }
            System.arraycopy(patternBytes, 0, byteData, firstSectorIndex, copiedBytesLength);
            firstSectorIndex += patternBytesLength;
        }

        int sectorIndex;
        // Computed as a long, because LBCount is a long, so the product cannot overflow before the
        // comparison. For example, 4 sectors of 512 bytes give 2048, and the loop copies to
        // offsets 512, 1024 and 1536.
        long byteCount = LBCount * bytesPerLB;
        for (sectorIndex = bytesPerLB; sectorIndex < byteCount; sectorIndex += bytesPerLB) {
            // The source is always the first sector, which is already complete, so each copy is a
            // whole sector. With LBCount 0 or 1 the first sector is still filled.
            System.arraycopy(byteData, 0, byteData, sectorIndex, bytesPerLB);
        }
    }

    /**
     * Writes each sector's decimal LBA, counting up from LBA, into the first bytes of that sector
     * and leaves the rest of the sector as it was. For example, LBA 1000 writes '1','0','0','0' at
     * offset 0 and '1','0','0','1' at offset bytesPerLB. The deprecated String.getBytes(int, int,
     * byte[], int) keeps the low byte of each char, which is enough for ASCII digits.
     */
    private static void FillByteDataWithLBANumber(
            final byte[] byteData,
            final long LBA,
            final long LBCount,
            final int bytesPerLB) {
        int sectorOffset = 0;
        for (int i = 0; i < LBCount; i++) {
            sectorOffset = i * bytesPerLB;

            String stringLBA = Long.toString(LBA + i);
            stringLBA.getBytes(0, stringLBA.length(), byteData, sectorOffset);
        }
    }

    /**
     * ByteBuffer form of the same layout. Absolute put(index, byte) is used, so the buffer
     * position does not move.
     */
    private static void FillByteDataWithLBANumber(
            final ByteBuffer byteBuffer,
            final long LBA,
            final long LBCount,
            final int bytesPerLB) {
        int sectorOffset = 0;
        for (int i = 0; i < LBCount; i++) {
            sectorOffset = i * bytesPerLB;
            String stringLBA = Long.toString(LBA + i);

            for (int j = 0; j < stringLBA.length(); j++) {
                byte byteChar = (byte) stringLBA.charAt(j);
                byteBuffer.put(sectorOffset + j, byteChar);
            }
        }
    }

    /**
     * Picks the fill routine by fillType, and by whether copyBuffer reports IsStaticByteBuffer
     * (ByteBuffer accessor) or not (ByteData array). The LBA fill numbers sectors from
     * block.LBA(), while the pattern fill ignores the LBA. Any other FillType throws
     * UnsupportedOperationException.
     */
    public final static void FillCopyBufferWithPattern(
            final CopyBuffer copyBuffer,
            final BlockOfSectors block,
            final int sectorSize,
            final FillType fillType,
            final String pattern
    ) {
        if (block == null) {
            throw new IllegalArgumentException("block");
        }
        if (copyBuffer == null) {
            throw new IllegalArgumentException("copyBuffer");
        }
        if (fillType == null) {
            throw new IllegalArgumentException("fillType");
        }
        if (fillType.equals(FillType.Pattern)) {
            if (copyBuffer.IsStaticByteBuffer()) {
                Helper.FillByteDataWithPattern(copyBuffer.ByteBuffer(), pattern, block.LBCount(), sectorSize);
            } else {
                Helper.FillByteDataWithPattern(copyBuffer.ByteData(), pattern, block.LBCount(), sectorSize);
            }
        } else if (fillType.equals(FillType.LBANumber)) {
            if (copyBuffer.IsStaticByteBuffer()) {
                Helper.FillByteDataWithLBANumber(copyBuffer.ByteBuffer(), block.LBA(), block.LBCount(), sectorSize);
            } else {
                Helper.FillByteDataWithLBANumber(copyBuffer.ByteData(), block.LBA(), block.LBCount(), sectorSize);
            }
        } else {
            throw new UnsupportedOperationException("FillType: " + fillType.name());
        }
    }

    /**
     * Fills one standard-size sector with the decimal LBA at offset 0 and the signature straight
     * after it. For example, LBA 42 with signature "XY" puts '4','2','X','Y' at offsets 0 to 3 and
     * leaves every other byte untouched. Each signature char is narrowed to its low byte.
     */
    public static void FillByteDataWithLBANumberAndSignature(ByteBuffer byteBuffer, long LBA, String signature) {
        if (signature == null || signature.length() == 0) {
            throw new IllegalArgumentException("signature");
        }

        Helper.FillByteDataWithLBANumber(byteBuffer, LBA, 1, CommonConstants.STANDARD_SECTOR_SIZE);
        // Offset of the first byte after the LBA digits, matching what FillByteDataWithLBANumber
        // has just written.
        int nextByte = Long.toString(LBA).length();
        for (int i = 0; i < signature.length(); i++) {
            byteBuffer.put(i + nextByte, (byte) signature.charAt(i));
        }
    }

    private static final String BASH_COMMAND = "/bin/bash";
    private static final String BASH_COMMAND_OPTION = "-c";
    /**
     * Code of the character '0'; a digit d is stored as 48 + d.
     */
    private static final byte ASCII_NUMBER_OFFSET = 48;

    /**
     * Private constructor, since the class has only static members.
     */
    private Helper() {
    }

    /**
     * Lets System.loadLibrary find libraries in libraryPath at run time. The class loader keeps
     * its own copy of the user path list and does not re-read java.library.path, so the directory
     * is appended to the private usr_paths array by reflection, and the property is extended as
     * well. A path already in the list returns early. Reflection failures are rethrown as
     * IOException, and a null or empty path throws IllegalArgumentException.
     */
    public static void AddLibraryDirectory(String libraryPath) throws IOException {
        if (libraryPath != null && !libraryPath.isEmpty()) {
            try {
                Field field = ClassLoader.class.getDeclaredField(USR_PATHS_FIELD_NAME);
                field.setAccessible(true);
                // The field is static, so null is passed as the target instance.
                String[] paths = (String[]) field.get(null);
                for (int i = 0; i < paths.length; i++) {
                    if (libraryPath.equals(paths[i])) {
                        return;
                    }
                }
                // A new array one element longer is built, because Java arrays cannot grow, and
                // then set back through the field.
                String[] tmp = new String[paths.length + 1];
                System.arraycopy(paths, 0, tmp, 0, paths.length);
                tmp[paths.length] = libraryPath;
                field.set(null, tmp);
                System.setProperty(JAVA_LIBRARY_PATH, System.getProperty(JAVA_LIBRARY_PATH) + File.pathSeparator + libraryPath);
            } catch (IllegalAccessException e) {
                throw new IOException("Failed to get permissions to set library path");
            } catch (NoSuchFieldException e) {
                throw new IOException("Failed to get field handle to set library path");
            }
        } else {
            throw new IllegalArgumentException("libraryPath");
        }
    }

    /**
     * Runs command through bash -c, so pipes, globs and redirections in it are handled by the
     * shell. Standard error is discarded, and standard output is returned with each line ending in
     * CommonConstants.NEW_LINE. Returns "" if the process cannot start; an interrupt while waiting
     * is logged, and the output already read is still returned.
     */
    public static String RunShellCommand(String command) {
        if (command == null || command.length() == 0) {
            throw new IllegalArgumentException("command");
        }
        String result = "";
        Process p;
        try {
            p = new ProcessBuilder(BASH_COMMAND, BASH_COMMAND_OPTION, command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // Output is read to the end of the stream before waitFor, so a child that fills the
            // pipe buffer is not left blocked while this thread waits for it to exit.
            result = GetShellResult(p);
            try {
                p.waitFor();
            } catch (InterruptedException ex) {
                AtolaLogger.WriteError("Helper.RunShellCommand: " + command + " - " + ex.toString());
            }
        } catch (IOException ex) {
            AtolaLogger.WriteCritical("Running of " + command + " was unsuccessful: " + ex.toString());
        }
        return result;
    }

    /**
     * Runs through RunScript with /bin/sh as the runner, so the command is split on whitespace
     * rather than parsed by a shell.
     */
    public static String RunShScript(String command) {
        return Helper.RunScript("/bin/sh", command);
    }

    /**
     * Same as RunShScript but with /usr/bin/python as the first argument.
     */
    public static String RunPythonScript(String command) {
        return Helper.RunScript("/usr/bin/python", command);
    }

    /**
     * Reads the process's standard output to the end of the stream and adds
     * CommonConstants.NEW_LINE after every line, blank ones included. The readers are closed here,
     * so the stream cannot be read again.
     */
    private static final String GetShellResult(Process p) throws IOException {
        InputStreamReader reader = new InputStreamReader(p.getInputStream());
        BufferedReader buf_reader = new BufferedReader(reader);

        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = buf_reader.readLine()) != null) {
            if (line.equals("")) {
                sb.append(CommonConstants.NEW_LINE);
            } else {
                sb.append(line).append(CommonConstants.NEW_LINE);
            }
        }
        String result = sb.toString();
        buf_reader.close();
        reader.close();
        return result;
    }

    /**
     * Builds the argument list by splitting runner + " " + command on runs of whitespace. Quoted
     * arguments that contain spaces are therefore split apart, and shell syntax is passed through
     * as literal arguments; for example, /bin/sh with "run.sh -v" gives [/bin/sh, run.sh, -v].
     * Error handling and the returned text match RunShellCommand.
     */
    private static final String RunScript(String runner, String command) {
        if (command == null || command.length() == 0) {
            throw new IllegalArgumentException("command");
        }
        String result = "";
        Process p;
        try {
            p = new ProcessBuilder((runner + " " + command).split("\\s+")).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            result = GetShellResult(p);
            try {
                p.waitFor();
            } catch (InterruptedException ex) {
                AtolaLogger.WriteError("Helper.RunScript: " + command + " - " + ex.toString());
            }
        } catch (IOException ex) {
            AtolaLogger.WriteCritical(String.format("Running of %s was unsuccessful: %s", command, ex.toString()));
        }
        return result;
    }

    /**
     * Deletes everything inside directoryName but keeps the directory itself. It works depth
     * first, so each subdirectory is emptied before its own delete. For a missing path or a plain
     * file, listFiles returns null and the method returns. The result of each delete is not
     * checked.
     */
    public static void EmptyDirectory(String directoryName) {
        File directory = new File(directoryName);
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                Helper.EmptyDirectory(file.getAbsolutePath());
            }
            file.delete();
        }
    }

    /**
     * Sleeps without throwing; an InterruptedException is logged and the method returns early.
     */
    public static void ThreadSleep(long ms) {
        Helper.ThreadSleep(ms, 0);
    }

    public static void ThreadSleep(long ms, int nanoSecs) {
        try {
            // Thread.sleep rejects a negative ms, or nanoSecs outside 0 to 999999, with
            // IllegalArgumentException, which is not caught here.
            Thread.sleep(ms, nanoSecs);
        } catch (InterruptedException ex) {
            AtolaLogger.WriteError(ex);
        }
    }

    /**
     * Joins two lowercase hex digits per byte with no separator, e.g. {0x0A, 0xFF} gives "0aff";
     * an empty array gives an empty string.
     */
    public static String ConvertBytesToHexString(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes");
        }

        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            int unsignedByte = ToUByte(bytes[i]);
            if (unsignedByte < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(unsignedByte));
        }
        return sb.toString();
    }

    /**
     * Returns the decimal digits of value as ASCII bytes, e.g. 307 gives {'3','0','7'} = {51, 48,
     * 55}, with the array sized by CalculateNumberCount.
     */
    public static byte[] ConvertLongToStringBytes(long value) {
        byte[] result = new byte[CalculateNumberCount(value)];
        Helper.ConvertLongToStringBytes(value, result);
        return result;
    }

    /**
     * Fills result from the last digit backwards: each step stores value % 10 as a digit and
     * divides by 10, so result needs at least CalculateNumberCount(value) bytes. For 307, index 2
     * gets '7', index 1 gets '0' and index 0 gets '3'.
     */
    public static void ConvertLongToStringBytes(long value, byte[] result){
        if(result == null){
            throw new IllegalArgumentException("result");
        }

        long lValue = value;
        byte b=0;
        int bytesCount = CalculateNumberCount(value);
        for(int i = bytesCount-1; i >= 0; i--){
            b = (byte)(ASCII_NUMBER_OFFSET + (lValue%10));
            lValue = lValue/10;
            result[i] = b;
        }
    }

    /**
     * Counts decimal digits. The range checks answer directly up to 12 digits, and larger values
     * go through the loop, which divides by 10 until zero; for example, 10^13 loops 14 times. Zero
     * counts as one digit.
     */
    public static int CalculateNumberCount(long value){
            int result = 0;
            long lValue = value;
            if(lValue >= 0 && lValue < 10){
                return 1;
            }

            if(lValue > 9 && lValue < 100){
                return 2;
            }

            if(lValue > 99 && lValue < 1000){
                return 3;
            }

            if(lValue > 999 && lValue < 10000){
                return 4;
            }

            if(lValue > 9999 && lValue < 100000){
                return 5;
            }

            if(lValue > 99999 && lValue < 1000000){
                return 6;
            }

            if(lValue > 999999 && lValue < 10000000){
                return 7;
            }

            if(lValue > 9999999 && lValue < 100000000){
                return 8;
            }

            if(lValue > 99999999 && lValue < 1000000000){
                return 9;
            }

            if(lValue > 999999999 && lValue < 10000000000l){
                return 10;
            }

            if(lValue > 9999999999l && lValue < 100000000000l){
                return 11;
            }

            if(lValue > 99999999999l && lValue < 1000000000000l){
                return 12;
            }

            while(lValue > 0){
                lValue = lValue/10;
                result++;
            }

        return result;
    }

    /**
     * Swaps each pair of adjacent bytes in place, reversing the byte order of every 16-bit word,
     * e.g. {1,2,3,4,5} becomes {2,1,4,3,5}. An odd trailing byte stays where it is.
     */
    public static void SwapWordBytes(final byte[] buffer) {
        for (int i = 0; i < buffer.length; i += 2) {
            if (i + 1 < buffer.length) {
                // The XOR swap needs no temporary; it works because i and i + 1 are always
                // different indexes.
                buffer[i] = (byte) (buffer[i] ^ buffer[i + 1]);
                buffer[i + 1] = (byte) (buffer[i + 1] ^ buffer[i]);
                buffer[i] = (byte) (buffer[i] ^ buffer[i + 1]);
            }
        }
    }

    /**
     * Logs every element by passing the list's full size as the limit.
     */
    public static void DumpToConsole(String prefix, ByteArrayList byteList) {
        Helper.DumpToConsole(prefix, byteList, byteList.Size());
    }

    /**
     * Logs prefix followed by up to size elements, each with a trailing space, then a second line
     * with the list's full size. A size larger than the list is capped by the loop condition.
     */
    public static void DumpToConsole(String prefix, ByteArrayList byteList, int size) {
        if (byteList == null) {
            throw new IllegalArgumentException("byteList");
        }
        StringBuilder s = new StringBuilder(prefix);
        for (int i = 0; i < size && i < byteList.Size(); i++) {
            s.append(byteList.Get(i)).append(" ");
        }
        AtolaLogger.WriteToConsole(s.toString());
        AtolaLogger.WriteToConsole("size = " + Integer.toString(byteList.Size()));
    }

    public static void DumpToConsole(String prefix, byte[] byteList) {
        Helper.DumpToConsole(prefix, byteList, byteList.length);
    }

    /**
     * Same output for a byte array; elements print as signed decimals, so 0xFF appears as -1.
     */
    public static void DumpToConsole(String prefix, byte[] byteList, int size) {
        if (byteList == null) {
            throw new IllegalArgumentException("byteList");
        }
        StringBuilder s = new StringBuilder(prefix);
        for (int i = 0; i < size && i < byteList.length; i++) {
            s.append(byteList[i]).append(" ");
        }
        AtolaLogger.WriteToConsole(s.toString());
        AtolaLogger.WriteToConsole("size = " + Integer.toString(byteList.length));
    }

    /**
     * The name is appended to CommonConstants.TEMP_FOLDER exactly as given. A missing file is
     * logged as an error and gives false.
     */
    public static final boolean CheckIfVersionFileExists(String versionFile) {
        final String versionFileName = CommonConstants.TEMP_FOLDER + versionFile;
        boolean result = true;
        if (!(new File(versionFileName).exists())) {
            AtolaLogger.WriteError("Version file does not exist - " + versionFileName);
            result = false;
        }
        return result;
    }

    /**
     * Replaces the contents of CommonConstants.TEMP_FOLDER with the entries of the zip archive
     * held in fileBytes. The folder is emptied first and each entry is then written under it. An
     * entry that resolves outside the folder stops the method with IOException, and entries
     * written before it stay on disk.
     */
    public static final void UnzipAndCopyFirmware(byte[] fileBytes) throws IOException {
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(fileBytes);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        try {
            final String outputDirectory = CommonConstants.TEMP_FOLDER;
            Helper.EmptyDirectory(outputDirectory);
            // The trailing separator makes the prefix test below match only paths inside the
            // folder, not a sibling folder whose name starts with the same text.
            final String canonicalOutputDirectory = new File(outputDirectory).getCanonicalPath() + File.separator;
            ZipEntry ze = null;
            while ((ze = zipInputStream.getNextEntry()) != null) {
                final String outputFileName = outputDirectory + "/" + ze.getName();
                // Canonical paths resolve '..' and symbolic links, so an entry such as '../x' is
                // rejected here before any file for it is created.
                if (!new File(outputFileName).getCanonicalPath().startsWith(canonicalOutputDirectory)) {
                    throw new IOException("Entry is outside of " + outputDirectory + ": " + ze.getName());
                }
                if (ze.isDirectory()) {
                    File directory = new File(outputFileName);
                    // Creates only one directory level; a parent must appear as an earlier entry
                    // or already exist.
                    directory.mkdir();
                    continue;
                }
                final FileOutputStream fileOutputStream = new FileOutputStream(outputFileName);
                try {
                    int readed = 0;
                    final byte[] buffer = new byte[8192];
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies only the one entry.
                    while ((readed = zipInputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, readed);
                    }
                } finally {
                    fileOutputStream.close();
                    // closeEntry moves the stream to the end of this entry, ready for the next
                    // getNextEntry call.
                    zipInputStream.closeEntry();
                }
            }
        } finally {
            zipInputStream.close();
            inputStream.close();
        }
    }

    /**
     * Reads the whole archive into memory, then scans its entries for a name equal to targetFile,
     * including any folder path inside the archive. The matching entry is returned as text decoded
     * with the platform default charset, or null if nothing matches. If several entries share the
     * name, the last one wins.
     */
    public static String GetFileTextFromZipArchive(final File zipFile, final String targetFile) throws IOException {
        if (targetFile == null || targetFile.length() == 0) {
            throw new IllegalArgumentException("targetFile");
        }
        if (zipFile == null) {
            throw new IllegalArgumentException("zipFile");
        }
        if (!zipFile.exists()) {
            throw new IllegalArgumentException("!zipFile.exists()");
        }
        String result = null;
        FileInputStream fileStream = null;
        byte[] fileBytes = new byte[(int) zipFile.length()];
        try {
            fileStream = new FileInputStream(zipFile);
            fileStream.read(fileBytes);
        } finally {
            if (fileStream != null) {
                fileStream.close();
            }
        }
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(fileBytes);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        try {
            ZipEntry ze = null;
            while ((ze = zipInputStream.getNextEntry()) != null) {
                if (ze.getName().equals(targetFile)) {
                    try {
                        // readAllBytes stops at the end of the current entry, not at the end of
                        // the archive.
                        byte[] targetFileBytes = zipInputStream.readAllBytes();
                        result = new String(targetFileBytes);
                    } finally {
                        zipInputStream.closeEntry();
                    }
                }
            }
        } finally {
            zipInputStream.close();
            inputStream.close();
        }
        return result;
    }

    /**
     * Writes each line followed by CommonConstants.WINDOWS_NEW_LINE and replaces any existing
     * content. A missing file is created first, and IOException is thrown if that fails. An empty
     * array leaves an empty file.
     */
    public static void SaveLinesToFile(String[] lines, File file) throws IOException {
        if (lines == null) {
            throw new IllegalArgumentException("lines");
        }
        if (file == null) {
            throw new IllegalArgumentException("file");
        }
        if (!file.exists()) {
            boolean result = file.createNewFile();
            if (!result) {
                throw new IOException("File '" + file.getAbsolutePath() + "' cannot be created");
            }
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            for (String line : lines) {
                writer.write(line + CommonConstants.WINDOWS_NEW_LINE);
            }
        } finally {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
    }

    /**
     * Returns the file's lines without their terminators, decoded with the platform default
     * charset. The readers are closed in the finally block even if a read fails.
     */
    public static String[] LoadLinesFromFile(File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("file");
        }
        if (!file.exists()) {
            throw new IOException("File '" + file.getAbsolutePath() + "' does not exist");
        }
        final FileInputStream stream = new FileInputStream(file);
        final InputStreamReader streamReader = new InputStreamReader(stream);
        final BufferedReader reader = new BufferedReader(streamReader);
        final ArrayList<String> result = new ArrayList<String>();
        try {
            String line;
            for (line = reader.readLine(); line != null; line = reader.readLine()) {
                result.add(line);
            }
        } finally {
            reader.close();
            streamReader.close();
            stream.close();
        }
        return ConvertToArray(result, String.class);
    }


    /* Example
     ls -l /dev/disk/by-uuid/beef87be-6427-4613-aa25-089937d389a0
     lrwxrwxrwx 1 root root 10 Aug 25 17:04 /dev/disk/by-uuid/beef87be-6427-4613-aa25-089937d389a0 -> ../../sdb3
     */
    private static final String DISK_UUID_PREFIX = "/dev/disk/by-uuid/";
    /**
     * Lists mount-table lines whose device is given by UUID; the first field of each line is the
     * device path.
     */
    private static final String DISK_UUID_SEARCH_COMMAND = "cat /proc/mounts | grep " + DISK_UUID_PREFIX;
    /**
     * Directory with one entry per mounted ext4 device; its listing is the second way of finding
     * the boot device.
     */
    private static final String PROC_FS_EXT4_FOLDER = "/proc/fs/ext4";
    private static final String PROC_FS_EXT4_SEARCH_COMMAND = "ls " + PROC_FS_EXT4_FOLDER;
    /**
     * Format for ls -l on a by-uuid link; the output ends with the link target, such as
     * '../../sdb3'.
     */
    private static final String BOOT_DEVICE_SEARCH_COMMAND = "ls -l " + DISK_UUID_PREFIX + "%s";
    /**
     * Lists /dev names ending in sd, any one character and a digit from 1 to 9, such as sda1.
     */
    private static final String ADDITIONAL_DEVICE_SEARCH_COMMAND = "ls /dev | grep -Z sd.[1-9]$";
    private static final String DEVICE_PREFIX = "/dev/";
    private static final String SCSI_DEVICE_PREFIX = "/dev/sd";
    /**
     * Lists the host numbers of USB storage adapters; each one becomes the first field of the SCSI
     * address in the next command.
     */
    private static final String PROC_USB_SEARCH_COMMAND = "ls /proc/scsi/usb-storage";
    /**
     * For one host number, lists the block device name of the device at address host:0:0:0, such
     * as 'sdc'.
     */
    private static final String SCSI_DEVICE_NAME_SEARCH_COMMAND = "ls /sys/class/scsi_device/%s:0:0:0/device/block";

    /**
     * Takes the UUID of the first device mounted by UUID and resolves its symbolic link. Returns
     * the ls -l text, in which the last '/' comes just before the device name, or "" when either
     * command prints nothing.
     */
    private static String FindBootDeviceWhenLoadingGrub() {
        final String diskUuidSearchResult = Helper.RunShellCommand(DISK_UUID_SEARCH_COMMAND);
        if (diskUuidSearchResult.isEmpty()) {
            return "";
        }
        // For example, a mount line '/dev/disk/by-uuid/1234-abcd / ext4 rw 0 0' leaves '1234-abcd'
        // once the prefix is removed and the line is cut at the first space.
        final String uuid = diskUuidSearchResult.replace(DISK_UUID_PREFIX, "").split(" ")[0];
        final String bootDeviceSearchResult = Helper.RunShellCommand(String.format(BOOT_DEVICE_SEARCH_COMMAND, uuid));
        if (bootDeviceSearchResult.isEmpty()) {
            return "";
        }
        return bootDeviceSearchResult;
    }

    /**
     * Fallback that returns the names listed under /proc/fs/ext4, such as 'sdb3', with no path, or
     * "" when that directory is missing.
     */
    private static String FindBootDeviceWhenLoadingLilo() {
        final File file = new File(PROC_FS_EXT4_FOLDER);
        if ((!file.exists()) || (!file.isDirectory())) {
            return "";
        }
        String result = Helper.RunShellCommand(PROC_FS_EXT4_SEARCH_COMMAND);
        return result;
    }

    // Returns the device name without the partition number, for example, 'sdc'
    public static String FindBootDevice() {
        // Answers from the cache once a non-empty name has been found.
        if (!__BootDevice.isEmpty()) {
            return __BootDevice;
        }

        String bootDeviceSearchResult = Helper.FindBootDeviceWhenLoadingGrub();
        // In the grub-path result the device name starts after the last '/'. The fallback lists
        // bare names, so index is reset to -1 and the scan starts at the first character.
        int index = bootDeviceSearchResult.lastIndexOf("/");
        if (index < 0 || bootDeviceSearchResult == null || bootDeviceSearchResult.isEmpty()) {
            bootDeviceSearchResult = Helper.FindBootDeviceWhenLoadingLilo();
            index = -1;
        }
        if (bootDeviceSearchResult == null || bootDeviceSearchResult.isEmpty()) {
            AtolaLogger.WriteCritical("Boot device is not found by 2 methods");
            return "";
        }
        String result = "";
        // Copies characters until the first digit, which drops the partition number. For
        // '../../sdb3' the scan starts after the last '/' and yields 'sdb'. From the fallback
        // listing only the first name is used.
        for (int i = index + 1; i < bootDeviceSearchResult.length(); i++) {
            final char c = bootDeviceSearchResult.charAt(i);
            if ('0' <= c && c <= '9') {
                break;
            }
            result += c;
        }
        AtolaLogger.Write("Boot device: " + result);
        // The name is cached only after a successful lookup; the not-found path returns earlier,
        // so the next call tries again.
        __BootDevice = result;
        return result;
    }

    // For example: ls /dev | grep -Z sd.[1-9]$
    // sda1
    // sdf1
    public static String[] FindAdditionalUsbPartitions() {
        // Gathers full /dev paths of devices that are not the boot device, trying the partition
        // listing first.
        final ArrayList<String> result = new ArrayList<String>();

        final String bootDevice = FindBootDevice();
        final String allUsbPartitions = Helper.RunShellCommand(ADDITIONAL_DEVICE_SEARCH_COMMAND);
        final String[] partitions = allUsbPartitions.split(CommonConstants.NEW_LINE);
        for (String partition : partitions) {
            partition = partition.trim();
            // Skips any partition whose name contains the boot device name. With boot device
            // 'sdb', 'sdb1' is skipped and 'sda1' is kept. If FindBootDevice returned "", every
            // name contains it and all are skipped.
            if (partition.isEmpty() || partition.contains(bootDevice)) {
                continue;
            }
            result.add(DEVICE_PREFIX + partition);
        }

        // Whole USB block devices are looked up only when no partition passed the filter, so the
        // result then holds names such as /dev/sdc.
        if(result.isEmpty()){
            // Fall back to the block devices of USB mass storage
            final String allUsbIds = Helper.RunShellCommand(PROC_USB_SEARCH_COMMAND);
            final String[] usbIds = allUsbIds.split(CommonConstants.NEW_LINE);
            for (String usbId : usbIds) {
                // One shell call per USB host number, with the same boot-device filter applied to
                // each result.
                String usbDeviceName = Helper.RunShellCommand(String.format(SCSI_DEVICE_NAME_SEARCH_COMMAND, usbId));
                usbDeviceName = usbDeviceName.trim();
                if (usbDeviceName.isEmpty() || usbDeviceName.contains(bootDevice)) {
                    continue;
                }
                result.add(DEVICE_PREFIX + usbDeviceName);
            }
        }

        return ConvertToArray(result, String.class);
    }

    /**
     * First entry of FindAdditionalUsbPartitions, or null when none was found.
     */
    public static String FindAdditionalUsbPartition() {
        final String[] result = FindAdditionalUsbPartitions();
        return result.length > 0 ? result[0] : null;
    }

    public static String GetCurrentDateTimeAsString() {
        final Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the + 1. The time fields are joined with underscores
        // rather than colons, and all fields except the year are zero-padded to two digits on a
        // 24-hour clock.
        final String result = String.format("%d-%02d-%02d %02d_%02d_%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
        return result;
    }

    public static String GetCurrentTimeAsString() {
        final Calendar calendar = Calendar.getInstance();
        // Local time of day, each field zero-padded to two digits on a 24-hour clock.
        final String result = String.format("%02d:%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
        return result;
    }

    /**
     * Returns a new array in reverse order and leaves the input unchanged; typeHelper sets the
     * component type of the result.
     */
    public static <T> T[] ReverseArray(T[] objects, Class<T> typeHelper) {
        if (objects == null) {
            throw new IllegalArgumentException("objects");
        }

        T[] result = (T[]) Array.newInstance(typeHelper, objects.length);
        for (int i = 0; i < objects.length; i++) {
            T obj = objects[objects.length - i - 1];
            result[i] = obj;
        }
        return result;
    }

    /**
     * Tries "directory/prefix - N suffix" for N = 1, 2 and so on, and returns the first path that
     * does not exist. For example, prefix "log" and suffix ".txt" give "dir/log - 1.txt", or
     * "dir/log - 2.txt" if the first exists. The file itself is not created here.
     */
    public static String DetermineIncrementalFileName(
            final String directory,
            final String fileNamePrefix,
            final String fileNameSuffix) {
        if (fileNameSuffix == null) {
            throw new IllegalArgumentException("fileNameSuffix");
        }
        if (fileNamePrefix == null) {
            throw new IllegalArgumentException("fileNamePrefix");
        }
        if (directory == null) {
            throw new IllegalArgumentException("directory");
        }
        if (!(new File(directory).exists())) {
            throw new IllegalArgumentException("!new File(directory).exists()");
        }
        String result = "";
        String filePath;
        int increment = 1;
        boolean found = false;
        while (found == false) {
            filePath = String.format("%s/%s - %d%s", directory, fileNamePrefix, increment, fileNameSuffix);
            if (!(new File(filePath)).exists()) {
                result = filePath;
                break;
            }
            increment++;
        }
        return result;
    }

    /**
     * Cuts any line longer than maxLength to its first maxLength - 1 characters and appends
     * suffix, so "abcdefgh" with maxLength 5 and suffix "~" gives "abcd~". Lines no longer than
     * maxLength are kept, and a null element throws NullPointerException.
     */
    public static String[] ShortenLines(
            final String[] lines,
            final String suffix,
            final int maxLength) {
        if (lines == null) {
            throw new IllegalArgumentException("lines");
        }
        final String[] result = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() > maxLength) {
                result[i] = lines[i].substring(0, maxLength - 1) + suffix;
            } else {
                result[i] = lines[i];
            }
        }
        return result;
    }

    /**
     * Appends newObj by copying into a new array one element longer; the input array is unchanged.
     */
    public static <T> T[] GetArrayWithNewObject(Class<T> typeHelper, T[] objects, T newObj) {
        T[] result = (T[]) Array.newInstance(typeHelper, objects.length + 1);
        System.arraycopy(objects, 0, result, 0, objects.length);
        result[objects.length] = newObj;
        return result;
    }

    /**
     * Decodes each pair of hex digits into a char with a code from 0 to 255, e.g. "4142" gives
     * "AB". An odd final digit is padded with '0', so "414" gives "A@". Input that is not hex
     * throws NumberFormatException.
     */
    public static String ConvertHexStringToHexByteString(String password) {
        if (password == null || password.isEmpty()) {
            throw new IllegalArgumentException("password");
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < password.length(); i += 2) {
            String bs = new Character(password.charAt(i)).toString();
            if (i + 1 < password.length()) {
                bs += new Character(password.charAt(i + 1)).toString();
            } else {
                bs += "0";
            }
            Integer b = Integer.parseInt(bs, 16);
            char c = (char) b.intValue();
            result.append(c);
        }
        return result.toString();
    }

    /**
     * Each char becomes its code in lowercase hex with no padding: "AB" gives "4142", while a
     * newline gives "a" rather than "0a".
     */
    public static String ConvertHexStringToAsciiString(final String text) {
        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException("password");
        }
        StringBuilder result = new StringBuilder();
        String c;
        Integer b;
        for (int i = 0; i < text.length(); i++) {
            b = (int) text.charAt(i);
            c = Integer.toHexString(b);
            result.append(c);
        }
        return result.toString();
    }

    public static String ReplaceInvalidFilenameCharacters(String filename, String replaceString) {
        // Replaces each character that is not an ASCII letter, digit, underscore, dot, hyphen or
        // whitespace with replaceString, so "a/b:c" with "_" gives "a_b_c". replaceAll gives '$'
        // and '\' in replaceString special meaning.
        String result = filename.replaceAll("[^A-Za-z0-9_\\.\\-\\s]", replaceString);
        return result;
    }

    /**
     * Returns the 16-byte big-endian form, unlike the little-endian converters above: the most
     * significant 64 bits come first, and DataOutputStream writes each long high byte first.
     * IOExceptions are logged, not thrown.
     */
    public static byte[] ConvertToBytes(UUID guid) {
        if (guid == null) {
            throw new IllegalArgumentException("guid");
        }
        ByteArrayOutputStream ba = new ByteArrayOutputStream(16);
        DataOutputStream da = new DataOutputStream(ba);
        try {
            try {
                da.writeLong(guid.getMostSignificantBits());
                da.writeLong(guid.getLeastSignificantBits());
            } catch (IOException ex) {
                AtolaLogger.WriteError(ex);
            }
        } finally {
            try {
                da.close();
                ba.close();
            } catch (IOException ex) {
                AtolaLogger.WriteError(ex);
            }
        }
        // toByteArray still works after close, because closing a ByteArrayOutputStream has no
        // effect.
        return ba.toByteArray();
    }

    /**
     * Creates one directory level and returns true only if it was created by this call. An
     * existing directory or a missing parent gives false.
     */
    public static boolean CreateDirectoryIfNotExists(String directory) {
        boolean res = false;
        File dir = new File(directory);
        if (!dir.exists()) {
            res = dir.mkdir();
        }
        return res;
    }

    /**
     * Adds the working directory to the library search path, then loads the library by its short
     * name through System.loadLibrary. If the search path cannot be changed, it loads the platform
     * file name directly from the working directory, e.g. "foo" as "libfoo.so" on Linux. An
     * UnsatisfiedLinkError from loadLibrary is not caught.
     */
    public static void LoadNativeLibrary(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            throw new IllegalArgumentException("fileName");
        }
        String currDir = new File(".").getAbsolutePath();
        try {
            Helper.AddLibraryDirectory(currDir);
            System.loadLibrary(fileName);
        } catch (IOException e) {
            AtolaLogger.WriteError("LoadNativeLibrary error: " + e.toString());
            System.load(new File(currDir, System.mapLibraryName(fileName)).getAbsolutePath());
        }
    }

    /**
     * Shows whole units, truncated toward zero, for speeds of at least 1 and for zero or negative
     * values, and two decimals only for speeds strictly between 0 and 1. So 12.9 gives "12" and
     * 0.456 gives "0.46", with the decimal mark taken from the default locale.
     */
    public static String FormatSpeed(double speed) {
        String speedStringValue;
        if (speed >= 1 || speed <= 0) {
            speedStringValue = String.format("%d", (int) speed);
        } else {
            speedStringValue = String.format("%.2f", speed);
        }
        return speedStringValue;
    }

    // Formats value with ' ' separating groups of thousands.
    public static String Fs(long value) {
        // Uses the single shared formatter; negative values keep their minus sign, e.g. -1000
        // gives "-1 000".
        return LBA_FORMATTER.format(value);
    }

    public static long LBA48FromBytes(byte lba0, byte lba1, byte lba2, byte lba3, byte lba4, byte lba5) {
        // Builds a 48-bit LBA from six bytes, lba0 least significant. The first two shifts fit in
        // an int and the rest are widened to long before shifting, so bytes {1,0,0,0,0,1} give 1 +
        // 2^40 = 1099511627777.
        return Helper.ToUByte(lba0) + (Helper.ToUByte(lba1) << 8) + ((long) Helper.ToUByte(lba2) << 16) + ((long) Helper.ToUByte(lba3) << 24) + ((long) Helper.ToUByte(lba4) << 32) + ((long) Helper.ToUByte(lba5) << 40);
    }

    public static long LBA28FromBytes(byte lba0, byte lba1, byte lba2, byte lba3) {
        // Four-byte form of the same sum. With all four bytes at 0xFF the result is 4294967295,
        // which needs the top byte widened to long.
        return Helper.ToUByte(lba0) + (Helper.ToUByte(lba1) << 8) + ((long) Helper.ToUByte(lba2) << 16) + ((long) Helper.ToUByte(lba3) << 24);
    }

    /**
     * Formats bytes as a hex dump: two hex digits and a delimiter per byte, and an extra run of
     * four delimiters between groups. Each line ends with four delimiters, the line's text column
     * and a newline, and an optional hex offset column starts each line. nCols and groupSize count
     * hex characters, so the defaults of 32 and 16 give 16 bytes per line in two groups of 8.
     */
    public static String BytesToHexView(byte[] bytes, boolean printOffset, int nCols, int groupSize, String delimiter) {
        if (delimiter == null) {
            throw new IllegalArgumentException("delimiter");
        }
        if (bytes == null) {
            throw new IllegalArgumentException("bytes");
        }
        if (bytes.length == 0) {
            return "";
        }
        byte b;
        String asTextBuf = "";
        int thisLineLen = 0;
        int thisLineCharsLen = 0;

        // Rounded up to even because each byte adds two characters to the count; an odd width
        // would never be matched exactly.
        if (nCols % 2 == 1) {
            nCols++;
        }
        if (groupSize % 2 == 1) {
            groupSize++;
        }

        // The capacity is only a size hint for the builder.
        StringBuilder res = new StringBuilder((bytes.length * (2 + delimiter.length())) * (nCols + 1) / nCols);

        if (printOffset) {
            // The first line's offset label is always 0000.
            res.append(String.format("0000%1$s%1$s%1$s", delimiter));
        }

        String offset = "";

        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            b = bytes[i];
            res.append(String.format("%1$s%2$s", Helper.ConvertByteToHexString(b), delimiter));
            asTextBuf += (b >= 21 && b <= 254 && b != 0x85) ? (char) b : ".";

            thisLineLen += 2 + delimiter.length();
            thisLineCharsLen += 2;

            // The line-end check comes first, so a line end also closes the last group and only
            // one separator run is written.
            if (thisLineCharsLen % nCols == 0) {
                res.append(String.format("%1$s%1$s%1$s%1$s%2$s%3$s", delimiter, asTextBuf, CommonConstants.NEW_LINE));
                if (printOffset) {
                    offset = Integer.toHexString(i / 2 + 1);
                    // Left-pads the offset to four hex digits; longer offsets are used as they
                    // are.
                    switch (offset.length()) {
                        case 0:
                            offset = "0000";
                            break;
                        case 1:
                            offset = "000" + offset;
                            break;
                        case 2:
                            offset = "00" + offset;
                            break;
                        case 3:
                            offset = "0" + offset;
                            break;
                    }
                    res.append(String.format("%1$s%2$s%2$s%2$s", offset, delimiter));
                }
                // Resets the counters so the next line's group and line checks start from zero.
                asTextBuf = "";
                thisLineLen = 0;
                thisLineCharsLen = 0;
            } else if (thisLineCharsLen % groupSize == 0) {
                res.append(String.format("%1$s%1$s%1$s%1$s", delimiter));
                thisLineLen += delimiter.length() * 4;
            }
        }

        // For a partial last line, the text column is pushed right by delimiters that stand in for
        // the missing hex cells, roughly lining it up with full lines.
        if (!asTextBuf.isEmpty()) {
            final int lineLen = nCols + (nCols / 2 + (nCols / groupSize) * 4 + 4) * delimiter.length();
            for (int i = 0; i < lineLen - thisLineLen; i += delimiter.length()) {
                asTextBuf = delimiter + asTextBuf;
            }
            res.append(asTextBuf);
        } else if (printOffset) {
            return res.substring(0, res.length() - 8);
        }

        return res.toString();
    }

    /**
     * Default view: offsets shown, 16 bytes per line in groups of 8, and a single space as the
     * delimiter.
     */
    public static String BytesToHexView(byte[] bytes) {
        return Helper.BytesToHexView(bytes, true, 32, 16, " ");
    }

    /**
     * Returns the result's text, or the name of its SCSIResult constant when the text is empty;
     * Text() must not return null.
     */
    public static String ToString(final Result result) {

        if (result == null) {
            throw new IllegalArgumentException("result");
        }
        if (result.SCSIResult() == null) {
            throw new IllegalArgumentException("result.SCSIResult()");
        }
        final SCSIResult scsiResult = result.SCSIResult();
        return result.Text().isEmpty() ? scsiResult.name() : result.Text();
    }

    /**
     * Returns the whole file with every line, the last included, ending in
     * CommonConstants.NEW_LINE whatever terminators it had, decoded with the platform default
     * charset.
     */
    public static String ReadTextFile(File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("scriptFile");
        }
        String content = "";
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                content += line + CommonConstants.NEW_LINE;
            }
        } finally {
            reader.close();
        }
        return content;
    }

    /**
     * Returns the name, not the path, of an entry in directory whose name contains fileFilter as a
     * substring. With several matches, which one is returned depends on File.list order, which is
     * not specified. Returns null if nothing matches or the directory cannot be listed.
     */
    public static String GetFirstFile(File directory, final String fileFilter) {
        if (fileFilter == null) {
            throw new IllegalArgumentException("fileFilter");
        }
        if (directory == null) {
            throw new IllegalArgumentException("directory");
        }
        String[] files = directory.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.contains(fileFilter);
            }
        });
        return files != null && files.length > 0 ? files[0] : null;
    }

    /**
     * Big-endian counterpart of ConvertToLong: bytes[0] is the most significant byte, so
     * {0,0,0,0,0,0,1,0} gives 256. Only the first eight bytes are read.
     */
    public static long ConvertToLongMsb(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes");
        }
        if (bytes.length < 8) {
            throw new IllegalArgumentException("bytes.length < 8");
        }

        long result = 0;
        result = (long) (bytes[0] & 0xff) << 56;
        result |= (long) (bytes[1] & 0xff) << 48;
        result |= (long) (bytes[2] & 0xff) << 40;
        result |= (long) (bytes[3] & 0xff) << 32;
        result |= (long) (bytes[4] & 0xff) << 24;
        result |= (long) (bytes[5] & 0xff) << 16;
        result |= (long) (bytes[6] & 0xff) << 8;
        result |= (long) (bytes[7] & 0xff);
        return result;
    }

    /**
     * Maps a Result to an ATA status, checking aborted, then timeout, then error, so a result that
     * is both aborted and in error reports ataUserAborted; with none of them set it is ataOk. A
     * Bytes-type result carries the processed count and the data, and any other type carries the
     * elapsed milliseconds narrowed to int and the byte count as a long.
     */
    public static ATAResultWithData ConvertToATAResultWithData(final Result result) {
        if (result == null) {
            throw new IllegalArgumentException("result");
        }
        ATAResult ataResult = ATAResult.ataOk;
        if (result.Aborted()) {
            ataResult = ATAResult.ataUserAborted;
        } else if (result.Timeout()) {
            ataResult = ATAResult.ataRDYTimeout;
        } else if (result.Error()) {
            ataResult = ATAResult.ataERR;
        }
        ATAResultWithData r;
        if (result.Type() == ResultType.Bytes) {
            r = new ATAResultWithData(
                    ataResult,
                    result.BytesProcessed(),
                    result.Bytes()
            );
        } else {
            r = new ATAResultWithData(
                    ataResult,
                    (int) result.ElapsedTimeInMs(),
                    result.ByteCount().longValue()
            );
        }
        return r;
    }
}
