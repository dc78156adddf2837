package Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Thread that runs tail -f through bash and passes each chunk read to every registered parser.
 */
public final class VarLogMessagesReader extends Thread {

	private static final String FILE_PATH = "/var/log/messages";
	
	private static final String TAIL_COMMAND = "tail -f /var/log/messages";
	private static final String BASH_COMMAND = "/bin/bash";
	private static final String BASH_COMMAND_OPTION = "-c";
	
	private boolean __Stopped = false;
	
	private final ArrayList<IVarLogMessagesParser> __Parsers;
	
	/*
	 * Creates and initializes new VarLogReader instance.
	 */
	public VarLogMessagesReader() {
		__Parsers = new ArrayList<IVarLogMessagesParser>();
	}
	
	/**
	 * Chunks follow read() boundaries, not lines, so a parser may get partial lines or several
	 * lines at once.
	 */
	private void Parse(char[] chars, int count) {
		StringBuilder sb = new StringBuilder();
		sb.append(chars, 0, count);

		String stringToParse = sb.toString();
		
		for(IVarLogMessagesParser parser : __Parsers)
			parser.Parse(stringToParse);
		
	}
	
	/*
	 * Runs reader and starts reading /var/log/messages file.
	 * 
	 * @see java.lang.Thread#run()
	 */
	public void run(){
		super.run();
	
		while(!__Stopped)
		{
			Process p = null;
			
			try
			{
				p = Runtime.getRuntime().exec(
						new String[] {BASH_COMMAND, 
								BASH_COMMAND_OPTION, 
								TAIL_COMMAND});
			}
			catch( IOException ex ) 
			{
				AtolaLogger.WriteError(ex);
				// If bash cannot be started the thread ends for good.
				return;
			}
				
			InputStreamReader inputReader = new InputStreamReader(p.getInputStream());
		
			BufferedReader bufferedReader = new BufferedReader(inputReader);
			
			char[] chars = new char[8000];
			
			while(true)
			{
				try
				{
					// Blocks until tail writes, so Stop takes effect only after the next chunk
					// arrives.
					int count = bufferedReader.read(chars);
					
					// tail has ended: start it again
					if( count < 0 )
						break;

					if( count > 0 )
						Parse(chars, count);
								
					if( __Stopped ) 
					{
						try
						{
							bufferedReader.close();
							inputReader.close();
						}
						catch ( IOException ex ) 
						{
							AtolaLogger.WriteWarning(ex);
						}
						return;
					}
				}
				catch(IOException ex)
				{
					// The error is logged and reading continues with the same process.
					AtolaLogger.WriteError(ex);
				}
			}
			
			
			
		}
		
	}
	
	/**
	 * Stops the VarLogReader.
	 */
	public void Stop()
	{
		__Stopped = true;
		
	}
	
	/**
	 * Registers IVarLogMessagesParser within the VarLogReader and then calls delegate's method upon /var/log/messages file change.
	 * 
	 * @param parser The instance of the parser to register.
	 */
	public void RegisterParser(IVarLogMessagesParser parser) {
		
		if( parser == null ) throw new IllegalArgumentException("parser");
		
		// Parsers are called in registration order; one registered twice is called twice.
		__Parsers.add(parser);
	}
	
	
}
