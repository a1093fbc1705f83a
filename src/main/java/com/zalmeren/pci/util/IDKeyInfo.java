/*
 * Process-wide counter starting at 100000; init creates it once, and getNextKey returns the value
 * then increments it, so init must come first.
 */
package com.zalmeren.pci.util;

/**
 * ID生成内部自增长实体对象
 */
public class IDKeyInfo {
	// 实体自增长类
	private static IDKeyInfo idkeySelf = null;

	private int iIDKey;

	private IDKeyInfo() {
		iIDKey = 100000;
	}

	/**
	 * 初始化提供ID自增数据源
	 */
	public synchronized static void init() {
		if (idkeySelf == null) {
			idkeySelf = new IDKeyInfo();
		}
	}

	/**
	 * 获取下一个ID自增序号
	 * 
	 * @return 返回生成的ID号
	 */
	public synchronized static int getNextKey() {
		return idkeySelf.iIDKey++;
	}

}
