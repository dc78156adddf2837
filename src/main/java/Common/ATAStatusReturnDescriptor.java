package Common;

/**
 * The ATA Status Return descriptor (code 09h) that descriptor-format sense data holds from byte 8.
 * The sense buffer is read when asked, since it is filled after the result is made.
 */
public class ATAStatusReturnDescriptor {

	private static final int DESCRIPTOR_OFFSET = 8;

	private final byte[] __SenseBuffer;

	public ATAStatusReturnDescriptor(byte[] senseBuffer) {
		if (senseBuffer == null) {
			throw new IllegalArgumentException("senseBuffer");
		}
		__SenseBuffer = senseBuffer;
	}

	private byte DescriptorByte(int index) {
		return __SenseBuffer[DESCRIPTOR_OFFSET + index];
	}

	public byte Error() {
		return DescriptorByte(3);
	}

	public int Count() {
		return (Helper.ToUByte(DescriptorByte(4)) << 8) | Helper.ToUByte(DescriptorByte(5));
	}

	public long LBA() {
		return Helper.LBA48FromBytes(DescriptorByte(7), DescriptorByte(9), DescriptorByte(11),
				DescriptorByte(6), DescriptorByte(8), DescriptorByte(10));
	}

	public byte Device() {
		return DescriptorByte(12);
	}

	public byte Status() {
		return DescriptorByte(13);
	}
}
