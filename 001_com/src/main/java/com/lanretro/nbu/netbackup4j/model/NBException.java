/*
 * Checked exception that carries an error message and code from the backup server, plus optional
 * HTTP status details that are filled in later through setters.
 */
package com.lanretro.nbu.netbackup4j.model;

public class NBException extends Exception {
    private int httpErrorCode;
    private String netbackupErrMessage;
    private int netbackupErrorCode;
    private String httpErrorMessage;
    
    
    /**
     * Leaves both codes at 0 and both messages null.
     */
    public NBException() {
        super();
    }

    public NBException(String message, int netbackupErrorCode) {
        // The exception message becomes the text followed by " EC:" and the code, so ("Timeout",
        // 5) gives "Timeout EC:5". getNetbackupErrMessage still returns the bare text.
        super(message + " EC:" + netbackupErrorCode );
        this.netbackupErrMessage = message;
        this.netbackupErrorCode = netbackupErrorCode;
    }



    public int getHttpErrorCode() {
        return httpErrorCode;
    }

    public void setHttpErrorCode(int httpErrorCode) {
        this.httpErrorCode = httpErrorCode;
    }

    public String getNetbackupErrMessage() {
        return netbackupErrMessage;
    }

    public void setNetbackupErrMessage(String netbackupErrMessage) {
        this.netbackupErrMessage = netbackupErrMessage;
    }

    public int getNetbackupErrorCode() {
        return netbackupErrorCode;
    }

    public void setNetbackupErrorCode(int netbackupErrorCode) {
        this.netbackupErrorCode = netbackupErrorCode;
    }

	public String getHttpErrorMessage() {
		return httpErrorMessage;
	}

	public void setHttpErrorMessage(String httpErrorMessage) {
		this.httpErrorMessage = httpErrorMessage;
	}

}
