package Common;

public abstract class BlockComparer {
}
