/*
 * Holds the header fields of a message package. Every string getter returns exactly its wire width
 * (2, 12, 16, 32, 18, 32, 12, 4, 4, 1, 1, 1). It does this with ByteUtil.StringWork, which trims,
 * right-aligns with spaces and truncates long values to their first characters. Most setters store
 * the already-fitted value, so a null field reads back as spaces rather than null.
 */
package com.zalmeren.pci.message;

/**
 * <p>Title: PIEE2.0</p>
 
 * <p>Description: 公安部消息报文头信息类</p>
 
 */

public class PackMessageHead {
	/**
	 * Only PackMessageHandler.transact sets mesgNum and mesgLength; tranparse reads the count and
	 * length straight from the bytes and never stores them here.
	 */
	private int mesgNum;
	private int mesgLength;
	private String version;
	private String sendId;
	private String licence;
	private String cardId;
	private String pkiId;
	private String userName;
	private String userUnit;
	private String command;
	private String messageType;
	private String nodeIndex;
	private String isPush;
	private String isAsync;

    public String getNodeIndex()
    {
		// setNodeIndex stores its input unchanged, so the fit to one character happens here; null
		// reads as " ".
		return ByteUtil.StringWork(nodeIndex, 1, " ");
	}
	public void setNodeIndex(String nodeIndex)
    {
		this.nodeIndex = nodeIndex;
	}
	public String getPkiId()
	{
		return ByteUtil.StringWork(pkiId, 32, " ");
	}
	/**
	 * Stored raw, like nodeIndex; getPkiId fits it to 32 characters.
	 */
	public void setPkiId(String pkiId) {
		this.pkiId = pkiId;
	}
	public int getMesgNum() {
		return mesgNum;
	}
	public void setMesgNum(int mesgNum) {
		this.mesgNum = mesgNum;
	}
	public int getMesgLength() {
		return mesgLength;
	}
	public void setMesgLength(int mesgLength) {
		this.mesgLength = mesgLength;
	}
	public String getVersion() {
		return ByteUtil.StringWork(version,2," ");
	}
	public void setVersion(String version) {
		// For example, "1" is stored as " 1" and "1234" as "12".
		this.version = ByteUtil.StringWork(version,2," ");
	}
	public String getSendId() {
		return ByteUtil.StringWork(sendId,12," ");
	}
	public void setSendId(String sendId) {
		// Trimming moves padding to the front: "AB" followed by ten spaces becomes ten spaces
		// followed by "AB".
		this.sendId = ByteUtil.StringWork(sendId,12," ");
	}
	public String getLicence() {
		return ByteUtil.StringWork(licence,16," ");
	}
	public void setLicence(String licence) {
		this.licence = ByteUtil.StringWork(licence,16," ");
	}
	public String getCardId() {
		return ByteUtil.StringWork(cardId,18," ");
	}
	public void setCardId(String cardId) {
		this.cardId = ByteUtil.StringWork(cardId,18," ");
	}
	public String getUserName() {
		return ByteUtil.StringWork(userName,32," ");
	}
	public void setUserName(String userName) {
		this.userName = ByteUtil.StringWork(userName,32," ");
	}
	public String getUserUnit() {
		return ByteUtil.StringWork(userUnit,12," ");
	}
	public void setUserUnit(String userUnit) {
		this.userUnit = ByteUtil.StringWork(userUnit,12," ");
	}
	public String getCommand() {
		return ByteUtil.StringWork(command,4," ");
	}
	public void setCommand(String command) {
		this.command = ByteUtil.StringWork(command,4," ");
	}
	public String getMessageType() {
		return ByteUtil.StringWork(messageType,4," ");
	}
	public void setMessageType(String messageType) {
		this.messageType = ByteUtil.StringWork(messageType,4," ");
	}

	public String getIsPush() {
		return ByteUtil.StringWork(isPush,1," ");
	}
	public void setIsPush(String isPush) {
		this.isPush = ByteUtil.StringWork(isPush,1," ");
	}
	public String getIsAsync() {
		return ByteUtil.StringWork(isAsync,1," ");
	}
	public void setIsAsync(String isAsync) {
		this.isAsync = ByteUtil.StringWork(isAsync,1," ");
	}

}
