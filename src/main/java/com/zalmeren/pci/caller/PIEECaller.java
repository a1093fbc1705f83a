package com.zalmeren.pci.caller;

/**
 * 外网客户端调用接口
 * 
 */
public abstract interface PIEECaller {

}
