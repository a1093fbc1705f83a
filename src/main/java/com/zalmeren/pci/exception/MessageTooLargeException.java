/*
 * Checked PCIException subtype that carries only a message; its type alone signals an oversized
 * message.
 */
package com.zalmeren.pci.exception;

public class MessageTooLargeException extends PCIException {
	public MessageTooLargeException(String message) {
		super(message);
	}
}
