/*
 * Unchecked exception whose message comes from its own field, not from the superclass constructor.
 */
package com.dalretra.mdm.exception;

public class MDMException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private String msg;
	
	public MDMException(String msg) {
		this.msg = msg;
	}
	
	@Override
	public String getMessage() {
		return this.msg;
	}
}
