/*
 * Checked exception carrying the message and cause of a failed XML-RPC call.
 */
package com.xmlrpc.android;

public class XMLRPCException extends Exception {

	private static final long serialVersionUID = 1L;

	public XMLRPCException(String message, Throwable cause) {
		super(message, cause);
	}
}
