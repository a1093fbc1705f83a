/*
 * Holds one task's header fields as strings plus a raw byte body. This is the unit that
 * Task2Message splits into SubMessages and that Message2Task rebuilds from them. Setters store
 * values as given, except receivers. Getters return each string through StringUtils.pad with a
 * fixed width and a space filler, so the widths apply on every read. Receivers collect in a list
 * rather than in a single field.
 */
package com.zalmeren.pci.task;

import com.dragonsoft.commons.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

public class SubTask implements Cloneable{

  String command = "";
  String taskType = "";
  String taskID = "";
  String srcTaskID = "";
  String srcRequesterID = "";
  String senderID = "";
  /**
   * Receiver IDs are stored already padded to width 12, and setReceiverID appends rather than
   * replaces.
   */
  ArrayList receiverIDs = new ArrayList();
  String priority = "";
  String isACK = "";
  String invalidation = "";
  String sentTime = "";
  String taskName = "";
  /**
   * Null until setTaskBody is called; Task2Message reads its length, so a task must have a body
   * before it is split.
   */
  byte[] taskBody;
  /**
   * jbInit has an empty body; any exception from it would only be printed, and construction would
   * go on.
   */
  public SubTask() {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void SubTask(byte[] subtask) 	throws IOException
  {

  }

  public void setCommand(String strCommand)
  {
    StringUtils.pad(strCommand,4,' ',false);
    command = strCommand;

  }

  /**
   * Width 4 is applied here on read; the stored value keeps whatever length was passed to
   * setCommand.
   */
  public String getCommand()
  {
    return StringUtils.pad(command,4,' ',false);
  }

  public void setTaskType(String strTaskType)
  {
    StringUtils.pad(strTaskType,4,' ',false);
    taskType = strTaskType;
  }

  public String getTaskType()
  {
    return  StringUtils.pad(taskType,4,' ',false);
  }

  public void setTaskID(String strTaskID)
  {
    StringUtils.pad(strTaskID,32,' ',false);
    taskID = strTaskID;

  }

  /**
   * Task ID, source task ID and task name use width 32; requester, sender and receiver IDs use
   * width 12; priority and the ACK flag use width 1; invalidation uses 13 and sent time uses 14.
   */
  public String getTaskID()
  {
    return StringUtils.pad(taskID,32,' ',false);
  }

  public void setSrcTaskID(String strSrcTaskID)
  {
    StringUtils.pad(strSrcTaskID,32,' ',false);
    srcTaskID = strSrcTaskID;
  }

  public String getSrcTaskID()
  {
    return  StringUtils.pad(srcTaskID,32,' ',false);
  }

  public void setSrcRequesterID(String strSrcRequesterID)
  {
    StringUtils.pad(strSrcRequesterID,12,' ',false);
    srcRequesterID = strSrcRequesterID;
  }

  public String getSrcRequesterID()
  {
    return StringUtils.pad(srcRequesterID,12,' ',false);
  }

  public void setSenderID(String strSenderID)
  {
    StringUtils.pad(strSenderID,12,' ',false);
    senderID = strSenderID;
  }

  public String getSenderID()
  {
    return StringUtils.pad(senderID,12,' ',false);
  }

  /**
   * Calling this twice with the same ID adds it twice, and nothing here removes entries.
   */
  public void setReceiverID(String receiverID)
  {
    receiverIDs.add(StringUtils.pad(receiverID,12,' ',false));
  }

  /**
   * Returns the live list, so a caller that adds to it changes this task; Task2Message adds an
   * empty receiver when the list is empty.
   */
  public ArrayList getReceiverIDList()
  {
    return receiverIDs;
  }

  public void setPriority(String strPriority)
  {
    StringUtils.pad(strPriority,1,' ',false);
    priority = strPriority;

  }

  public String getPriority()
  {
    return StringUtils.pad(priority,1,' ',false);
  }

  public void setIsACK(String strIsACK)
  {
    StringUtils.pad(strIsACK,1,' ',false);
    isACK = strIsACK;
  }

  public String getIsACK()
  {
    return StringUtils.pad(isACK,1,' ',false);
  }

  public void setInvalidation(String strInvalidation)
  {
    StringUtils.pad(strInvalidation,13,' ',false);
    invalidation = strInvalidation;
  }

  public String getInvalidation()
  {
    return StringUtils.pad(invalidation,13,' ',false);
  }

  public void setSentTime(String strSentTime)
  {
    StringUtils.pad(strSentTime,14,' ',false);
    sentTime = strSentTime;
  }

  public String getSentTime()
  {
    return StringUtils.pad(sentTime,14,' ',false);
  }

  public void setTaskName(String strTaskName)
  {
    StringUtils.pad(strTaskName,32,' ',false);
    taskName = strTaskName;
  }

  public String getTaskName()
  {
    return StringUtils.pad(taskName,32,' ',false);
  }

  /**
   * The array is kept as passed, not copied, so later changes the caller makes to it show through.
   */
  public void setTaskBody(byte[] bTaskBody)
  {

    taskBody = bTaskBody;
  }

  public byte[] getTaskBody()
  {
    return taskBody;
  }



  private void jbInit() throws Exception
  {

  }

  /**
   * Object.clone makes a shallow copy: the clone shares receiverIDs and taskBody with the
   * original, so a receiver added through either one appears in both.
   */
  public Object clone() {
    try
    {
      return super.clone();
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Clone 出错!" + e.toString());

    }

  }

}
