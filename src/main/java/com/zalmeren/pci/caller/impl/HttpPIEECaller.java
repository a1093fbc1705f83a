/*
 * Sends a packed message to a remote HTTP server and turns the reply back into a list of
 * sub-messages. Both write and read go through the same steps. getMsgByte builds a PackMessageHead
 * from the Parameter and configuration, stamps each SubMessage with the current time, and packs
 * everything with PackMessageHandler.transact. operator then posts the bytes to url and collects
 * the whole response. A new PackMessageHandler built on those bytes is parsed with tranparse
 * before its list is read. setUrl must be called first. The connection and stream fields hold live
 * handles only during one operator call and are reset to null in its finally block.
 */
package com.zalmeren.pci.caller.impl;

import com.zalmeren.pci.api.Parameter;
import com.zalmeren.pci.caller.PIEECaller;
import com.zalmeren.pci.message.PackMessageHandler;
import com.zalmeren.pci.message.PackMessageHead;
import com.zalmeren.pci.message.SubMessage;
import com.zalmeren.pci.util.ConfigCache;
import com.zalmeren.pci.util.DataFormat;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * HTTP协议调用外网服务端实现
 * 
 */
public class HttpPIEECaller implements PIEECaller {

	private String url;

	/**
	 * Set and cleared inside operator so the finally block can close whatever was opened before a
	 * failure.
	 */
	private HttpURLConnection remoteConn;

	private OutputStream out;

	private DataInputStream in;

	private InputStream input;

	/**
	 * 构造函数
	 */
	public HttpPIEECaller() {
	}

	/**
	 * 设置URL
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 与外网通讯调用外网服务端进行写操作
	 * 
	 * @param msgUnits
	 *            消息单元集合
	 * @param messageHead
	 *            消息头
	 * @return 外网服务端返回的消息单元集合
	 * @throws IOException
	 *             IO异常
	 */
	public List write(List msgUnits, Parameter messageHead) throws IOException {
		byte[] msgByte = getMsgByte(msgUnits, messageHead);
		// A null or empty unit list produces no request bytes, so the method returns null without
		// opening a connection.
		if (null == msgByte) {
			return null;
		}
		byte[] bytes = operator(msgByte);

		PackMessageHandler packMessageHandler = new PackMessageHandler(bytes);
		// The reply bytes are parsed here; getMsgList is read only after this call.
		packMessageHandler.tranparse();
		return packMessageHandler.getMsgList();
	}

	/**
	 * 与外网通讯调用外网服务端进行读操作
	 * 
	 * @param msgUnits
	 *            消息单元集合
	 * @param messageHead
	 *            消息头
	 * @return 外网服务端返回的消息单元集合
	 * @throws IOException
	 *             IO异常
	 */
	public List read(List msgUnits, Parameter messageHead) throws IOException {
		byte[] msgByte = getMsgByte(msgUnits, messageHead);
		// Same guard as in write: no units means no network call and a null result.
		if (null == msgByte) {
			return null;
		}
		PackMessageHandler spackMsg = new PackMessageHandler(operator(msgByte));
		spackMsg.tranparse();

		return spackMsg.getMsgList();
	}

	/**
	 * 真正进行数据量传输操作外网服务端并获取放回的字节流数据
	 * 
	 * @param msgByte
	 *            要传输的字节流
	 * @return byte[] 返回的字节流数据
	 * @throws IOException
	 *             IO异常
	 */
	private byte[] operator(byte[] msgByte) throws IOException {
		ByteArrayOutputStream barray = null;
		byte[] array = null;

		try {
			// Each call opens a fresh connection to the configured url, so nothing is reused
			// between calls.
			remoteConn = (HttpURLConnection) new URL(url).openConnection();
			remoteConn.setDoInput(true);
			remoteConn.setDoOutput(true);

			// 连接超时时间和读取数据超时时间分别配置
			System.setProperty("sun.net.client.defaultConnectTimeout", ConfigCache
					.getInstance().getBean().getConnectTimeout());
			System.setProperty("sun.net.client.defaultReadTimeout", ConfigCache
					.getInstance().getBean().getReadTimeout());

			// With doOutput set, asking for the output stream makes HttpURLConnection send the
			// body as a POST.
			out = remoteConn.getOutputStream();

			int length = msgByte.length;
			int start = 0;
			// The body is written in slices of at most 4096 bytes; for 10000 bytes the loop writes
			// 4096, 4096 and then 1808, and stops when start reaches 10000.
			int offset = length >= 4096 ? 4096 : length;
			do {
				out.write(msgByte, start, offset);
				start += offset;
				offset = length - start;
				offset = offset > 4096 ? 4096 : offset;
			} while (length > start);

			out.flush();
			// The request body is closed before the input stream is requested, since the response
			// is read only after the whole request has been sent.
			out.close();

			// 获取服务器返回的消息
			in = new DataInputStream(remoteConn.getInputStream());

			array = new byte[4096];
			int count = 0;
			barray = new ByteArrayOutputStream();
			// Reads until end of stream (-1), so the result holds the complete response body
			// whatever its length.
			while (-1 != (count = in.read(array))) {
				barray.write(array, 0, count);
			}
			barray.close();
			return barray.toByteArray();
		} catch (IOException e) {
			// Rethrown unchanged; catching it here only lets the finally block run its cleanup
			// first.
			throw e;
		} finally {
			// Errors while closing are swallowed so they do not hide the result or the original
			// exception.
			try {
				if (null != out) {
					out.close();
					out = null;
				}
				if (null != in) {
					in.close();
					in = null;
				}
				if (null != remoteConn) {
					remoteConn.disconnect();
					remoteConn = null;
				}
			} catch (IOException e) {
			}
		}

	}

	/**
	 * 从消息单位中获取字节流信息
	 * 
	 * @param msgUnits
	 *            消息单元集合
	 * @param messageHead
	 *            消息头
	 * @return 字节流
	 * @throws IOException
	 *             IO异常
	 */
	private byte[] getMsgByte(List msgUnits, Parameter messageHead)
			throws IOException {
		// Returns null on a null or empty list, which is the signal write and read check for.
		if (msgUnits == null || msgUnits.size() == 0) {
			return null;
		}

		PackMessageHandler spackMsg = new PackMessageHandler();
		PackMessageHead head = new PackMessageHead();
		// Most header fields are copied from the caller's Parameter, while licence and node index
		// come from ConfigCache.
		head.setCardId(messageHead.getUserCardId());
		head.setCommand(messageHead.getCommand());
		head.setLicence(ConfigCache.getInstance().getBean().getLicence());
		head.setPkiId(messageHead.getPkiId());
		head.setMessageType(messageHead.getMessageType());
		// The user name is the fixed value "PCIUser", not anything taken from the caller.
		head.setUserName("PCIUser");
		head.setUserUnit(messageHead.getUserUnit());
		head.setSendId(messageHead.getSendId());
		head.setVersion(messageHead.getVersion());
		head.setNodeIndex(ConfigCache.getInstance().getBean().getRacNum());
		head.setIsPush(messageHead.getIsPush());
		head.setIsAsync(messageHead.getIsAsync());
		spackMsg.setHead(head);
		Iterator it = msgUnits.iterator();
		while (it.hasNext()) {
			SubMessage subMsg = (SubMessage) it.next();
			// A new DataFormat is created for each unit, so every sub-message gets its own send
			// time just before it is added.
			subMsg.setSendTime(new DataFormat().getNowDataTime());
			spackMsg.add(subMsg);
		}

		// transact turns the head and the added sub-messages into the byte array that operator
		// sends.
		return spackMsg.transact();
	}
}
