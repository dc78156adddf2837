/*
 * Enum constants StaticByteBuffer and ByteArray name the two kinds of copy buffer.
 */
package Common.Buffers;

public enum CopyBufferType {
	StaticByteBuffer,
	ByteArray
}
