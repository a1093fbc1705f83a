/*
 * Parse error thrown by the package parser; it extends IOException, so a catch of IOException also
 * catches it.
 */
package com.zalmeren.pci.exception;

import java.io.IOException;

public class MessageParseException extends IOException {
	public MessageParseException(String message) {
		super(message);
	}
}
