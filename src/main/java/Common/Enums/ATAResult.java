package Common.Enums;

public enum ATAResult {
	ataOk,
	ataERR,
	ataRDYTimeout,
	ataUserAborted
}
