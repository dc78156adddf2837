package Common;

import Common.Buffers.CopyBuffer;
import Common.Enums.FillType;
import Common.Enums.SCSIResult;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CopyBufferComparer extends BlockComparer
{
    private boolean CompareTwoSectors(int offset, int sectorSize, byte[] arrayA, byte[] arrayB)
    {
        boolean areEqualSectors = true;
        final int lastByte = offset + sectorSize;
        for (int i = offset; i < lastByte; i++)
        {
            if (GetByteFromArray(arrayA, i) != GetByteFromArray(arrayB, i))
            {
                areEqualSectors = false;
                break;
            }
        }
        return areEqualSectors;
    }

    private byte GetByteFromArray(byte[] arrayA, int i)
    {
        return arrayA[i];
    }

    private boolean CompareTwoSectors(int offset, int sectorSize, ByteBuffer byteBufferA, ByteBuffer byteBufferB)
    {
        return Native.CompareByteBuffers(byteBufferA, byteBufferB, offset / 8, offset / 8, (offset + sectorSize) / 8);
    }

    private boolean CompareTwoSectors(int offsetA, int offsetB, int sectorSize, ByteBuffer byteBufferA, ByteBuffer byteBufferB)
    {
        return Native.CompareByteBuffers(byteBufferA, byteBufferB, offsetA / 8, offsetB / 8, (offsetA + sectorSize) / 8);
    }

    protected BlockComparisonResult CompareByteBuffers(BlockOfSectors block, CopyBuffer copyBufferA, CopyBuffer copyBufferB)
    {
        final ArrayList<BlockOfSectors> unmatchedBlocks = new ArrayList<BlockOfSectors>();
        final int sectorSize = CommonConstants.STANDARD_SECTOR_SIZE;
        final long lastIndex = block.LBCount() * sectorSize;
        ByteBuffer byteBufferA = copyBufferA.IsStaticByteBuffer() ? copyBufferA.ByteBuffer() : null;
        ByteBuffer byteBufferB = copyBufferB.IsStaticByteBuffer() ? copyBufferB.ByteBuffer() : null;
        if (byteBufferA != null)
        {
            byteBufferA.position(0);
            byteBufferB.position(0);
        }
        byte[] arrayA = copyBufferA.IsStaticByteBuffer() ? null : copyBufferA.ByteData();
        byte[] arrayB = copyBufferB.IsStaticByteBuffer() ? null : copyBufferB.ByteData();
        long firstWrongLBA = -1;
        for (int offset = 0; offset < lastIndex; offset += sectorSize)
        {
            boolean areEqualSectors = true;
            if (byteBufferA != null)
            {
                areEqualSectors = CompareTwoSectors(offset, sectorSize, byteBufferA, byteBufferB);
            }
            else
            {
                areEqualSectors = CompareTwoSectors(offset, sectorSize, arrayA, arrayB);
            }
            if (areEqualSectors)
            {
                if (firstWrongLBA >= 0)
                {
                    final long lastLBA = block.LBA() + offset / sectorSize;
                    unmatchedBlocks.add(new BlockOfSectors(firstWrongLBA, lastLBA - firstWrongLBA));
                    firstWrongLBA = -1;
                }
            }
            else if (firstWrongLBA < 0)
            {
                firstWrongLBA = block.LBA() + offset / sectorSize;
            }
        }

        if (firstWrongLBA >= 0)
        {
            unmatchedBlocks.add(new BlockOfSectors(firstWrongLBA, block.LBA() + block.LBCount() - firstWrongLBA));
        }
        BlockComparisonResult result = unmatchedBlocks.size() > 0 ?
                new BlockComparisonResult(block, unmatchedBlocks) :
                new BlockComparisonResult(block);
        return result;
    }

    public BlockComparisonResult Compare(CopyBuffer copyBufferA, CopyBuffer copyBufferB, BlockOfSectors block)
    {
        if (copyBufferA == null)
        {
            throw new IllegalArgumentException("copyBufferA");
        }
        if (copyBufferB == null)
        {
            throw new IllegalArgumentException("copyBufferB");
        }
        BlockComparisonResult result;
        if (copyBufferA.Result() == null || copyBufferB.Result() == null ||
                copyBufferA.Result().SCSIResult() != SCSIResult.scsiOk ||
                copyBufferB.Result().SCSIResult() != SCSIResult.scsiOk)
        {
            result = new BlockComparisonResult(block);
            result.AddError(block);
        }
        else
        {
            result = CompareByteBuffers(block, copyBufferA, copyBufferB);
        }
        return result;
    }

    public BlockComparisonResult CompareBlockWithPattern(CopyBuffer copyBuffer, CopyBuffer patternBuffer,
                                                         boolean isLBAPattern, BlockOfSectors block)
    {
        if (copyBuffer == null)
        {
            throw new IllegalArgumentException("copyBuffer");
        }
        if (patternBuffer == null)
        {
            throw new IllegalArgumentException("patternBuffer");
        }
        BlockComparisonResult result;
        if (copyBuffer.Result() == null || copyBuffer.Result().SCSIResult() != SCSIResult.scsiOk)
        {
            result = new BlockComparisonResult(block);
            result.AddError(block);
        }
        else
        {
            final ArrayList<BlockOfSectors> unmatchedBlocks = new ArrayList<BlockOfSectors>();
            final int sectorSize = CommonConstants.STANDARD_SECTOR_SIZE;
            final long lastIndex = block.LBCount() * sectorSize;
            ByteBuffer byteBufferA = copyBuffer.IsStaticByteBuffer() ? copyBuffer.ByteBuffer() : null;
            ByteBuffer byteBufferB = patternBuffer.IsStaticByteBuffer() ? patternBuffer.ByteBuffer() : null;
            if (byteBufferA == null)
            {
                throw new IllegalArgumentException("byteBufferA == null");
            }
            if (byteBufferB == null)
            {
                throw new IllegalArgumentException("byteBufferB == null");
            }
            byteBufferA.position(0);
            byteBufferB.position(0);
            long firstWrongLBA = -1;
            long lastLBA = -1;
            for (int offset = 0; offset < lastIndex; offset += sectorSize)
            {
                lastLBA = block.LBA() + offset / sectorSize;
                if (isLBAPattern)
                {
                    Helper.FillCopyBufferWithPattern(patternBuffer, new BlockOfSectors(lastLBA, 1L),
                            sectorSize, FillType.LBANumber, null);
                }
                boolean areEqualSectors = CompareTwoSectors(offset, 0, sectorSize, byteBufferA, byteBufferB);
                if (areEqualSectors)
                {
                    if (firstWrongLBA >= 0)
                    {
                        unmatchedBlocks.add(new BlockOfSectors(firstWrongLBA, lastLBA - firstWrongLBA));
                        firstWrongLBA = -1;
                    }
                }
                else if (firstWrongLBA < 0)
                {
                    firstWrongLBA = lastLBA;
                }
            }
            if (firstWrongLBA >= 0)
            {
                unmatchedBlocks.add(new BlockOfSectors(firstWrongLBA, block.LBA() + block.LBCount() - firstWrongLBA));
            }
            result = unmatchedBlocks.size() > 0 ?
                    new BlockComparisonResult(block, unmatchedBlocks) :
                    new BlockComparisonResult(block);
        }
        return result;
    }
}
