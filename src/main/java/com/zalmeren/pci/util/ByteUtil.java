/*
 * Helpers for moving between bytes, ints and fixed-width strings. Ints are packed little-endian in
 * four bytes, and strings convert with the platform default charset. The padding helpers trim
 * their input, then fill or cut it to an exact length. Some methods exist as an instance form and
 * a static form with the same body: Str2Int and String2Int, and StrWork and StringWork.
 */
package com.zalmeren.pci.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteUtil {




	/**
	 * Returns a new array holding len bytes of buff from start; ByteArrayOutputStream.write throws
	 * IndexOutOfBoundsException if that range lies outside buff.
	 */
	public byte[] BreakByte(byte[] buff,int start,int len)throws IOException{
		ByteArrayOutputStream barray=new ByteArrayOutputStream();
		barray.write(buff,start,len);
		barray.close();
		byte[] btBarray=barray.toByteArray();
		return btBarray;
	}
	/**
	 * Least significant byte first: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
	 */
	public byte[] Int2Byte(int send){
		byte[] bTemp=new byte[4];
		for(int i=0;i<4;i++)
			bTemp[i]=(byte)((send >> (i*8)) & 0xff);
		return bTemp;

	}

  /**
   * Inverse of Int2Byte. It reads at most the first four bytes, walking from the highest index
   * down so each step shifts the total left by 8 bits. {0x04, 0x03, 0x02, 0x01} gives 0x01020304,
   * and an empty array gives 0.
   */
  public int Byte2Int(byte[] rec){
      int len = rec.length;
      if(len > 4) len = 4;
      int ret = 0;
      for(int i = 0; i < len; i ++)
      {
          ret = ret * 256 + (rec[len - i - 1] & 0xFF);
      }
      return ret;
  }

  /**
   * Same decoding over rec[start] to rec[start + length - 1], capped at four bytes.
   */
  public int Byte2Int(byte[] rec,int start,int length){
    int len = length;
    if(length > 4) len = 4;
    int ret = 0;
    for(int i = 0; i < len; i ++)
    {
        ret = ret * 256 + (rec[start + (len - i - 1)] & 0xFF);
    }
    return ret;
  }

	public byte[] String2Byte(String send){
		return	send.getBytes();
	}

	public String Byte2String(byte[] rec){
		return new String(rec);

	}

	/**
	 * Copies length bytes from start and decodes them with the default charset.
	 */
	public String Byte2String(byte[] rec,int start,int length)
	{
		byte[] b=new byte[length];
	      for(int i=0;i<length;i++)
	    	  b[i]=rec[start+i];
	       return new String(b);

	    }
	/**
	 * Null counts as "0"; the text is trimmed, and anything Integer.parseInt rejects, such as ""
	 * or "12a", gives 0.
	 */
	public int Str2Int(String strNum)
	{
	if(strNum == null)
	  strNum = "0";
	if(strNum == "")
	  strNum = "";
	strNum = strNum.trim();
	int iNum;
	try
	{
	  iNum = Integer.parseInt(strNum);
	}
	catch(NumberFormatException e)
	{
	  iNum = 0;
	}
	return iNum;
	}

	public static int String2Int(String strNum)
	{
	if(strNum == null)
	  strNum = "0";
	if(strNum == "")
	  strNum = "";
	strNum = strNum.trim();
	int iNum;
	try
	{
	  iNum = Integer.parseInt(strNum);
	}
	catch(NumberFormatException e)
	{
	  iNum = 0;
	}
	return iNum;
	}

	/**
	 * Left-fills to iLength: after trimming, a shorter string gets strFil added once per missing
	 * character in front, so ("12", 5, "0") gives "00012". A longer string keeps its first iLength
	 * characters. A filler longer than one character makes the result longer than iLength.
	 */
	public   String StrWork(String strTemp, int iLength, String strFil) {
	    StringBuffer sbCommand = new StringBuffer();
	    if (strTemp == null)
	      strTemp = "";
	    strTemp = strTemp.trim();
	    if (strTemp.length() < iLength) {
	      int i;
	      for (i = 0; i < iLength - strTemp.length(); i++) {
	        sbCommand.append(strFil);
	      }
	      for (i = 0; i < strTemp.length(); i++) {
	        sbCommand.append(strTemp.charAt(i));
	      }
	    }
	    else if (strTemp.length() > iLength) {
	      sbCommand.append(strTemp.substring(0, iLength));
	    }
	    else if (strTemp.length() == iLength) {
	      sbCommand.append(strTemp);
	    }
	    return sbCommand.toString();
	  }
	  public static String StringWork(String strTemp, int iLength, String strFil) {
	    StringBuffer sbCommand = new StringBuffer();
	    if (strTemp == null)
	      strTemp = "";
	    strTemp = strTemp.trim();
	    if (strTemp.length() < iLength) {
	      int i;
	      for (i = 0; i < iLength - strTemp.length(); i++) {
	        sbCommand.append(strFil);
	      }
	      for (i = 0; i < strTemp.length(); i++) {
	        sbCommand.append(strTemp.charAt(i));
	      }
	    }
	    else if (strTemp.length() > iLength) {
	      sbCommand.append(strTemp.substring(0, iLength));
	    }
	    else if (strTemp.length() == iLength) {
	      sbCommand.append(strTemp);
	    }
	    return sbCommand.toString();
	  }
	  /**
	   * Right-fill counterpart: ("12", 5, " ") gives "12   ", and ("abcdef", 4, " ") gives "cdef".
	   */
	  public static String stringRightFil(String strTemp, int iLength, String strFil) {
	    StringBuffer sbCommand = new StringBuffer();
	    if (strTemp == null)
	      strTemp = "";
	    strTemp = strTemp.trim();
	    if (strTemp.length() < iLength) {
	      int j;
	      for ( j = 0; j < strTemp.length(); j++) {
	        sbCommand.append(strTemp.charAt(j));
	      }
	      for ( j = 0; j < iLength - strTemp.length(); j++) {
	        sbCommand.append(strFil);
	      }
	    }
	    else if (strTemp.length() > iLength) {
	      // 保留末尾的 iLength 个字符
	      int j = strTemp.length() - iLength;
	      sbCommand.append(strTemp.substring(j, strTemp.length()));
	    }
	    else if (strTemp.length() == iLength) {
	      sbCommand.append(strTemp);
	    }
	    return sbCommand.toString();
	  }


}
