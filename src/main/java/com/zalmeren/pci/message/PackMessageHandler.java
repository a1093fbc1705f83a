/*
 * Builds and parses a message package made of a 148-byte fixed text header followed by
 * sub-messages laid end to end. transact writes the head fields, then the total length and
 * sub-message count, then each SubMessage as encoded by SubMessageHandler. tranparse goes the
 * other way: it validates btMessage, fills head from the first 135 characters and rebuilds list by
 * slicing off one sub-message at a time. The handler holds head, list and btMessage as shared
 * state. A handler built from bytes must run tranparse, or getHead for the header only, before its
 * contents reflect those bytes.
 */
package com.zalmeren.pci.message;

import com.zalmeren.pci.exception.MessageParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PackMessageHandler implements IMessageHandler{
	
	/**
	 * Raw list whose order is the wire order; elements are cast to SubMessage on read, so any
	 * other element type causes a ClassCastException in transact or getChild.
	 */
	ArrayList list = new ArrayList();
	/**
	 * Packet bytes to parse; the same array reference is kept and returned, with no copy made.
	 */
	private byte[] btMessage;
	/**
	 * Starts empty; because its getters pad null fields with spaces, transact on a fresh handler
	 * emits a header of spaces.
	 */
	private PackMessageHead head = new PackMessageHead();
	
    /**
     * 构造函数
     */
	public PackMessageHandler(){
	}
	
    /**
     * 构造函数
     */
	public PackMessageHandler(byte[] btMessage){
		this.btMessage = btMessage;
	}
	
	/**
	 * 转换成网络数据
	 * @return
	 * @throws IOException
	 */
	public byte[] transact() throws IOException{
        // Header fields in wire order. Each getter fits its field to a fixed width:
        // 2+12+16+32+18+32+12+4+4+1+1+1 = 135 characters. Bytes 135 to 147 (length and count) are
        // written below.
        StringBuffer mesghead = new StringBuffer();
		mesghead.append(this.head.getVersion());
        mesghead.append(this.head.getSendId());
        mesghead.append(this.head.getLicence());
        mesghead.append(this.head.getPkiId());
        mesghead.append(this.head.getCardId());
        mesghead.append(this.head.getUserName());
        mesghead.append(this.head.getUserUnit());
        mesghead.append(this.head.getCommand());
        mesghead.append(this.head.getMessageType());
        mesghead.append(this.head.getNodeIndex());
        mesghead.append(this.head.getIsPush());
        mesghead.append(this.head.getIsAsync());
        
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ByteUtil byteUtil = new ByteUtil();

        // transact writes the count into head as a side effect. A single SubMessageHandler is
        // reused, and setSubMessage must come before each of its transact calls.
        this.head.setMesgNum(list.size());
        SubMessageHandler messageHandler = new SubMessageHandler();
        for (int i = 0; i < list.size(); i++)
        {
        	SubMessage message = (SubMessage)list.get(i);
        	messageHandler.setSubMessage(message);
        	byteOut.write(messageHandler.transact());
        }
        byte[] byTemp=byteOut.toByteArray();
        // Body length only; the 148 header bytes are added when the length field is written.
        this.head.setMesgLength(byTemp.length);    
        byteOut.close();
        // A second stream is needed because the header goes first, but its length field is only
        // known once the body has been encoded.
        byteOut = new ByteArrayOutputStream();
        
        // One byte per character, so the offsets 135, 145 and 148 that tranparse uses always line
        // up; a character outside ISO-8859-1 goes out as '?'.
        byteOut.write(mesghead.toString().getBytes("ISO-8859-1"));
        // For example, a 300-byte body with two sub-messages gives the length field "0000000448"
        // and the count field "002".
        byteOut.write(byteUtil.StrWork(""+(this.head.getMesgLength()+148),10,"0").getBytes());
        byteOut.write(byteUtil.StrWork(""+this.head.getMesgNum(),3,"0").getBytes());
        byteOut.write(byTemp);
        byte[] byAllTemp = byteOut.toByteArray();
        byteOut.close();
        
        return byAllTemp;
	}
	
	/**
	 * 网络数据解析
	 * @throws IOException
	 */
	public void tranparse() throws IOException{
		// With no bytes set, parsing does nothing and head and list keep their current values.
		if (this.btMessage != null){
			// Clearing first means a second call replaces the list instead of adding duplicates.
			this.list.clear();
			int iAllLength = 0;
			int iMessageNum = 0;
	    	ByteUtil byteUtil = new ByteUtil();             	
			if (this.btMessage.length < 148){
				throw new MessageParseException("解析报文包出错:报文长度不正确");
			}
			// 文件总长度          10
			iAllLength = byteUtil.Str2Int(byteUtil.Byte2String(this.btMessage,135,10));
			// Str2Int turns non-numeric text into 0, which fails this check. Bytes after
			// iAllLength are ignored.
			if (iAllLength < 148 || iAllLength > this.btMessage.length){
				throw new MessageParseException("解析报文包出错:报文长度不正确");
			}
			// 请求方标识          12
			// 业务类别标识        16
			// 公安部证书序列号    32
			// PKI卡CRC值         18
			// 用户名称            32
			// 用户所属单位        12
			// 报文内容类别        4       报文命令 大类 000X
			// 报文编号流水号      4       报文命令       XXXX
			// 节点索引号          1        
			// 是否推送            1        
			// 是否异步            1        
	    	// 各节点报文数        3
			iMessageNum = byteUtil.Str2Int(byteUtil.Byte2String(this.btMessage,145,3));
			String msgHead = byteUtil.Byte2String(btMessage,0,148);
			
			// Overwrites all head string fields from this packet.
			parseMsgHeader(msgHead);
			
			byte[] byMessagePack=null;
			byte[] byteSubMess = null;
			int byMessagePackLength = 0;
	    	try
	    	{               		
	    		// The body is bytes 148 to iAllLength-1.
	    		byMessagePack = byteUtil.BreakByte(this.btMessage, 148,iAllLength-148);
	    	}
	    	catch (IOException ex)
	    	{
	    		throw new MessageParseException("解析报文包出错:" + ex.getMessage());
	    	}
			
			// Each pass removes one sub-message from the front of byMessagePack. If the count is
			// higher than the sub-messages present, a later pass fails the 20-byte check; if it is
			// lower, the leftover bytes are ignored.
			for (int i=1;i<=iMessageNum;i++){
				if (byMessagePack.length < 20){
					throw new MessageParseException("解析报文包出错:报文长度不正确");
				}
				// The first ten characters give the payload length, not counting the 20-byte
				// prefix. For example, "0000000050" means a 70-byte sub-message, so the remaining
				// body must hold at least 70 bytes. A length of 0 passes and yields a prefix-only
				// sub-message.
				byMessagePackLength = byteUtil.Str2Int(byteUtil.Byte2String(byMessagePack,0,10));
				if (byMessagePackLength < 0 || byMessagePackLength > byMessagePack.length - 20){
					throw new MessageParseException("解析报文包出错:报文长度不正确");
				}
				byteSubMess = null;		
				
		    	try
		    	{               		
		    		byteSubMess = byteUtil.BreakByte(byMessagePack, 0,byMessagePackLength+20);
		    	}
		    	catch (IOException ex)
		    	{
		    		throw new MessageParseException("解析报文包出错:" + ex.getMessage());
		    	}
				
		    	// Each sub-message is decoded into a new SubMessage, so entries in the list never
		    	// share state.
		    	SubMessageHandler subMsgHandler = new SubMessageHandler(byteSubMess);
				subMsgHandler.setSubMessage(new SubMessage());
				subMsgHandler.tranparse();
				this.list.add(subMsgHandler.getSubMessage());
				
		    	try
		    	{               		
		    		// Keeps only the bytes after the sub-message just consumed.
		    		byMessagePack = byteUtil.BreakByte(byMessagePack, byMessagePackLength+20,byMessagePack.length-20-byMessagePackLength);
		    	}
		    	catch (IOException ex)
		    	{
		    		throw new MessageParseException("解析报文包出错:" + ex.getMessage());
		    	}
			}		
		}
		
	}
	
	/**
	 * msgHead must have at least 135 characters; its offsets mirror the order used by transact.
	 * Most setters trim and then right-align, so a wire value "AB" followed by ten spaces is
	 * stored as ten spaces then "AB". setPkiId and setNodeIndex store the raw slice, and their
	 * getters align it on read.
	 */
	private void parseMsgHeader(String msgHead){
        this.head.setVersion(msgHead.substring(0,2));       //公安部接口版本
        this.head.setSendId(msgHead.substring(2,14));       //请求方标识
        this.head.setLicence(msgHead.substring(14,30));     //请求方证书	
        this.head.setPkiId(msgHead.substring(30,62));       //PKI卡号
        this.head.setCardId(msgHead.substring(62,80));      //PKI卡对应序列号
        this.head.setUserName(msgHead.substring(80,112));   //PKI持卡人
        this.head.setUserUnit(msgHead.substring(112,124));  //PKI持卡人	证书单位
        this.head.setCommand(msgHead.substring(124,128));   //报文命令          type
        this.head.setMessageType(msgHead.substring(128,132)); //报文类型   typeId
        this.head.setNodeIndex(msgHead.substring(132,133));   //接口序号
        this.head.setIsPush(msgHead.substring(133,134));      //是否推送
        this.head.setIsAsync(msgHead.substring(134,135));     //是否异步
	}
	
	/**
	 * 取得该MessageHead的子集合列表。
	 *
	 * @return 子Messge列表
	 */
	public ArrayList getMsgList()
	{
		// ArrayList.clone is shallow: adding to or removing from the copy leaves the handler
		// alone, but the SubMessage objects are shared.
		return (ArrayList)list.clone();
	}
	
	/**
	 * Appends at the end, which is the position transact will encode it in.
	 */
	public void add(SubMessage o)
	{
		list.add(o);		
	}
	
	/**
	 * ArrayList.remove(Object) removes the first element that is equal by equals, and does nothing
	 * if none is.
	 */
	public void remove(SubMessage o)
	{
		list.remove(o);		
	}
	
	/**
	 * 取得Message的子元素。
	 *
	 * @param i 第i个子元素
	 * @throws IndexOutOfBoundsException 序号超出范围时出现
	 * @return 第indx个子Messge对象
	 */
	public SubMessage getChild(int i)
	{
		// Zero-based index in wire order.
		return (SubMessage)list.get(i);
		
	}	

	/**
	 * Returns the stored array itself, so changes to it affect later parsing.
	 */
	public byte[] getMessageByte() {
		return btMessage;
	}

	/**
	 * Parses only the header, and leaves list as it is. It does so lazily, when there are bytes
	 * and version is blank; getVersion pads a null version to two spaces, so the trim yields "".
	 * A handler with no bytes, such as one about to be filled, returns its head as it is. Once
	 * version is set, later setBtMessage calls do not refresh the header until tranparse runs.
	 */
	public PackMessageHead getHead() throws IOException {
		if (btMessage != null && (null == this.head.getVersion() || "".equals(this.head.getVersion().trim()))){
			ByteUtil byteUtil = new ByteUtil();
			if (btMessage.length < 148){
				throw new MessageParseException("解析报文包出错:报文长度不正确");
			}
			String msgHead = byteUtil.Byte2String(btMessage,0,148);
			parseMsgHeader(msgHead);
		}
		return head;
	}

	/**
	 * transact later writes mesgNum and mesgLength into the object passed in here.
	 */
	public void setHead(PackMessageHead head) {
		this.head = head;
	}

	/**
	 * Does not reparse; call tranparse afterwards to refresh head and list from the new bytes.
	 */
	public void setBtMessage(byte[] bs) {
		btMessage = bs;
	}

	/**
	 * Reads a local file fully into memory, prints ten characters starting at offset 149, then
	 * parses the bytes as a package.
	 */
	public static void main(String[] args) throws Exception {
		 File file = new File("H:\\Vendor\\SVN\\个人空间\\user\\PIEE2.0\\报文格式\\qq.xml");
		 InputStream is =new FileInputStream(file);
		 byte[] b = new byte[1024];
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 int i = 0;
		 
		 while((i=is.read(b))!=-1){
			 baos.write(b,0,i);
		 }
		 baos.flush();
		 baos.close();
		 is.close();
		 System.out.println(baos.toString().substring(149,159));
		 
		 PackMessageHandler msgHandler = new PackMessageHandler(baos.toByteArray());
		 msgHandler.tranparse();
	}
}
