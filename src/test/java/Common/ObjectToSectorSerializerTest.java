package Common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObjectToSectorSerializerTest {

	@TempDir
	File folder;

	@Test
	void SerializesToTheBootDeviceStandIn() throws Exception {
		// the boot device is stood in by an image file: "/dev/" + "../<image path>"
		File image = new File(folder, "boot.img");
		image.createNewFile();
		Field bootDevice = Helper.class.getDeclaredField("__BootDevice");
		bootDevice.setAccessible(true);
		bootDevice.set(null, ".." + image.getAbsolutePath());

		ArrayList<String> settings = new ArrayList<>(List.of("speed", "verify"));
		ObjectToSectorSerializer.Serialize(settings, 50);
		assertEquals(settings, ObjectToSectorSerializer.Deserialize(50));
		assertTrue(image.length() > 50 * 512);

		assertThrows(IllegalArgumentException.class, () -> ObjectToSectorSerializer.Serialize(settings, 63));
		assertThrows(IllegalArgumentException.class, () -> ObjectToSectorSerializer.Serialize(settings, 60, 5));
		assertThrows(IllegalArgumentException.class, () -> ObjectToSectorSerializer.Deserialize(63));
	}
}
