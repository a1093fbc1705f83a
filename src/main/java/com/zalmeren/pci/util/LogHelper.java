/*
 * Hands out one static Logger, calling init whenever none is held yet.
 */
package com.zalmeren.pci.util;

import java.util.logging.Logger;

public class LogHelper {
	private static Logger logger = null;

	private static void init() {
	}

	public static Logger getLogger() {
		if (null == logger) {
			init();
		}
		return logger;
	}

}
