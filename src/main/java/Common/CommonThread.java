package Common;

public class CommonThread extends Thread
{
    // Synchronizable object to logical sequence
    private final Object __ActionMonitor;
    private final Object __ResultMonitor;
    private volatile boolean __IsActionAllowed;
    private boolean __Stopped;
    private IMethodInvoker __Action;
    private Object[] __ActionParams;
    private long __Time;
    private Object __Result;

    public CommonThread(Object actionMonitor, Object resultMonitor)
    {
        if (resultMonitor == null)
        {
            throw new IllegalArgumentException("resultMonitor");
        }
        if (actionMonitor == null)
        {
            throw new IllegalArgumentException("actionMonitor");
        }
        __ActionMonitor = actionMonitor;
        __ResultMonitor = resultMonitor;
    }

    private void WaitActionMonitor() throws InterruptedException
    {
        synchronized (__ActionMonitor)
        {
            // It's necessary to check this flag to prevent spurious wakeup
            while (!__IsActionAllowed)
            {
                __ActionMonitor.wait(5 * 1000);
            }
        }
    }

    public void SetAction(IMethodInvoker action, Object... params)
    {
        __Action = action;
        __ActionParams = params;
    }

    @Override
    public synchronized void start()
    {
        setDaemon(true);
        super.start();
    }

    public void Notify(Object... params)
    {
        __ActionParams = params;
        synchronized (__ActionMonitor)
        {
            __IsActionAllowed = true;
            __ActionMonitor.notify();
        }
    }

    @Override
    public void run()
    {
        while (!__Stopped)
        {
            try
            {
                WaitActionMonitor();
            }
            catch (InterruptedException ex)
            {
                return;
            }
            if (__Stopped)
            {
                break;
            }
            if (__Action == null)
            {
                continue;
            }
            try
            {
                long startTime = System.nanoTime();
                __Result = __Action.Run(__ActionParams);
                __Time = System.nanoTime()-startTime;
            }
            catch (Exception e)
            {
                __Result = e;
                AtolaLogger.Write(e);
            }
            finally
            {
                synchronized (__ResultMonitor)
                {
                    __IsActionAllowed = false;
                    __ResultMonitor.notify();
                }
            }
        }
    }

    public void Stop()
    {
        __Stopped = true;
        __IsActionAllowed = true;
    }

    public boolean IsActionAllowed()
    {
        return __IsActionAllowed;
    }

    public Object Result()
    {
        return __Result;
    }

    public long Time()
    {
        return __Time;
    }

    public boolean Stopped()
    {
        return __Stopped;
    }
}
