/*
 * Helpers for converting between byte arrays, little-endian ints and strings, and for fitting
 * strings to fixed widths. PackMessageHandler uses the instance methods to slice packets and read
 * their numeric text fields. PackMessageHead uses the static StringWork to fit header fields to
 * their widths. All byte-to-string conversions here use the platform default charset. Str2Int and
 * String2Int run the same logic, as do StrWork and StringWork; the only difference is instance
 * versus static.
 */
package com.zalmeren.pci.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 数据操作类
 *
 */
public class ByteUtil {
    
    /**
     * The class has no fields, so every instance behaves the same.
     */
    public ByteUtil()
    {
              
                
    }
    
    /**
     * 取字节数据
     * @return
     */
    public byte[] BreakByte(byte[] buff,int start,int len) throws IOException
    {
        
        // Copies len bytes, starting at index start, into a new array. Out-of-range arguments make
        // ByteArrayOutputStream.write throw IndexOutOfBoundsException, not IOException. A len of 0
        // gives an empty array.
        ByteArrayOutputStream barray = new ByteArrayOutputStream();
        barray.write(buff,start,len);
        byte[] btBarray =barray.toByteArray();
        barray.close();
        
        return btBarray;
    }

    /**
      * 把一个Int转换成byte[4]
     * @param send 源int
     * @return byte[]
     * @throws IOException
     */
    public byte[] Int2Byte(int send) throws IOException
    {
       byte [] bTemp  = new byte[4];
       for(int i=0;i<4;i++)
       {
           // Little-endian: byte i holds bits 8i to 8i+7. For example, 0x01020304 becomes
           // {0x04,0x03,0x02,0x01}.
           bTemp[i]=((byte)((send >> (i*8))&0xff));
       }
        
        return bTemp;
        
    }
    /**
     * 把一个byte转化为Int
     * @param rec byte[]
     * @return int
     * @throws IOException
     */
    public int Byte2Int(byte[] rec) throws IOException
    {
        // Reads at most the first four bytes, least significant first, which is the reverse of
        // Int2Byte. An empty array gives 0.
        int len=rec.length;
        if(len>4) len=4;
        int ret=0;
        for(int i=0;i<len;i++)
        {
        	// Works from the last byte used down to the first. For example, {0x01,0x02}: ret=2,
        	// then 2*256+1=513. With four 0xFF bytes the int arithmetic wraps to -1, so negative
        	// values from Int2Byte round-trip.
        	ret = ret*256+(rec[len-i-1]&0xff);
        	
        }
        return ret;
        
    }
    
	/**
	 * 把一个byte转化为Int
	 * @param rec byte[]
	 * @param start
	 * @param length
	 * @return int
	 * @throws IOException
	 */public int Byte2Int(byte[] rec,int start,int length) throws IOException
    {
        int len=length;
        if(length>4) len=4;
        int ret=0;
        for(int i=0;i<len;i++)
        {
        	// Same little-endian reading as above, but over rec[start] to rec[start+len-1]. When
        	// length is over 4, only the first four bytes after start are read.
        	ret = ret*256+(rec[start+(len-i-1)]&0xff);
        	
        }
        return ret;
        
    }
    /**
     * 把一个String转化为byte[]
     * @param send 源String 
     * @return byte[]
     * @throws IOException
     */
    public byte[] String2Byte(String send) throws IOException
    {
        // Encodes with the default charset, so the byte count matches the character count only
        // when every character encodes as one byte.
        return send.getBytes();
    }
	/**
	 * 把一个byte[]转化为String
	 * @param rec byte[]
	 * @return String
	 * @throws IOException
	 */    public String Byte2String(byte[] rec) throws IOException
    {
        // Decodes the whole array with the default charset.
        return new String(rec);
    }
    
    /**
     * 把一个byte数组(start位置开始,长度为length)转化为String
     * @param rec byte[]
     * @param start
     * @param length
     * @return String
     * @throws IOException
     */
    public String Byte2String(byte[] rec,int start,int length) throws IOException
    {
    	// Copies length bytes from start before decoding; an out-of-range start or length throws
    	// ArrayIndexOutOfBoundsException. PackMessageHandler reads its numeric fields this way,
    	// for example the ten bytes at offset 135.
    	byte[] b = new byte[length];
    	for (int i=0;i<length;i++){
    		b[i] = rec[start+i];
    	}
        return new String(b);
    }


    /**
     * Never throws on bad text. Null is treated as "0", surrounding whitespace is trimmed, and
     * anything Integer.parseInt rejects (empty, letters, out of int range) gives 0. For example, "
     * 0042 " gives 42, "12a" gives 0 and "-5" gives -5.
     */
    public int Str2Int(String strNum)
    {
        int iNum = 0;

        if (strNum == null)
        {
            strNum = "0";
        }

        if (strNum == "")
        {
            strNum = "";
        }

        strNum = strNum.trim();

        try
        {
            iNum = Integer.parseInt(strNum);
        }
        catch (java.lang.NumberFormatException e)
        {
            iNum = 0;
        }

        return iNum;
    }

    
    /**
     * Same conversion as Str2Int, callable without an instance.
     */
    public static int String2Int(String strNum)
    {
        int iNum = 0;

        if (strNum == null)
        {
            strNum = "0";
        }

        if (strNum == "")
        {
            strNum = "";
        }

        strNum = strNum.trim();

        try
        {
            iNum = Integer.parseInt(strNum);
        }
        catch (java.lang.NumberFormatException e)
        {
            iNum = 0;
        }

        return iNum;
    }

    /**
     * Trims the input, then right-aligns it to iLength by putting filler in front, or keeps only
     * its first iLength characters. For example, ("42",5,"0") gives "00042", ("abcdef",3,"0")
     * gives "abc", and null is treated as "".
     */
    public String StrWork(String strTemp, int iLength, String strFil)
    {
        StringBuffer sbCommand = new StringBuffer();

        if (strTemp == null)
        {
            strTemp = "";
        }

        strTemp = strTemp.trim();

        if (strTemp.length() < iLength)
        {
            // Each step appends all of strFil, so the result is exactly iLength long only when
            // strFil is one character.
            for (int i = 0; i < (iLength - strTemp.length()); i++)
            {
                sbCommand.append(strFil);
            }

            for (int i = 0; i < strTemp.length(); i++)
            {
                sbCommand.append(strTemp.charAt(i));
            }
        }
        else if (strTemp.length() > iLength)
        {
            sbCommand.append(strTemp.substring(0, iLength));
        }
        else if (strTemp.length() == iLength)
        {
            sbCommand.append(strTemp);
        }

        return sbCommand.toString();
    }

    /**
     * Same logic as StrWork, in a static form; PackMessageHead calls it with a space filler to fit
     * every header field to its width.
     */
    public static String StringWork(String strTemp, int iLength, String strFil)
    {
        StringBuffer sbCommand = new StringBuffer();

        if (strTemp == null)
        {
            strTemp = "";
        }

        strTemp = strTemp.trim();

        if (strTemp.length() < iLength)
        {
            for (int i = 0; i < (iLength - strTemp.length()); i++)
            {
                sbCommand.append(strFil);
            }

            for (int i = 0; i < strTemp.length(); i++)
            {
                sbCommand.append(strTemp.charAt(i));
            }
        }
        else if (strTemp.length() > iLength)
        {
            sbCommand.append(strTemp.substring(0, iLength));
        }
        else if (strTemp.length() == iLength)
        {
            sbCommand.append(strTemp);
        }

        return sbCommand.toString();
    }
    
    /**
     * Mirror of StringWork: trims, then left-aligns by putting filler after the text, and when the
     * text is too long keeps its last characters instead of its first. For example, ("7",3,"0")
     * gives "700".
     */
    public static String stringRightFil(String strTemp, int iLength, String strFil)
    {
        StringBuffer sbCommand = new StringBuffer();

        if (strTemp == null)
        {
            strTemp = "";
        }

        strTemp = strTemp.trim();

        if (strTemp.length() < iLength)
        {
        	for (int i=0;i<strTemp.length();i++)
        	{
                sbCommand.append(strTemp.charAt(i));        		
        	}
        	
            for (int i = 0; i < (iLength - strTemp.length()); i++)
            {
                sbCommand.append(strFil);
            }
        }
        else if (strTemp.length() > iLength)
        {
        	// keep the last iLength characters
        	int j = strTemp.length()-iLength;
            // For example, "12345" with iLength 3 gives j=2 and the result "345".
            sbCommand.append(strTemp.substring(j, strTemp.length()));
        }
        else if (strTemp.length() == iLength)
        {
            sbCommand.append(strTemp);
        }

        return sbCommand.toString();
    }
    
	
	
}
