/*
 * The two states a CopyBuffer moves between when allocated and freed.
 */
package Common.Buffers;

public enum CopyBufferState {
	Free,
	Allocated
}
