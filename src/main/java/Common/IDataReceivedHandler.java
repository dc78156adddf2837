package Common;

public interface IDataReceivedHandler
{
    void DataReceived();
}
