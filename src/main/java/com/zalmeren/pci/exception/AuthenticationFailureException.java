/*
 * Checked PCIException subtype that carries only a message; its type alone signals an
 * authentication failure.
 */
package com.zalmeren.pci.exception;

public class AuthenticationFailureException extends PCIException {
	public AuthenticationFailureException(String message) {
		super(message);
	}
}
