package Common.Enums;

public enum ResultType {
	Nothing,
	Text,
	Number,
	Bytes,
	Blocks
}
