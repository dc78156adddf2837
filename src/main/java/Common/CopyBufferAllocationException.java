package Common;

public class CopyBufferAllocationException extends Exception
{
    public CopyBufferAllocationException(String string)
    {
        super(string);
    }
}
