package Common.Enums;

public enum FillType {
	Pattern,
	LBANumber
}
