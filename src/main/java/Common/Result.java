package Common;

import Common.Enums.ResultType;
import Common.Enums.SCSIResult;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**  
 * Represent the result of SCSIResult.
 */
public class Result extends SCSIResultWithData 
{
    protected byte[] __SenseBuffer;
    protected ATAStatusReturnDescriptor __Descriptor;
    protected ByteBuffer __DataBuffer;
    protected int __DataBufferSize;
    protected Block[] __Blocks;
    protected Object __Value;
    protected ResultType __Type;
    protected long __ElapsedTime = 0;
    
    public static final Result OK = new Result(true);
    public static final Result Error = new Result(false);
    
    public Result(SCSIResult scsiResult, byte[] senseBuffer, ByteBuffer dataBuffer, int dataBufferSize)
    {
        super(scsiResult, 0);
        if(senseBuffer == null)
        {
            throw new IllegalArgumentException("senseBuffer");
        }
        if(scsiResult == null)
        {
            throw new IllegalArgumentException("scsiResult");
        }
        InitializeFields(senseBuffer, dataBuffer, dataBufferSize);
    }

    public Result(SCSIResultWithData withData)
    {
        this(withData, null, 0);
    }

    public Result(SCSIResultWithData withData, ByteBuffer dataBuffer, int dataBufferSize)
    {
        super(withData.SCSIResult(), withData.BytesProcessed(),
                withData.LongResult(), withData.IntegerSubresult());
        InitializeFields(new byte[32], dataBuffer, dataBufferSize);
    }

    public Result(SCSIResult scsiResult)
    {
        this(scsiResult, new byte[32], null, 0);
    }

    public Result(boolean Ok)
    {
        this(Ok ? SCSIResult.scsiOk : SCSIResult.scsiError);
    }
    
    private long GetUnitDivisor(TimeUnit unit)
    {
        long divisor = 1;
        if(TimeUnit.NANOSECONDS == unit)
        {
            divisor = 1;
        } 
        else if(TimeUnit.MICROSECONDS == unit)
        {
            divisor = CommonConstants.NANOSECS_IN_MICROSEC;
        } 
        else if(TimeUnit.MILLISECONDS == unit)
        {
            divisor = CommonConstants.NANOSECS_IN_MICROSEC * CommonConstants.MICROSECS_IN_MS;
        } 
        else if(TimeUnit.SECONDS == unit)
        {
            divisor = CommonConstants.NANOSECS_IN_MICROSEC * CommonConstants.MICROSECS_IN_MS * 1000;
        } 
        else if(TimeUnit.MINUTES == unit)
        {
            divisor = 60L * 1000000000L;
        } 
        else if(TimeUnit.DAYS == unit)
        {
            divisor = 24L * 60 * 60 * 1000000000L;
        }
        return divisor;
    }

    private final void InitializeFields(byte[] senseBuffer, ByteBuffer dataBuffer, int dataBufferSize)
    {
        __SenseBuffer = senseBuffer;
        __DataBuffer = dataBuffer;
        __DataBufferSize = dataBufferSize;
        __Blocks = new Block[0];
        __Type = ResultType.Nothing;
        __ByteData = null;
        __Descriptor = new ATAStatusReturnDescriptor(senseBuffer);
    }

    public void SetTextResult(String value)
    {
        if(value == null)
        {
            throw new IllegalArgumentException("value");
        }
        __Value = value;
        __Type = ResultType.Text;
    }

    public void SetNumberResult(Long value)
    {
        if(value == null)
        {
            throw new IllegalArgumentException("value");
        }
        __Value = value;
        __Type = ResultType.Number;
    }

    public void SetBytesResult()
    {
        __Value = __ByteData;
        __Type = ResultType.Bytes;
    }

    public void SetBlocksResult(BlockOfSectors[] blocks)
    {
        if(blocks == null)
        {
            throw new IllegalArgumentException("blocks");
        }
        __Blocks = new Block[blocks.length];
        for (int i = 0; i < blocks.length; ++i)
        {
            __Blocks[i] = new Block(blocks[i].LBA(), blocks[i].LBCount());
        }
        __Value = __Blocks;
        __Type = ResultType.Blocks;
    }

    public void SetElapsedTimeInNs(long elapsed)
    {
        if(elapsed > 0)
        {
            __ElapsedTime = elapsed;
        }
    }

    public void SetElapsedTime(long elapsed, TimeUnit timeUnit)
    {
        if(timeUnit == null)
        {
            throw new IllegalArgumentException("timeUnit");
        }
        if(elapsed > 0)
        {
            long divisor = GetUnitDivisor(timeUnit);
            __ElapsedTime = elapsed * divisor;
        }
    }

    public ByteBuffer DataBuffer()
    {
        return __DataBuffer;
    }

    public byte[] SenseBuffer()
    {
        return __SenseBuffer;
    }

    public Object Object()
    {
        return __Value;
    }

    public ResultType Type()
    {
        return __Type;
    }

    public byte[] Bytes()
    {
        if(__Type == ResultType.Bytes)
        {
            // Bytes are copied from the data buffer only once and then reused
            if(__ByteData == null)
            {
                 __ByteData = new byte[__DataBufferSize];
                Helper.GetBytesFromByteBuffer(__DataBuffer, __ByteData);
            }
            return __ByteData;
        }
        else
        {
           return new byte[0];
        }
    }

    public Long BlockCount()
    {
        return new Long(Blocks().length);
    }

    public Long ByteCount()
    {
        return __ByteData == null ? 0 : (long)__ByteData.length;
    }

    public String Text()
    {
        return __Type == ResultType.Text ? ((String)__Value) : "";
    }

    public String Dump()
    {
        byte[] bytes = Bytes();
        return Helper.BytesToHexView(bytes);
    }

    public Long Number()
    {
        return __Type == ResultType.Number ? (Long)__Value : -1L;
    }

    public Block[] Blocks()
    {
        return __Type == ResultType.Blocks ? __Blocks : new Block[0];
    }

    public Long Time()
    {
        return __ElapsedTime;
    }

    public boolean OK()
    {
        return __SCSIResult == SCSIResult.scsiOk;
    }

    public boolean Timeout()
    {
        return __SCSIResult == SCSIResult.scsiTimeout;
    }

    public boolean Aborted()
    {
        return __SCSIResult == SCSIResult.scsiAborted;
    }

    public boolean Error()
    {
        return __SCSIResult != SCSIResult.scsiOk;
    }

    public boolean HangUp()
    {
        return __SCSIResult == SCSIResult.scsiLinuxDeviceDisabled;
    }

    @Override
    public String toString()
    {
        String result;
        if (__Type == ResultType.Nothing)
        {
            result = __SCSIResult.name().replace("scsi", "");
        }
        else if (__Type == ResultType.Blocks)
        {
            result = Arrays.toString(__Blocks);
        }
        else if (__Type == ResultType.Bytes)
        {
            result = Dump();
        }
        else if (__Type == ResultType.Number)
        {
            result = Helper.Fs((Long) __Value);
        }
        else if (__Type == ResultType.Text)
        {
            result =  __Value.toString();
        }
        else
        {
            throw new UnsupportedOperationException("");
        }
        if (result.isEmpty())
        {
            result = Helper.ToString(this);
        }
        return result;
    }

    public boolean FixedFormatStatus()
    {
        return (__SenseBuffer[0] == (byte) 0x70 || __SenseBuffer[0] == (byte) 0x71);
    }

    public boolean DescriptorFormatStatus()
    {
        return (__SenseBuffer[0] == (byte) 0x72 || __SenseBuffer[0] == (byte) 0x73);
    }

    public ATAStatusReturnDescriptor ATAStatusDescriptor()
    {
        return __Descriptor;
    }
    
    public long ElapsedTimeInMs()
    {
        return ElapsedTime(TimeUnit.MILLISECONDS);
    }
    
    public long ElapsedTime(TimeUnit unit)
    {
        if(unit == null)
        {
            throw new IllegalArgumentException("timeUnit");
        }
        long divisor = GetUnitDivisor(unit);
        return __ElapsedTime/divisor;
    }
}
