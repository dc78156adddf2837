package Common;

import Common.Buffers.CopyBuffer;
import Common.Enums.SCSIResult;

public class CopyBufferWithoutResultComparer extends CopyBufferComparer
{
    @Override
    public BlockComparisonResult Compare(CopyBuffer copyBufferA, CopyBuffer copyBufferWithoutResult, BlockOfSectors block)
    {
        if (copyBufferA == null)
        {
            throw new IllegalArgumentException("copyBufferA");
        }
        if (copyBufferWithoutResult == null)
        {
            throw new IllegalArgumentException("copyBufferB");
        }
        BlockComparisonResult result;
        if (copyBufferA.Result() == null || copyBufferA.Result().SCSIResult() != SCSIResult.scsiOk)
        {
            result = new BlockComparisonResult(block);
            result.AddError(block);
        }
        else
        {
            result = CompareByteBuffers(block, copyBufferA, copyBufferWithoutResult);
        }
        return result;
    }
}
