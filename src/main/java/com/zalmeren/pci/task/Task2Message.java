/*
 * Splits a SubTask into SubMessages ready to send, with one message stream per receiver. For each
 * receiver, a new message ID is drawn from the IDGenerator tied to the sender ID, and
 * createNewMessage copies the header fields. The body then goes either whole in one message or in
 * 50 KB chunks numbered from 1, which is the order Message2Task needs to join them again.
 */
package com.zalmeren.pci.task;

import com.zalmeren.pci.message.SubMessage;
import com.zalmeren.pci.util.IDGenerator;

import java.util.ArrayList;
import java.util.List;

public class Task2Message {

	public Task2Message() {
	}
	//50K
	public static final int unitSize = 50 * 1024;
	/**
	 * task转换到message
	 * @param subTask
	 * @return 分包后的消息列表
	 */
  public List task2Message(SubTask subTask){
    	List messageList = new ArrayList();

    	//确定一共需要的消息个数
    	ArrayList receiverIDList = subTask.getReceiverIDList();
    	// With no receivers, one message set is still built for an empty receiver ID; this adds to
    	// the task's own receiver list, so the task itself changes.
    	if(receiverIDList.size()==0){
    		receiverIDList.add("");
    	}
    	String senderID = subTask.getSenderID();
    	String messageID = null;
    	SubMessage subMessage = null;
    	String receiverID = null;
    	// getSenderID returns the padded sender ID, so the generator is chosen by that padded
    	// value.
    	IDGenerator idGenerator = IDGenerator.getInstance(senderID);

    	//对于每个应答点都要指定MessageID
    	for(int i = 0;i < receiverIDList.size();i++){

      receiverID = (String)receiverIDList.get(i);

      // A body of exactly 51200 bytes still goes as a single message.
      if(subTask.getTaskBody().length <= unitSize)

      {
        subMessage = createNewMessage(subTask);
        // Each receiver gets its own message ID, even though the body is the same.
        messageID = idGenerator.getNextId();
        //设定消息ID
        subMessage.setMessageId(messageID);
        //设定接收方
        subMessage.setReceiverID(receiverID);
        //设定分包个数
        subMessage.setMessagePackNum("1");
        //设定当前包的序列号
        subMessage.setMessageSeq("1");
        //设定此任务的总消息个数。
        subMessage.setTaskMessNum(receiverIDList.size() + "");
        //设定消息内容
        subMessage.setMessageBody(subTask.getTaskBody());
        messageList.add(subMessage);
      }
      else
      {
        // All chunks for one receiver share this ID and differ only by sequence number.
        messageID = idGenerator.getNextId();

        // Rounds up: 120000 bytes give 3 packs, the first two of 51200 bytes each and the last of
        // 120000 - 102400 = 17600; 102400 bytes give 2 full packs.
        int packNumber = (subTask.getTaskBody().length + unitSize - 1) / unitSize;
        byte[] messageBody = null;

        for(int j = 1;j <= packNumber;j++){

          subMessage = createNewMessage(subTask);
          //设定消息ID，同一任务的分包共用
          subMessage.setMessageId(messageID);
          //设定接收方
          subMessage.setReceiverID(receiverID);
          //设定分包
          subMessage.setMessagePackNum(packNumber + "");
          //设定当前包的序列号
          subMessage.setMessageSeq(j + "");
          //设定任务消息个数
          subMessage.setTaskMessNum(receiverIDList.size() + "");

          //除去最后一次的情况
          if(j < packNumber)
          {
            messageBody = new byte[unitSize];
          }
          else
          {
            //如果是最后一次，截取剩下的内容
            messageBody = new byte[subTask.getTaskBody().length - unitSize * (packNumber - 1)];
          }
          //截取消息体
          System.arraycopy(subTask.getTaskBody(),
                           unitSize * (j - 1),
                           messageBody,
                           0,
                           messageBody.length);
          //设定消息内容
          subMessage.setMessageBody(messageBody);
          //加入列表
          messageList.add(subMessage);
        }
        messageBody = null;
      }
    }
    return messageList;
  }

  //根据task创建一个基础消息，消息ID、接收方、分包信息及消息体需另行设定。
  private SubMessage createNewMessage(SubTask subTask)
  {
    // The message ID, receiver, pack fields and body are left unset here for the caller to fill
    // per message, and the source message ID is always empty.
    SubMessage subMessage = new SubMessage();
    subMessage.setCommand(subTask.getCommand());
    subMessage.setMessageType(subTask.getTaskType());
    subMessage.setSrcTaskId(subTask.getSrcTaskID());
    subMessage.setSrcMessageID("");
    subMessage.setRequestId(subTask.getSrcRequesterID());
    subMessage.setSendID(subTask.getSenderID());
    subMessage.setPriority(subTask.getPriority());
    subMessage.setIsACKRequired(subTask.getIsACK());
    subMessage.setInvalidation(subTask.getInvalidation());
    subMessage.setSendTime(subTask.getSentTime());
    subMessage.setTaskId(subTask.getTaskID());
    subMessage.setTaskInfo(subTask.getTaskName());
    return subMessage;
  }

}
