package Common;

public interface IVarLogMessagesParser
{
    void Parse(String line);
}
