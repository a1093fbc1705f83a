package com.zalmeren.pci.util;

/**
 * Id生成器封装类
 */
public class IDGenerator {
	private static IDGenerator idgener = null;
	private String strAppId = "";

	/**
	 * 私有化，初始化应用ＩＤ，　向其他组件提供具备ＩＤ生成功能的类定义
	 * 
	 * @param strAppId
	 *            应用标识
	 */
	private IDGenerator(String strAppId) {
		// App id is trimmed and forced to exactly 12 characters: shorter ids are right padded with
		// "0", longer ones keep their last 12.
		this.strAppId = ByteUtil.stringRightFil(strAppId, 12, "0");
		IDKeyInfo.init();

	}

	/**
	 * 创建生成器的新实例
	 * 
	 * @param strAppId
	 *            应用标识
	 * @return 返回生成器
	 */

	public static IDGenerator getInstance(String strAppId) {
		// Each call replaces the stored instance; the counter behind IDKeyInfo is shared and is
		// not reset.
		idgener = new IDGenerator(strAppId);

		return idgener;
	}

	/**
	 * 按指定的应用节点号生成ID
	 * 
	 * @param racNum
	 *            应用节点号
	 * @return 返回生成的ID号
	 */
	public synchronized String getNextId(String racNum) {
		return SByteBeanHelp.getSByteBeanHelp().getNextId(this.strAppId, racNum);
	}

	/**
	 * Uses the node number from ConfigCache instead of a caller supplied one.
	 */
	public synchronized String getNextId() {
		return SByteBeanHelp.getSByteBeanHelp().getNextId(this.strAppId);
	}

}
