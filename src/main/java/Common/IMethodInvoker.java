package Common;

public interface IMethodInvoker
{
    Object Run(Object... params);
}
