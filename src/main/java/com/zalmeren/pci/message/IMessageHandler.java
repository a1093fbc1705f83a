/*
 * Contract for objects that turn their content into wire bytes (transact) and rebuild content from
 * wire bytes (tranparse).
 */
package com.zalmeren.pci.message;

import java.io.IOException;

/**
 * 数据操作接口
 */

public interface IMessageHandler {
	/**
	 * Equals the four-byte width that ByteUtil's int conversions produce.
	 */
	public static final int IntByteLength = 4;

	/**
	 * 转换成网络数据
	 * @return
	 * @throws IOException
	 */
	byte[] transact() throws IOException;

	/**
	 * 网络数据解析
	 * @throws IOException
	 */
	void tranparse() throws IOException;
}
