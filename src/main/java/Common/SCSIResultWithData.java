/*
 * Carries the outcome of one SCSI command: a result code, bytes processed, optional long and
 * integer subresults, status and error register bytes, returned data and any exception. Public
 * constructors chain through the code-and-count one, which rejects a null code, so each instance
 * they build has a non-null code, and the data array defaults to empty.
 */
package Common;

import Common.Enums.SCSIResult;

public class SCSIResultWithData {

	protected SCSIResult __SCSIResult;
	protected long __LongResult;
	protected int __IntegerResult;
	protected int __BytesProcessed;

	protected byte __StatusRegister;
	protected byte __ErrorRegister;

	protected byte[] __ByteData = new byte[0];
	protected Exception __Exception;

	private SCSIResultWithData() { }

	/**
	 * Marks the outcome as scsiError and reports zero bytes processed.
	 */
	public SCSIResultWithData(Exception exception) {
		this();
		if( exception == null ) throw new IllegalArgumentException("exception");

		__Exception = exception;
		__SCSIResult = SCSIResult.scsiError;
		__BytesProcessed = 0;
	}
	
	public SCSIResultWithData(SCSIResult scsiResult, int bytesProcessed) {
		this();
		if( scsiResult == null ) throw new IllegalArgumentException("scsiResult");

		__SCSIResult = scsiResult;
		__BytesProcessed = bytesProcessed;
	}

	/**
	 * Stores the caller's array itself, so later writes to it show through ByteData().
	 */
	public SCSIResultWithData(SCSIResult scsiResult, byte[] byteData, int bytesProcessed) {
		this(scsiResult, bytesProcessed);
		if( byteData == null ) throw new IllegalArgumentException("byteData");

		__ByteData = byteData;
	}
	
	public SCSIResultWithData(SCSIResult scsiResult, byte[] byteData, int bytesProcessed, long longResult) {
		this(scsiResult, byteData, bytesProcessed);

		__LongResult = longResult;
	}

	/**
	 * This integer-only form always reports scsiOk.
	 */
	public SCSIResultWithData(int integerResult, int bytesProcessed) {
		this(SCSIResult.scsiOk, bytesProcessed);

		__IntegerResult = integerResult;
	}

	public SCSIResultWithData(SCSIResult scsiResult, int bytesProcessed, long longResult, int integerResult) {
		this(scsiResult, bytesProcessed);

		__LongResult = longResult;
		__IntegerResult = integerResult;
	}

	public void SetIntegerSubresult(int value) {
		__IntegerResult = value;
	}

	public final int BytesProcessed() {
		return __BytesProcessed;
	}
	
	public final long LongResult() {
		return __LongResult;
	}
	
	public final int IntegerSubresult() {
		return __IntegerResult;
	}

	public final byte[] ByteData() {
		return __ByteData;
	}
	
	public final SCSIResult SCSIResult() {
		return __SCSIResult;
	}
	
	public final Exception Exception() {
		return __Exception;
	}
	
	public final void SetLongResult(long longResult) {
		__LongResult = longResult;
	}
	
	public byte StatusRegister() {
		return __StatusRegister;
	}

	public byte ErrorRegister() {
		return __ErrorRegister;
	}

	public final void SetStatus(byte statusByte, byte errorByte) {
		__StatusRegister = statusByte;
		__ErrorRegister = errorByte;
	} 

	@Override
	public String toString() {
		// Shows only the result code's name.
		return __SCSIResult.name();
	}

	/**
	 * Clones this instance of the SCSIResultWithData without its byte data,
	 * keeping the status and error registers.
	 * 
	 * @return new instance of the SCSIResultWithData.
	 */
	public SCSIResultWithData CloneWithoutData() {
		// Passes an empty array because the byte-array constructor rejects null; the integer
		// subresult and the exception are not carried over.
		SCSIResultWithData result = new SCSIResultWithData(__SCSIResult, new byte[0], __BytesProcessed, __LongResult);
		// Registers are copied afterwards because no constructor takes them.
		result.SetStatus(__StatusRegister, __ErrorRegister);
		return result;
	}
}
