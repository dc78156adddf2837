package Common;

import Common.Enums.ATAResult;

public class ATAResultWithData {

	private final ATAResult __ATAResult;
	private final int __BytesProcessed;
	private final byte[] __ByteData;
	private long __LongResult;

	public ATAResultWithData(ATAResult ataResult, int bytesProcessed, byte[] byteData) {
		if( ataResult == null ) throw new IllegalArgumentException("ataResult");
		if( byteData == null ) throw new IllegalArgumentException("byteData");

		__ATAResult = ataResult;
		__BytesProcessed = bytesProcessed;
		__ByteData = byteData;
	}

	public ATAResultWithData(ATAResult ataResult, int bytesProcessed, long longResult) {
		this(ataResult, bytesProcessed, new byte[0]);

		__LongResult = longResult;
	}

	public final ATAResult ATAResult() {
		return __ATAResult;
	}

	public final int BytesProcessed() {
		return __BytesProcessed;
	}

	public final byte[] ByteData() {
		return __ByteData;
	}

	public final long LongResult() {
		return __LongResult;
	}
}
