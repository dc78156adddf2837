package Common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelperTest {

	@TempDir
	File folder;

	@Test
	void ConversionsToBytesAndBack() {
		byte[] intBytes = Helper.ConvertToBytes(0x12345678);
		assertEquals(0x78, intBytes[0]);
		assertEquals(0x12345678, Helper.ConvertToInt(intBytes));
		assertEquals(0x1234, Helper.ConvertToShort(Helper.ConvertToBytes((short) 0x1234)));
		assertEquals(0x0102030405060708L, Helper.ConvertToLong(Helper.ConvertToBytes(0x0102030405060708L)));
		assertEquals(1.5f, Helper.ConvertToFloat(Helper.ConvertToBytes(1.5f)));
		assertEquals(-2.25, Helper.ConvertToDouble(Helper.ConvertToBytes(-2.25)));

		UUID uuid = UUID.randomUUID();
		byte[] uuidBytes = Helper.ConvertToBytes(uuid);
		assertEquals(uuid.getMostSignificantBits(), Helper.ConvertToLongMsb(uuidBytes));
		assertEquals(uuid.getLeastSignificantBits(), Helper.ConvertToLongMsb(Arrays.copyOfRange(uuidBytes, 8, 16)));

		assertEquals(0x060504030201L, Helper.LBA48FromBytes((byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6));
		assertEquals(0xF4030201L, Helper.LBA28FromBytes((byte) 1, (byte) 2, (byte) 3, (byte) 0xF4));
		assertArrayEquals("1234567".getBytes(), Helper.ConvertLongToStringBytes(1234567));
		assertArrayEquals("123456789012345".getBytes(), Helper.ConvertLongToStringBytes(123456789012345L));

		byte[] words = { 1, 2, 3, 4, 5 };
		Helper.SwapWordBytes(words);
		assertArrayEquals(new byte[] { 2, 1, 4, 3, 5 }, words);
		assertEquals("0aff", Helper.ConvertBytesToHexString(new byte[] { 0x0A, (byte) 0xFF }));
		assertEquals("ABC", Helper.ConvertHexStringToHexByteString("414243"));
		assertEquals("AB@", Helper.ConvertHexStringToHexByteString("41424"));
	}

	@Test
	void Formatting() {
		byte[] bytes = new byte[20];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ('A' + i);
		}
		String[] lines = Helper.BytesToHexView(bytes).split(CommonConstants.NEW_LINE);
		assertEquals("0000   41 42 43 44 45 46 47 48     49 4a 4b 4c 4d 4e 4f 50     ABCDEFGHIJKLMNOP", lines[0]);
		assertTrue(lines[1].matches("0008   51 52 53 54  +QRST"));

		assertEquals("12 345 678 901", Helper.Fs(12345678901L));
		assertEquals("12", Helper.FormatSpeed(12.7));
		assertEquals(String.format("%.2f", 0.5), Helper.FormatSpeed(0.5));
		assertArrayEquals(new String[] { "abc...", "ab" }, Helper.ShortenLines(new String[] { "abcdef", "ab" }, "...", 4));
		assertEquals("a_b_c d.txt", Helper.ReplaceInvalidFilenameCharacters("a/b:c d.txt", "_"));
	}

	@Test
	void PatternFills() {
		byte[] data = new byte[1024];
		Helper.FillByteDataWithPattern(data, "A1B2", 2, 512);
		assertEquals((byte) 0xA1, data[510]);
		assertEquals((byte) 0xB2, data[1023]);

		ByteBuffer buffer = ByteBuffer.allocate(1024);
		Helper.FillByteDataWithPattern(buffer, "ABC", 2, 512);
		assertArrayEquals(new byte[] { (byte) 0xAB, (byte) 0xCA, (byte) 0xBC, (byte) 0xAB },
				Arrays.copyOfRange(buffer.array(), 0, 4));
		assertEquals((byte) 0xCA, buffer.get(511));
		assertEquals((byte) 0xAB, buffer.get(512));

		ByteBuffer sector = ByteBuffer.allocate(512);
		Helper.FillByteDataWithLBANumberAndSignature(sector, 1234, "ATOLA");
		assertEquals("1234ATOLA\0", new String(sector.array(), 0, 10));
	}

	@Test
	void ShellAndFiles() throws Exception {
		assertEquals("hello" + CommonConstants.NEW_LINE, Helper.RunShellCommand("echo hello"));
		// more output and errors than a pipe holds
		String big = "yes | head -c 200000 >&2; yes | head -c 200000";
		File script = new File(folder, "big.sh");
		Files.writeString(script.toPath(), big);
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			assertEquals(200000, Helper.RunShellCommand(big).length());
			assertEquals(200000, Helper.RunShScript(script.getPath()).length());
		});

		File file = new File(folder, "lines.txt");
		String[] lines = { "first", "second" };
		Helper.SaveLinesToFile(lines, file);
		assertArrayEquals(lines, Helper.LoadLinesFromFile(file));

		String path = folder.getPath();
		assertEquals(path + "/log - 1.txt", Helper.DetermineIncrementalFileName(path, "log", ".txt"));
		new File(path + "/log - 1.txt").createNewFile();
		assertEquals(path + "/log - 2.txt", Helper.DetermineIncrementalFileName(path, "log", ".txt"));
		assertEquals("log - 1.txt", Helper.GetFirstFile(folder, "log"));
		assertNull(Helper.GetFirstFile(folder, "missing"));

		File inner = new File(folder, "inner");
		inner.mkdir();
		new File(inner, "file").createNewFile();
		Helper.EmptyDirectory(path);
		assertEquals(0, folder.list().length);
	}

	@Test
	void ZipArchives() throws Exception {
		File zip = new File(folder, "firmware.zip");
		try (ZipOutputStream stream = new ZipOutputStream(new FileOutputStream(zip))) {
			byte[] text = "1.2.3".getBytes();
			CRC32 crc = new CRC32();
			crc.update(text);
			ZipEntry entry = new ZipEntry(CommonConstants.VERSION_FILE_NAME);
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(text.length);
			entry.setCrc(crc.getValue());
			stream.putNextEntry(entry);
			stream.write(text);
			stream.putNextEntry(new ZipEntry("Notes"));
			stream.write("deflated".getBytes());
		}
		assertEquals("1.2.3", Helper.GetFileTextFromZipArchive(zip, CommonConstants.VERSION_FILE_NAME));
		assertEquals("deflated", Helper.GetFileTextFromZipArchive(zip, "Notes"));

		new File(CommonConstants.TEMP_FOLDER).mkdirs();
		Helper.UnzipAndCopyFirmware(Files.readAllBytes(zip.toPath()));
		assertTrue(Helper.CheckIfVersionFileExists("/" + CommonConstants.VERSION_FILE_NAME));
		assertFalse(Helper.CheckIfVersionFileExists("/Missing"));

		ByteArrayOutputStream outside = new ByteArrayOutputStream();
		try (ZipOutputStream stream = new ZipOutputStream(outside)) {
			stream.putNextEntry(new ZipEntry("../Outside"));
		}
		assertThrows(IOException.class, () -> Helper.UnzipAndCopyFirmware(outside.toByteArray()));
	}
}
