/*
 * libCommon: the native methods of Common.Native, on direct ByteBuffers.
 * Offsets and ends count 8-byte words.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>
#include <sys/random.h>
#include <zlib.h>

JNIEXPORT jboolean JNICALL Java_Common_Native_CompareByteBuffers(JNIEnv *env, jclass cls,
		jobject bufferA, jobject bufferB, jint offsetA, jint offsetB, jint end)
{
	const uint64_t *a = (*env)->GetDirectBufferAddress(env, bufferA);
	const uint64_t *b = (*env)->GetDirectBufferAddress(env, bufferB);

	if (end <= offsetA)
		return JNI_TRUE;
	return memcmp(a + offsetA, b + offsetB, (size_t)(end - offsetA) * 8) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_Common_Native_FillRandomly(JNIEnv *env, jclass cls, jobject bufferA, jint offsetA)
{
	uint8_t *bytes = (*env)->GetDirectBufferAddress(env, bufferA);
	size_t size = (size_t)(*env)->GetDirectBufferCapacity(env, bufferA);
	size_t filled = (size_t)offsetA * 8;

	while (filled < size) {
		ssize_t count = getrandom(bytes + filled, size - filled, 0);
		if (count < 0)
			return;
		filled += (size_t)count;
	}
}

JNIEXPORT jint JNICALL Java_Common_Native_CompressBuffer(JNIEnv *env, jclass cls,
		jobject sourceBuffer, jint sourceSize, jobject targetBuffer, jint targetSize)
{
	uLongf compressedSize = (uLongf)targetSize;
	int status = compress2((*env)->GetDirectBufferAddress(env, targetBuffer), &compressedSize,
			(*env)->GetDirectBufferAddress(env, sourceBuffer), (uLong)sourceSize, Z_DEFAULT_COMPRESSION);

	return status == Z_OK ? (jint)compressedSize : -1;
}

/*
 * Compresses the zero words of buffer when more than fillNumber percent of its sizeInBytes / 8 words are zero;
 * else returns -1. copyTo gets a bitmap of ceil(words / 8) bytes, bit i % 8 of byte i / 8 (least significant
 * bit first) set where word i is not zero, then the non-zero words in their order. Returns that size in bytes.
 */
JNIEXPORT jint JNICALL Java_Common_Native_CompressZerosInBuffer(JNIEnv *env, jclass cls,
		jobject buffer, jint sizeInBytes, jobject copyTo, jint fillNumber)
{
	const uint64_t *words = (*env)->GetDirectBufferAddress(env, buffer);
	uint8_t *bitmap = (*env)->GetDirectBufferAddress(env, copyTo);
	size_t wordCount = (size_t)sizeInBytes / 8;
	size_t bitmapSize = (wordCount + 7) / 8;
	uint8_t *next = bitmap + bitmapSize;
	size_t zeroCount = 0;
	size_t i;

	for (i = 0; i < wordCount; i++)
		if (words[i] == 0)
			zeroCount++;
	if (zeroCount * 100 <= (size_t)fillNumber * wordCount)
		return -1;

	memset(bitmap, 0, bitmapSize);
	for (i = 0; i < wordCount; i++) {
		if (words[i] != 0) {
			bitmap[i / 8] |= (uint8_t)(1 << (i % 8));
			memcpy(next, &words[i], 8);
			next += 8;
		}
	}
	return (jint)(next - bitmap);
}
