package com.elvania.and.common.exception;

/**
 * A failure the user can be told about: a server error, a transport or parsing failure, or a rule
 * the request broke. The message is meant for display.
 */
public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationException(String message) {
		super(message);
	}
}
