/*
 * Checked PCIException subtype that carries only a message; its type alone signals a format error.
 */
package com.zalmeren.pci.exception;

public class MessageFormatException extends PCIException {
	public MessageFormatException(String message) {
		super(message);
	}
}
