package com.lanretro.nbu.puredisk.pdat;

/**
* Return of the run process contains logging and errorlogging and 
* the error code.  
*/
public class ProgramReturn {

	private String logging;
	private String errorlogging;
	private int exitcode;
	/**
	 * Starts false because the constructor never sets it; while it is true, exitcode holds no
	 * result yet.
	 */
	private boolean running;
	
	/**
	 * if the program is running, this variable will set true. In this case
	 * the exitcode has not a valid value
	 * @return
	 */
	public boolean isRunning() {
		return running;
	}
	public void setRunning(boolean running) {
		this.running = running;
	}
	/**
	 * exit code after finishing the running application. Convention: code = 0 
	 * application finished successful and code = 1 application finished with undefined error
	 * @return
	 */
	public int getExitcode() {
		// 0 after a clean finish, 1 when CommandExecutor hits an IOException or interruption;
		// other values come from the process itself.
		return exitcode;
	}
	public void setExitcode(int exitcode) {
		this.exitcode = exitcode;
	}	
	/**
	 * the normal logging data, which can be read from the running process
	 * @return
	 */
	public String getLogging() {
		return logging;
	}
	public void setLogging(String logging) {
		this.logging = logging;
	}
	/**
	 * the error logging data, which can be read from the running process
	 * @return
	 */
	public String getErrorlogging() {
		return errorlogging;
	}
	public void setErrorlogging(String errorlogging) {
		this.errorlogging = errorlogging;
	}
	public ProgramReturn(String logging, String errorlogging, int exitcode) {		
		super();
		this.logging = logging;
		this.errorlogging = errorlogging;
		this.exitcode = exitcode;
	}	
}
