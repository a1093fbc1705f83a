/*
 * Checked PCIException subtype that carries only a message; its type alone signals a flow limit.
 */
package com.zalmeren.pci.exception;

public class FluxLimitException extends PCIException {
	public FluxLimitException(String message) {
		super(message);
	}
}
