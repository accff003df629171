package com.lanretro.nbu.sf.exception;

import java.util.ArrayList;
import java.util.List;

public class CommonServicesException extends Exception {

	private static final long serialVersionUID = 5364526376920758126L;
	
	public CommonServicesException(Exception e) {
		super(e);
	}
	
	public CommonServicesException(String message) {
		super(message);
	}

	public CommonServicesException(String message, Exception e) {

		super(message, e);

	}

	/**
	 * Returns a detailed message built from the caused-by chain.
	 * 
	 * @return list - error message list. Root cause of error will be the last on the list.
	 */
	public List<String> getDetailMessage() {

		List<String> messageList = new ArrayList<String>();
		Throwable current = this;
		Throwable previous;
		// The list runs from this exception outward to the root cause. It stops on a null cause or
		// on one that reports itself. A null message shows as the text "null".
		do {
			messageList.add(current.getClass().getSimpleName() + " " + current.getMessage());
			previous = current;
			current = current.getCause();
		} while (current != null && current != previous);

		return messageList;
	}

}
