package Common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

public final class ObjectToSectorSerializer {
  private static final String DEVICE_FOLDER_PREFIX = "/dev/";
  
  private ObjectToSectorSerializer() { }
  
  public static final void Serialize(Serializable object, long lba,
          int sectorCount) throws FileNotFoundException, IOException {
    if (object == null) {
      throw new IllegalArgumentException("settings");
    }
    if (lba < 50 || lba == 63) {
      throw new IllegalArgumentException("lba < 50 || lba == 63: " + lba);
    }
    if (lba < 63 && lba + sectorCount >= 63) {
      throw new IllegalArgumentException(
              "lba < 63 && lba + sectorCount >= 63: " + lba);
    }
    if (sectorCount < 0) {
      throw new IllegalArgumentException("sectorCount < 0");
    }

    final String bootDevice = DEVICE_FOLDER_PREFIX
            + Helper.FindBootDevice();
    final File f = new File(bootDevice);

    final RandomAccessFile file = new RandomAccessFile(f, "rw");
    try {
      final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      final ObjectOutputStream stream = new ObjectOutputStream(byteStream);
      stream.writeObject(object);
      if (byteStream.toByteArray().length > sectorCount * CommonConstants.STANDARD_SECTOR_SIZE) {
        throw new UnsupportedOperationException("Bytes array > @sectorCount."
                + " It's necessary to implement serialization/deserialization "
                + "of more than @sectorCount bytes");
      }
      stream.flush();
      stream.close();
      file.seek(CommonConstants.STANDARD_SECTOR_SIZE * lba);
      file.write(byteStream.toByteArray());
      byteStream.close();
    } finally {
      file.getFD().sync();
      file.close();
    }
  }

  public static final void Serialize(Serializable object, long lba)
          throws FileNotFoundException, IOException {
    Serialize(object, lba, 2);
  }

  public static final Object Deserialize(long lba, int sectorCount)
          throws FileNotFoundException, IOException, ClassNotFoundException {
    if (lba < 50 || lba == 63) {
      throw new IllegalArgumentException("lba < 50 || lba == 63: " + lba);
    }
    if (sectorCount < 0) {
      throw new IllegalArgumentException("sectorCount < 0");
    }
    final String bootDevice = DEVICE_FOLDER_PREFIX
            + Helper.FindBootDevice();
    Object result = null;

    final File f = new File(bootDevice);

    final RandomAccessFile file = new RandomAccessFile(f, "r");
    final byte[] sectorBytes = new byte[sectorCount * CommonConstants.STANDARD_SECTOR_SIZE];
    try {
      file.seek(CommonConstants.STANDARD_SECTOR_SIZE * lba);
      file.read(sectorBytes);
      final ByteArrayInputStream byteStream = new ByteArrayInputStream(
              sectorBytes);
      final ObjectInputStream stream = new ObjectInputStream(byteStream);
      result = stream.readObject();
      stream.close();
      byteStream.close();
    } finally {
      file.close();
    }

    return result;
  }

  public static final Object Deserialize(long lba)
          throws FileNotFoundException, IOException, ClassNotFoundException {
    return Deserialize(lba, 2);
  }
}
