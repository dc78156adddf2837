package Common;

import java.util.concurrent.TimeUnit;

public final class CommonConstants 
{
    public static final String NEW_LINE = System.getProperty("line.separator");
    public static final String WINDOWS_NEW_LINE = "\r\n";
    public static final int NANOSECS_IN_MICROSEC = 1000;
    public static final int MICROSECS_IN_MS = 1000;
    public static final int NANOSECS_IN_MS = NANOSECS_IN_MICROSEC * MICROSECS_IN_MS;
    public static final int INTEGER_SIZE = 4;
    public static final int SHORT_SIZE = INTEGER_SIZE/2;
    public static final int LONG_SIZE = INTEGER_SIZE*2;
    public static final String WORKING_FOLDER = "/dev/shm/Atola";
    public static final String TEMP_FOLDER = WORKING_FOLDER + "/Temp";
    public static final String VERSION_FILE_NAME = "Version";
    public final static int MAX_DS_ETHERNET_DATA_BUFFER_SIZE = 2 * 1024 * 1024;
    public static final String MOUNT_COMMAND = "/bin/mount %s %s";
    public static final String UNMOUNT_COMMAND = "/bin/umount %s";
    public final static int STANDARD_SECTOR_SIZE = 512;
    public static final int DEFAULT_TIMEOUT = 20000;
    public final static int TIMEOUT_SELF_TEST = (int) (TimeUnit.HOURS.toMillis(24) / 2);
    public final static int AVERAGE_DISK_WRITE_SPEED = 80 * 1000 * 1000; // 80 MB/s
}
