/*
 * Holds the fields of one sub-message: a fixed-width text header and a body kept as both text and
 * bytes. Every header setter and getter passes its value through ByteUtil.StringWork with that
 * field's width. SubMessageHandler uses the same widths to lay out the header, so changing a width
 * here means changing the offsets in parseMsgHeader and the 247-character header check.
 * SubMessageHandler fills in the two length fields when it builds or parses a packet. The text
 * body setter also sets the bytes, but the byte setter sets only the bytes.
 */
package com.zalmeren.pci.message;

import java.nio.charset.StandardCharsets;

/**
 * @description: <p>消息基本头</p>
 */
public class SubMessage implements Cloneable {
  /**
   * Body bytes that transact writes after the header. This stays null until a body setter runs,
   * and getByteMessageBody then returns an empty array in its place.
   */
  private byte[] btMessageBody = null;
  // 包报文长度(若正文段为空，则与报文长度一样)
  int iDataPackLength = 12;
  // 报文长度
  int iDataMessageLength = 12;

  /**
   * The getters run StringWork again with the same width, so values assigned to these
   * package-visible fields without a setter still pass through it before transact uses them.
   */
  String strCommand = "";
  String strMessageType = "";
  /**
   * 源消息 ID 由发送方填写,32 字节长度,必须保证全网唯一,采用 GUID.
   * 作用:消息的携带以及指定多报文流转时,确定流上节点.
   */
  String SrcMessageId = "";
  /**
   * 32 字节长度,必须保证全网唯一,采用 GUID.
   * 产生方 1: 本地系统报文 ID,由标识本地系统的 4 位数字,后跟全球唯一标识
   * 符组成
   * 产生方 2: 多报文中间报文 ID,由中间系统指定,根据 SrcMessageid 产生,方
   * 法是前面 28 位相同，最后四位按顺序生成
   */
  String MessageId = "";
  /**
   * 无分组为 0001,有分组为某部分的编号； 右对齐,前部补空格
   */
  String MessagePackNum = "   1";
  /**
   * 无分组不填,有分组为报文的内部编号 右对齐,前部补空格
   */
  String MessageSeq = "   1";
  /**
   * 业务ID
   * 可能多子消息共用一个业务ID操作，以限制这批消息操作的集合
   * 比如批量核销的消息定时，可以指定个业务ID，然后组成批量消息操作
   */
  String SrcRequestId = "";
  /**
   * 0-6[机构标识(USI)3][节点ID(USNI)3]
   * 机构 标识 ID(由哪个组织发的，一般为非 0，IS 消息可以为 0 表示广播)3[系统编号在一个组
   * 织内 0-999] 节点 ID(USI 所属系统的哪个节点 3[系统部节点号在系统中 0-999],0 为中心,0 以上
   * 为节点,-1 为系统使用平均分配的节点号)
   */
  String strSendID = "";
  String strReceiverID = "";
  /**
   * 优先级 0->9 优先级越高,0 优先级最高,9 最低
   */
  String strPriority = "";
  /**
   * 是否需要返回确认消息 1:要发回授权信息 0:不用发回
   */
  String IsACKRequired = "";
  /**
   * 报文校验（0：未校验，1：已校验） 是否对数据包进行校验，如果数据包中存在压缩数据则必须校验
   */
  String IsChecked = "";
  /**
   * 发出时间 内容(14 字节, 格式:yyyymmddhh24miss)
   */
  String strSendTime = "";
  /**
   * 失效时间 内容(14 字节,
   * 格式:yyyymmddhh24miss)0.表示永久有效
   *                       具体时间表示失效点,如果越过此时间都
   * 无法处理
   */
  String strInvalidationTime = "";
  /**
   * 本节点流水ID,32字节长度,必须保证全网唯一,采用GUID.
   * 此TashID变一次,类型、内容页相应变化一次
   * 此TashID来源有两种,具体视调用模块功能-
   * 1:报文入库,产生新的TashID
   * 2:任务处理,转发任务报文给下游节点,由调用者指定新的TashID
   */
  String strTaskId = "";
  /**
   * 任务信息(32字节,保存CIF或者Security等其他系统需要传递至下级系统并直接生成在消息内的字符串信息)
   */
  String strTaskInfo = "";
  /**
   * 处理对应的上节点的ID
   * 32字节,必须保证全网唯一,采用GUID.其不是指本系统调用者生成的而是由调用者指定的上游消息的流水号
   */
  String strSrcTaskId = "";
  //任务下消息的数目
  String strTaskMessNum = "";
  // 消息正文文本
  String strMessageBody = "";

  /**
   * <p>构造</p>
   */
  public SubMessage() {

  }

  public void setDataPackLength(int iNum) {
    this.iDataPackLength = iNum;
  }

  public int getDataPackLength() {
    return this.iDataPackLength;
  }

  public void setDataMessageLength(int iNum) {
    this.iDataMessageLength = iNum;
  }

  public int getDataMessageLength() {
    return this.iDataMessageLength;
  }

  /**
   * Command takes header characters 0 to 4, and type takes 4 to 8. Width 4 must match
   * parseMsgHeader.
   */
  public void setCommand(String Command) {
    this.strCommand = ByteUtil.StringWork(Command, 4, " ");
  }

  public String getCommand() {
    return ByteUtil.StringWork(this.strCommand, 4, " ");
  }

  public void setMessageType(String MessageType) {
    this.strMessageType = ByteUtil.StringWork(MessageType, 4, " ");
  }

  public String getMessageType() {
    return ByteUtil.StringWork(this.strMessageType, 4, " ");
  }

  /**
   * The 32-character source ID follows MessageId in the header (characters 40 to 72), although it
   * is declared before it.
   */
  public void setSrcMessageID(String SrcMessageId) {
    this.SrcMessageId = ByteUtil.StringWork(SrcMessageId, 32, " ");
  }

  public String getSrcMessageID() {
    return ByteUtil.StringWork(this.SrcMessageId, 32, " ");
  }

  public void setMessageId(String MessageId) {
    this.MessageId = ByteUtil.StringWork(MessageId, 32, " ");
  }

  public String getMessageId() {
    return ByteUtil.StringWork(this.MessageId, 32, " ");
  }

  /**
   * Pack number and sequence take characters 72 to 76 and 76 to 80.
   */
  public void setMessagePackNum(String PackNum) {
    this.MessagePackNum = ByteUtil.StringWork(PackNum, 4, " ");
  }

  public String getMessagePackNum() {
    return ByteUtil.StringWork(this.MessagePackNum, 4, " ");
  }

  public void setMessageSeq(String MessageSeq) {
    this.MessageSeq = ByteUtil.StringWork(MessageSeq, 4, " ");
  }

  public String getMessageSeq() {
    return ByteUtil.StringWork(this.MessageSeq, 4, " ");
  }

  /**
   * Request ID, sender and receiver each take 12 characters, covering 80 to 116 together.
   */
  public void setRequestId(String strRequestId) {
    this.SrcRequestId = ByteUtil.StringWork(strRequestId, 12, " ");
  }

  public String getRequestId() {
    return ByteUtil.StringWork(this.SrcRequestId, 12, " ");
  }

  public void setSendID(String strSendID) {
    this.strSendID = ByteUtil.StringWork(strSendID, 12, " ");
  }

  public String getSendID() {
    return ByteUtil.StringWork(this.strSendID, 12, " ");
  }

  public void setReceiverID(String strReceiverID) {
    this.strReceiverID = ByteUtil.StringWork(strReceiverID, 12, " ");
  }

  public String getReceiverID() {
    return ByteUtil.StringWork(this.strReceiverID, 12, " ");
  }

  /**
   * Priority, the ACK flag and the check flag are one character each. The check flag is the last
   * header character, at index 246.
   */
  public void setPriority(String strPriority) {
    this.strPriority = ByteUtil.StringWork(strPriority, 1, " ");
  }

  public String getPriority() {
    return ByteUtil.StringWork(this.strPriority, 1, " ");
  }

  public void setIsACKRequired(String strIsACKRequired) {
    this.IsACKRequired = ByteUtil.StringWork(strIsACKRequired, 1, " ");
  }

  public String getIsACKRequired() {
    return ByteUtil.StringWork(this.IsACKRequired, 1, " ");
  }

  public void setIsChecked(String strIsChecked) {
    this.IsChecked = ByteUtil.StringWork(strIsChecked, 1, " ");
  }

  public String getIsChecked() {
    return ByteUtil.StringWork(this.IsChecked, 1, " ");
  }

  /**
   * Send time comes after the invalidation time in the header: invalidation takes 118 to 132 and
   * send time takes 132 to 146.
   */
  public void setSendTime(String strSendTime) {
    this.strSendTime = ByteUtil.StringWork(strSendTime, 14, " ");
  }

  public String getSendTime() {
    return ByteUtil.StringWork(this.strSendTime, 14, " ");
  }

  public void setInvalidation(String strInvalidaTime) {
    this.strInvalidationTime = ByteUtil.StringWork(strInvalidaTime, 14, " ");
  }

  public String getInvalidation() {
    return ByteUtil.StringWork(this.strInvalidationTime, 14, " ");
  }

  /**
   * Task ID, task info and source task ID each take 32 characters, covering 146 to 242.
   */
  public void setTaskId(String strTaskId) {
    this.strTaskId = ByteUtil.StringWork(strTaskId, 32, " ");
  }

  public String getTaskId() {
    return ByteUtil.StringWork(this.strTaskId, 32, " ");
  }

  public void setTaskInfo(String strTaskInfo) {
    this.strTaskInfo = ByteUtil.StringWork(strTaskInfo, 32, " ");
  }

  public String getTaskInfo() {
    return ByteUtil.StringWork(this.strTaskInfo, 32, " ");
  }

  public void setSrcTaskId(String strSrcTaskId) {
    this.strSrcTaskId = ByteUtil.StringWork(strSrcTaskId, 32, " ");
  }

  public String getSrcTaskId() {
    return ByteUtil.StringWork(this.strSrcTaskId, 32, " ");
  }

  /**
   * 设置消息正文，同时以UTF-8编码更新二进制正文（解析时亦按UTF-8解码）
   * @param strMessage 正文文本
   */
  public void setMessageBody(String strMessage) {
    // A null argument is stored first and then fails on getBytes with a NullPointerException.
    this.strMessageBody = strMessage;
    // Encodes as UTF-8 so the bytes match tranparse, which decodes the body as UTF-8. This
    // replaces any bytes set earlier.
    this.setMessageBody(strMessageBody.getBytes(StandardCharsets.UTF_8));
  }

  public String getMessageBody() {
    return this.strMessageBody;
  }
  public void setMessageBody(byte[] btBody) {
    // Only the bytes change here, so getMessageBody keeps returning the old text unless the caller
    // sets the text as well.
    this.btMessageBody = btBody;
  }

  public byte[] getByteMessageBody() {
    // The empty array is stored, so later calls return the same instance and transact writes no
    // body bytes.
    if (this.btMessageBody == null)
      this.btMessageBody = "".getBytes();
    return this.btMessageBody;
  }

  /**
   * Read by parseMsgHeader at characters 242 to 246, just before the check flag.
   */
  public void setTaskMessNum(String strTaskMessNum){
    // transact writes this between the source task ID and the check flag.
    this.strTaskMessNum = ByteUtil.StringWork(strTaskMessNum,4," ");
  }
  public String getTaskMessNum(){
    return ByteUtil.StringWork(this.strTaskMessNum,4," ");
  }

    /**
     * 对clone方法的覆盖
     * @return Object 返回当前SubMessage对象的克隆对象
     */
    @Override
    public Object clone() {
        // Object.clone copies each field, so the clone shares the original's body byte array. The
        // strings are shared too, but strings cannot change.
        try {
            // Object中的clone() 识别出你要复制的是哪一个对象。将原对象的成员变量值拷贝到新对象
            return super.clone();
        } catch (Exception e) {
            // Because the class implements Cloneable, Object.clone does not throw
            // CloneNotSupportedException here. Any exception is rethrown unchecked, so callers
            // need no catch.
            throw new IllegalStateException("Clone 出错!" + e.toString());
        }
    }

}
