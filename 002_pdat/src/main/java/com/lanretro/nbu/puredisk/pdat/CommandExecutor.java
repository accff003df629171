package com.lanretro.nbu.puredisk.pdat;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Run Windows or unix Commands or any executale as a new process.
 */
public class CommandExecutor 
{

	/**
	 * The same instance is updated in place and returned by every call, so another thread can read
	 * partial output while a command runs.
	 */
	public ProgramReturn current;
	public static int THREADPOLTIME = 100;
	
	public CommandExecutor()
	{
		current = new ProgramReturn("","",0);
		current.setRunning(true);
	}
	
	/***
	 * Call a command as new process, the command will be parsed by the string
	 * tokenizer
	 * @param cmd the command
	 * @return the response of the command, in the case of 
	 * IOException is running will be set to false and the IO Message will be
	 * save in the error logging response and the error code to undefinied error
	 */
    public ProgramReturn doCmd(String cmd)
    {
    	// Splits on whitespace only, so a quoted argument containing spaces becomes several
    	// tokens.
    	StringTokenizer s = new StringTokenizer(cmd);
    	String[] arr = new String[s.countTokens()];
    	int loc = 0;
    	while(s.hasMoreTokens())		
    		arr[loc++] = s.nextToken();
    	
    	return doCmdWithArguments(arr);
    	
    }
	
	/***
	 * Call a command as new process
	 * @param cmd the command
	 * @return the response of the command, in the case of 
	 * IOException is running will be set to false and the IO Message will be
	 * save in the error logging response and the error code to undefinied error
	 */
    public ProgramReturn doCmdWithArguments(String[] cmd)
    {
    	current.setRunning(true);
    	Process proc = null;
    	
		try 
		{            
			Runtime rt = Runtime.getRuntime();     

			proc = rt.exec(cmd); 
			            
			// Both pipes are drained on their own threads so the child never blocks on a full
			// output buffer.
			StreamGobbler errorGobbler  = new StreamGobbler(proc.getErrorStream());            
			StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream());    
			            
			errorGobbler.start();            
			outputGobbler.start();                                    

			// publish the output collected so far while the process is still writing
			while (true == errorGobbler.isAlive() ||
					true == outputGobbler.isAlive())
			{
				current.setErrorlogging(errorGobbler.data);
				current.setLogging(outputGobbler.data);
				Thread.sleep(THREADPOLTIME);
			}

			// The gobblers end once the streams close; waitFor then supplies the exit code.
			int exitVal = proc.waitFor();
			current.setErrorlogging(errorGobbler.data);
			current.setLogging(outputGobbler.data);
			
			current.setExitcode(exitVal);  
		}
		catch (IOException e)
		{			
			current.setErrorlogging("IOException occurred: " + e.getMessage());
		    current.setLogging("");
		    // 1 follows the ProgramReturn convention for an undefined error.
		    current.setExitcode(1);
		    current.setRunning(false);

		    return current;		    
		}
		catch (InterruptedException e)
		{
		    // The child is ended too, and the caller still sees the interrupt.
		    proc.destroy();
		    Thread.currentThread().interrupt();
		    current.setErrorlogging("InterruptedException occurred: " + e.getMessage());
		    current.setLogging("");
		    current.setExitcode(1);		    
		}
		
		current.setRunning(false);
		return current;
    }


   }
