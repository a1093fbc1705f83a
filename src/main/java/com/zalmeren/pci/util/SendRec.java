/*
 * Moves raw bytes over a caller-supplied input and output stream pair, which the constructor or
 * setters must provide before use. recieveByte drains the input to end of stream into one array.
 * SendByte writes an array in chunks of at most MESSAGE_LENGHT bytes and flushes. close shuts both
 * streams, ignoring any error.
 */
package com.zalmeren.pci.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SendRec {
	public static final int MESSAGE_LENGHT = 50 * 1024; // 每次以块形式提取字节时的字节块大小50k
	private InputStream input = null;
	private OutputStream output = null;

	public SendRec() {

	}

	public SendRec(InputStream input, OutputStream output) {
		this.input = input;
		this.output = output;
	}

	public void setInputStream(InputStream input) {
		this.input = input;
	}

	public void setOutputStream(OutputStream output) {
		this.output = output;
	}

	/**
	 * 接收字节数据
	 * 
	 * @return
	 * @throws java.io.IOException
	 */
	public byte[] recieveByte() throws IOException {
		ByteArrayOutputStream barray = new ByteArrayOutputStream();

		BufferedInputStream bInput = new BufferedInputStream(input);
		byte[] buffer = new byte[4096];
		int ch;
		// Returns only at end of stream, so over a socket the peer must close or shut down its
		// output first.
		while ((ch = bInput.read(buffer)) != -1) {
			barray.write(buffer, 0, ch);
		}
		barray.close();
		return barray.toByteArray();
	}
	/**
	 * 发送信息
	 * 
	 * @param btSend
	 * @return
	 */
	public boolean SendByte(byte[] btSend) {
		
		boolean blSend = false;
		
		try {
			if( btSend == null) {
				return blSend;
			}
			BufferedOutputStream bOut = new BufferedOutputStream(output);
			
			int length  = btSend.length;
			int start = 0;

            // A 120000-byte array is written as 51200, 51200 and 17600 bytes; an empty array
            // writes nothing, still flushes and returns true.
            int offset = (length >= MESSAGE_LENGHT) ? (MESSAGE_LENGHT) : length;
            do {
                bOut.write(btSend, start, offset);
                start = start + offset;
                offset = length - start;

                offset = (offset > MESSAGE_LENGHT) ? (MESSAGE_LENGHT)
                        : offset;
            } while (length >  start);
            bOut.flush();
            blSend = true;
		} catch (IOException e)
		{
			
			e.printStackTrace();
			blSend = false;
		}
		
		
		return blSend;
	}

	public void close() {
		try {

			input.close();
		} catch (Exception e) {

		}
		try {

			output.close();
		} catch (Exception e) {

		}
	}
}
