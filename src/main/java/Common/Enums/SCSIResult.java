package Common.Enums;

public enum SCSIResult {
	scsiOk,
	scsiError,
	scsiTimeout,
	scsiAborted,
	scsiLinuxDeviceDisabled
}
