/*
 * Reassembles split messages and turns each result into a SubTask. message2Task first runs
 * messageUnit, which drains the caller's list into a map keyed by message ID and joins consecutive
 * sequence parts onto the part with sequence 1. Then map2Task copies each merged SubMessage's
 * header fields and body into a new SubTask. The input list is consumed: every message that is
 * stored or merged is removed from it.
 */
package com.zalmeren.pci.task;

import com.zalmeren.pci.message.SubMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Message2Task {

	public Message2Task() {
	}
/**
 * 
 * 按消息ID归并分包消息，并转换为任务
 * @param subMessageList 消息列表
 * @return 任务列表
 */
	public List message2Task(List subMessageList) {
		// Entries still left in subMessageList afterwards are those that could not be joined
		// within the pass limit; they are not in the map and produce no task.
		HashMap subMessageMap = this.messageUnit(subMessageList);
		return this.map2Task(subMessageMap);

	}
	/**
	 * 将归并后的消息转换为任务
	 * @param subMessageMap
	 * @return
	 */
	
	private List map2Task(HashMap subMessageMap){
		ArrayList subTaskList = new ArrayList();
		SubTask subTask = new SubTask();
		SubMessage subMsg = null;
		String msgID="";
		// Tasks come out in HashMap key order, not in the order of the input list.
		Set set = subMessageMap.keySet();
		Iterator itr = set.iterator();
		while(itr.hasNext()){
			msgID=(String)itr.next();
			subMsg = (SubMessage)subMessageMap.get(msgID);
			subTask = subMessageToTask(subMsg);
			subTaskList.add(subTask);
		}
		return subTaskList;
	}
	
	/**
	 * 按消息ID归并分包的消息内容
	 * @param subMessageList 
	 * @return
	 */
	private HashMap messageUnit(List subMessageList) {
		HashMap map = new HashMap();
        SubMessage subMsg = null;
        SubMessage subMsgTmp = null;
        // count counts full passes over the list, and listNum caps them at the original size plus
        // one.
        int count=0;//控制循环次数
        int listNum=subMessageList.size();
        while(!subMessageList.isEmpty()){
        	// Removing element i shifts the next element into slot i, which this pass then steps
        	// over; the outer while loop reaches it on a later pass. For parts X#1 and X#2, pass
        	// one stores X#1 and skips X#2, and pass two appends X#2.
        	for( int i=0;i<subMessageList.size();i++){
        		subMsg = (SubMessage)subMessageList.get(i);
        		String msgId=subMsg.getMessageId();
        		if(msgId==null || msgId.trim().equals("")){
        			// A message without an ID is kept alone under a key built from the pass number
        			// and index, e.g. pass 0 and index 3 give "msg03".
        			map.put("msg"+count+i,subMsg);
        			subMessageList.remove(i);
        			continue;
        		}
        	    if(map.get(msgId)==null){
        	    	// A part whose ID is not yet in the map is accepted only if its sequence is 1;
        	    	// later parts wait in the list for a later pass. A sequence that is not a
        	    	// number throws NumberFormatException.
        	    	if(Integer.parseInt(subMsg.getMessageSeq().trim())==1){
        		       map.put(subMsg.getMessageId(), subMsg);
        		       subMessageList.remove(i);
        	    	}
        	    continue;	
        	    }
        	    subMsgTmp=(SubMessage)map.get(msgId);
        	    // Only the part whose sequence is one above the stored part's sequence is joined,
        	    // so parts are appended strictly in order. The stored sequence then advances to
        	    // the appended part's sequence.
        	    if(Integer.parseInt(subMsg.getMessageSeq().trim())
        	      ==(Integer.parseInt(subMsgTmp.getMessageSeq().trim())+1)){     	    	
        	        // Bodies are joined as raw bytes, so a character cut between two parts stays whole.
        	        byte[] newbyte=new byte[subMsgTmp.getByteMessageBody().length+
        	                                subMsg.getByteMessageBody().length]; 	        
        	        System.arraycopy(subMsgTmp.getByteMessageBody(), 0, newbyte, 0, 
        	                         subMsgTmp.getByteMessageBody().length);
        	        System.arraycopy(subMsg.getByteMessageBody(), 0, newbyte, 
        	                         subMsgTmp.getByteMessageBody().length,
        	                         subMsg.getByteMessageBody().length);      	        
        	        subMsgTmp.setMessageSeq(subMsg.getMessageSeq());
        	        subMsgTmp.setMessageBody(newbyte);	       
        	        map.put(subMsgTmp.getMessageId(), subMsgTmp);
        	        subMessageList.remove(i);
        	        continue;	       
        	    }
        	    
        	}
        	// Stops after listNum + 1 passes even if parts remain, for example a part whose
        	// predecessor never arrived.
        	if(++count>listNum)break;
        }
       
        return map;
	}

	/**
	 * SubMessage转换为SubTask
	 * @param subMessage
	 * @return
	 */
	private SubTask subMessageToTask(SubMessage subMessage)
	  {
	    // Each task gets exactly one receiver, because SubTask.setReceiverID appends to its
	    // receiver list.
	    SubTask subTask = new SubTask();
	    subTask.setCommand(subMessage.getCommand());
	    subTask.setTaskType(subMessage.getMessageType());
	    subTask.setTaskID(subMessage.getTaskId());
	    subTask.setSrcTaskID(subMessage.getSrcTaskId());
	    subTask.setSrcRequesterID(subMessage.getRequestId());
	    subTask.setSenderID(subMessage.getSendID());
	    subTask.setReceiverID(subMessage.getReceiverID());
	    subTask.setPriority(subMessage.getPriority());
	    subTask.setIsACK(subMessage.getIsACKRequired());
	    subTask.setInvalidation(subMessage.getInvalidation());
	    subTask.setSentTime(subMessage.getSendTime());
	    subTask.setTaskName(subMessage.getTaskInfo());
	    subTask.setTaskBody(subMessage.getByteMessageBody());
	    return subTask;
	  }

		
}
