/*
 * Common checked base that carries only a message; MessageParseException and
 * InvokeServiceException do not extend it.
 */
package com.zalmeren.pci.exception;

public class PCIException extends Exception {
	public PCIException(String message) {
		super(message);
	}
}
