package Common;

public class Block extends BlockOfSectors {

	public Block(long lba, long lbCount) {
		super(lba, lbCount);
	}
}
