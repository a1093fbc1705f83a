/*
 * Lazily created single helper that builds ID strings from four parts: an application ID, the
 * current millisecond time fitted to 13 characters, a node number, and the next IDKeyInfo counter
 * value fitted to 6 characters. IDKeyInfo.init must have run first, as the IDGenerator constructor
 * does.
 */
package com.zalmeren.pci.util;

public class SByteBeanHelp {
	private static SByteBeanHelp sbh = null;

	/**
	 * 私有化构造器
	 */
	private SByteBeanHelp() {
	}

	/**
	 * 获得辅助对象
	 * 
	 * @return 返回唯一对象
	 */
	public static SByteBeanHelp getSByteBeanHelp() {
		if (sbh == null) {
			sbh = new SByteBeanHelp();
		}
		return sbh;
	}

	/**
	 * 获得下一个ID内容
	 * 
	 * @param strAppId
	 *            应用ID
	 * @return 返回ID号
	 */
	public synchronized String getNextId(String strAppId) {
		// Same layout as the two-argument form, but the node number comes from the ConfigCache
		// bean's racNum.
		return strAppId + stringRightFil(String.valueOf(System.currentTimeMillis()), 13, "0") + ConfigCache.getInstance()
				.getBean().getRacNum() + stringRightFil("" + IDKeyInfo.getNextKey(), 6, "0");
	}

	/**
	 * 获得下一个ID内容<br>
	 * 由应用ID、13位时间戳、应用节点号和6位自增序号组成
	 * 
	 * @param strAppId
	 *            应用ID
	 * @param racNum
	 *            应用节点号
	 * @return 返回ID
	 */
	public synchronized String getNextId(String strAppId, String racNum) {

		return strAppId + stringRightFil(String.valueOf(System.currentTimeMillis()), 13, "0") + racNum
		+ stringRightFil("" + IDKeyInfo.getNextKey(), 6, "0");
	}

	/**
	 * 字符串左对齐不足字符进行用户填充
	 * 
	 * @param strTemp
	 *            字符串内容
	 * @param iLength
	 *            字符串长度
	 * @param strFil
	 *            填充内容
	 * @return 返回左对齐的字符串
	 */
	public synchronized String stringRightFil(String strTemp, int iLength, String strFil) {
		// Trims the input, then either right-pads it with copies of strFil or keeps only its last
		// iLength characters. For example, ("123",6,"0") gives "123000" and ("1234567",6,"0")
		// gives "234567"; null counts as empty.
		StringBuffer sbCommand = new StringBuffer();
        if (strTemp == null) strTemp = "";
		strTemp = strTemp.trim();
		if(strTemp.length() < iLength){
			 int j;
			 for (j = 0; j < strTemp.length(); j++) {
		            sbCommand.append(strTemp.charAt(j));
		        }
			 for (j = 0; j < (iLength - strTemp.length()) ; j++) {
		            sbCommand.append(strFil);
		        }
		} else if(strTemp.length() > iLength){
			int j = strTemp.length() - iLength;
			 sbCommand.append(strTemp.substring(j, strTemp.length()));
			
		} else if(strTemp.length() == iLength){
			sbCommand.append(strTemp);
		}
		 
	    return  sbCommand.toString();
	}

	public static void main(String[] args) {
		SByteBeanHelp sbh = SByteBeanHelp.getSByteBeanHelp();
		System.out.println(sbh.getNextId("59856"));
	}
}
