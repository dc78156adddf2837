package Common;

import java.nio.ByteBuffer;

public class Native
{
    static { Helper.LoadNativeLibrary("Common"); }
    public native static boolean CompareByteBuffers(ByteBuffer bufferA, ByteBuffer bufferB, int offsetA, int offsetB, int end);
    public native static void FillRandomly(ByteBuffer bufferA, int offsetA);
    public native static int CompressBuffer(ByteBuffer sourceBuffer, int sourceSize, ByteBuffer targetBuffer, int targetSize);
    public native static int CompressZerosInBuffer(ByteBuffer buffer, int sizeInBytes, ByteBuffer copyTo, int fillNumber);
}
