/*
 * Carries the header values for one call: the calling user and unit, PKI ID, command, message
 * type, version, sender ID and the async and push flags. Each field is a plain String with a
 * getter and setter, with no defaults or checks here, so any field left unset stays null.
 */
package com.zalmeren.pci.api;

/**
 * 调用用户等信息类：一次调用的报文头取值
 */
public class Parameter {
	private String userCardId;
	private String userName;
	private String userUnit;
	private String pkiId;
	/**
	 * The command chooses the operation; the callers shown use 1001 to send and 1002 to poll for a
	 * result.
	 */
	private String command;
	private String messageType;
	private String version;
	private String sendId;
	/**
	 * "1" has results delivered to the receive service, "0" keeps them to be polled.
	 */
	private String isAsync;
	private String isPush;

	public String getUserCardId() {
		return userCardId;
	}
	public void setUserCardId(String userCardId) {
		this.userCardId = userCardId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserUnit() {
		return userUnit;
	}
	public void setUserUnit(String userUnit) {
		this.userUnit = userUnit;
	}
	public String getPkiId() {
		return pkiId;
	}
	public void setPkiId(String pkiId) {
		this.pkiId = pkiId;
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getSendId() {
		return sendId;
	}
	public void setSendId(String sendId) {
		this.sendId = sendId;
	}
	public String getIsAsync() {
		return isAsync;
	}
	public void setIsAsync(String isAsync) {
		this.isAsync = isAsync;
	}
	public String getIsPush() {
		return isPush;
	}
	public void setIsPush(String isPush) {
		this.isPush = isPush;
	}
}
