/*
 * Turns a SubMessage into a byte packet and back. transact joins the header fields in a fixed
 * order, appends the body bytes, and puts two 10-byte length fields in front: first the
 * header-plus-body byte count, then the header byte count. tranparse reads those two fields from
 * btMessage, checks them against the array size and splits header from body. It then hands the
 * header to parseMsgHeader, which cuts it at the same fixed character offsets back into
 * subMessage. add, remove and getChild manage a list of child handlers that neither transact nor
 * tranparse touches.
 */
package com.zalmeren.pci.message;

import com.zalmeren.pci.exception.MessageParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class SubMessageHandler implements IMessageHandler,Serializable {

  /**
   * Packet to parse, supplied by the constructor. tranparse replaces it with the part after the
   * two length fields.
   */
  byte[] btMessage;
  /**
   * Holds child handlers added through add. It is a raw type, so getChild casts each element.
   */
  ArrayList list;
  // 消息正文部分
  private SubMessage subMessage = new SubMessage();

  /**
   * <p>构造</p>
   */
  public SubMessageHandler() {
    list = new ArrayList();
  }
  /**
   * Parsing needs this constructor. With the no-argument one, btMessage stays null and tranparse
   * does nothing.
   */
  public SubMessageHandler(byte[] btMessage){
    list = new ArrayList();
    this.btMessage = btMessage;
  }
  /**
   * <p>拼装报文</p>
   * @return byte[]
   * @throws java.io.IOException
   */
  @Override
  public byte[] transact() throws IOException {
    ByteUtil byteUtil = new ByteUtil();
    StringBuffer sbMessage = new StringBuffer();
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    // This append order defines the header layout and must stay in step with the offsets in
    // parseMsgHeader; invalidation time comes before send time.
    sbMessage.append(this.subMessage.getCommand());
    sbMessage.append(this.subMessage.getMessageType());
    sbMessage.append(this.subMessage.getMessageId());
    sbMessage.append(this.subMessage.getSrcMessageID());
    sbMessage.append(this.subMessage.getMessagePackNum());
    sbMessage.append(this.subMessage.getMessageSeq());
    sbMessage.append(this.subMessage.getRequestId());
    sbMessage.append(this.subMessage.getSendID());
    sbMessage.append(this.subMessage.getReceiverID());
    sbMessage.append(this.subMessage.getPriority());
    sbMessage.append(this.subMessage.getIsACKRequired());
    sbMessage.append(this.subMessage.getInvalidation());
    sbMessage.append(this.subMessage.getSendTime());
    sbMessage.append(this.subMessage.getTaskId());
    sbMessage.append(this.subMessage.getTaskInfo());
    sbMessage.append(this.subMessage.getSrcTaskId());
    sbMessage.append(this.subMessage.getTaskMessNum());
    sbMessage.append(this.subMessage.getIsChecked());
    String strTempMessagePack = sbMessage.toString();
    ByteArrayOutputStream byteMessageStream = new ByteArrayOutputStream();
    // The header is encoded as UTF-8, and its byte count, not its character count, goes into the
    // second length field.
    byteMessageStream.write(strTempMessagePack.getBytes("UTF-8")); //报文头部
    byteMessageStream.write(subMessage.getByteMessageBody());
    // 正文部分
    byte[] byteMessage = byteMessageStream.toByteArray();
    // Example: a 247-byte header and a 10-byte body give 257 here and 247 on the next line.
    subMessage.setDataPackLength(byteMessage.length);
    subMessage.setDataMessageLength(strTempMessagePack.getBytes("UTF-8").length);
    // The total length is written first and the header length second, each through StrWork with
    // width 10 and "0". tranparse reads them in this order.
    byteOut.write(byteUtil.StrWork(subMessage.getDataPackLength() + "", 10, "0")
        .getBytes());
    byteOut.write(byteUtil.StrWork(subMessage.getDataMessageLength() + "", 10,
        "0").getBytes());
    // The finished packet is the 20 length bytes followed by header and body.
    byteOut.write(byteMessage);
    byteMessage = byteOut.toByteArray();
    byteOut.close();
    byteMessageStream.close();
    return byteMessage;
  }

  /**
   * <p>解析报文</p>
   * @throws java.io.IOException
   */
  @Override
  public void tranparse() throws IOException {
    // A handler built without an array skips parsing and leaves subMessage untouched.
    if (btMessage != null) {
      // Fewer than 20 bytes cannot hold the two 10-byte length fields.
      if (btMessage.length < 20) {
        throw new MessageParseException("解析报文出错：报文长度不足");
      }
      ByteUtil byteUtil = new ByteUtil();
      int iMessLength = byteUtil.Str2Int(byteUtil.Byte2String(btMessage, 0, 10));
      int iPackLength = byteUtil.Str2Int(byteUtil.Byte2String(btMessage, 10, 10));
      // The total must fit in the bytes after the 20-byte prefix, and the header length must fit
      // in the total. With a 277-byte array, a total of 257 and a header of 247 pass, while a
      // total of 258 fails. Bytes beyond the total are ignored.
      if (iMessLength < 0 || iMessLength > btMessage.length - 20
          || iPackLength < 0 || iPackLength > iMessLength) {
        throw new MessageParseException("解析报文出错：报文长度字段无效");
      }
      // The first field is the total and the second is the header length, the same meanings
      // transact gives them.
      subMessage.setDataPackLength(iMessLength);
      subMessage.setDataMessageLength(iPackLength);
      byte[] btPackByte = null;
      byte[] btMessageBody = null;
      try {
        // From here on, btMessage holds only header plus body, so later offsets count from the
        // start of the header.
        btMessage = byteUtil.BreakByte(btMessage, 20, iMessLength);
      }
      catch (IOException e) {
        throw new MessageParseException("解析报文出错：" + e.getMessage());
      }
      try {
        btPackByte = byteUtil.BreakByte(this.btMessage, 0, iPackLength);
      }
      catch (IOException e) {
        throw new MessageParseException("解析报文出错：" + e.getMessage());
      }
      try {
        // The body is whatever remains of the total after the header. It is empty when the two
        // lengths are equal.
        btMessageBody = byteUtil.BreakByte(this.btMessage, iPackLength,
                                           iMessLength - iPackLength);
      }
      catch (IOException e) {
        throw new MessageParseException("解析报文出错：" + e.getMessage());
      }
      subMessage.setMessageBody(btMessageBody);
      String strMessagePack = null;
      try {
        // Sets the field directly. Calling setMessageBody(String) would encode the text again and
        // replace the bytes just read.
        subMessage.strMessageBody = new String(btMessageBody, "UTF-8");
      }
      catch (Exception e) {
        throw new MessageParseException("解析报文出错："+ e.getMessage() );
      }
      try {
        // Decoding happens before the length check, so the 247 limit counts characters, and the
        // substring offsets in parseMsgHeader are character offsets too.
        strMessagePack = new String(btPackByte, "UTF-8");
      }
      catch (Exception e) {
        throw new MessageParseException("解析报文出错：" + e.getMessage());
      }
      // The header must be at least the 247 characters that transact writes.
      if (strMessagePack.length() < 247) {
        throw new MessageParseException("解析报文出错：报文头长度不足");
      }
      // Header characters after index 246 are ignored.
      this.parseMsgHeader(strMessagePack);
    }
  }

  /**
   * <p>解析报文头</p>
   * @param msgHead String
   */
  private void parseMsgHeader(String msgHead) {
    // Each substring goes back through a setter, so StringWork runs again with the width used when
    // writing.
    subMessage.setCommand(msgHead.substring(0, 4));
    subMessage.setMessageType(msgHead.substring(4, 8));
    subMessage.setMessageId(msgHead.substring(8, 40));
    subMessage.setSrcMessageID(msgHead.substring(40, 72));
    subMessage.setMessagePackNum(msgHead.substring(72, 76));
    subMessage.setMessageSeq(msgHead.substring(76, 80));
    subMessage.setRequestId(msgHead.substring(80, 92));
    subMessage.setSendID(msgHead.substring(92, 104));
    subMessage.setReceiverID(msgHead.substring(104, 116));
    subMessage.setPriority(msgHead.substring(116, 117));
    subMessage.setIsACKRequired(msgHead.substring(117, 118));
    subMessage.setInvalidation(msgHead.substring(118, 132));
    subMessage.setSendTime(msgHead.substring(132, 146));
    subMessage.setTaskId(msgHead.substring(146, 178));
    subMessage.setTaskInfo(msgHead.substring(178, 210));
    subMessage.setSrcTaskId(msgHead.substring(210, 242));
    subMessage.setTaskMessNum(msgHead.substring(242, 246));
    subMessage.setIsChecked(msgHead.substring(246, 247));
  }

  /**
   * <p>增加一个元素</p>
   */
  public void add(IMessageHandler o) {
    // Duplicates are allowed, and remove drops only the first equal element.
    list.add(o);
  }

  /**
   * <p>删除一个元素</p>
   */
  public void remove(IMessageHandler o) {
    list.remove(o);
  }

  /**
   * <p>获取一个子元素</p>
   */
  public IMessageHandler getChild(int i) {
    // An index outside the list throws IndexOutOfBoundsException from ArrayList.
    return (IMessageHandler) list.get(i);
  }

  byte[] getMessageByte()
  {
    // After tranparse, this is the trimmed packet without the length prefix.
    return btMessage;
  }
  public SubMessage getSubMessage() {
    return subMessage;
  }

  public void setSubMessage(SubMessage subMessage) {
    // Replaces the object that transact reads and tranparse fills; tranparse writes into whichever
    // SubMessage is set at the time.
    this.subMessage = subMessage;
  }
}
