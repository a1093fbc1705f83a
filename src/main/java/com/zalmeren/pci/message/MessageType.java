/*
 * Catalogue of four-character status and command codes, grouped by category. Each category array
 * lists its codes, and the named constants pick single entries out of those arrays by index. In
 * many groups, index 0 is the code for the whole category and the later entries are specific
 * cases. Four characters matches the fixed width of the command and message-type header fields.
 * MESSAGE_LENGHT is 50*1024 = 51200. ALLS is not part of any array, and HTTPNOTES[0] and
 * PCI_VERIFYNOTES[0] have no named constant of their own.
 */
package com.zalmeren.pci.message;

/**
 * Named constants are filled by index from the arrays when the class is initialized, so reordering
 * an array silently changes what they mean. Every array must stay above the constants that read
 * it: static fields start in textual order, so moving a constant above its array would read null
 * and fail class initialization. The arrays are final, but their elements can still be written.
 * Such writes do not change named constants that are already initialized.
 */
public class MessageType {
	//  消息
	public static final String[] MSGS={"0100","0101","0102","0103"};
	//  预警信息
	public static final String[] VERIFYNOTES={"0200","0201","0202","0203","0204","0205","0206","0207","0208","0209","0210","0211","0212","0213","0214","0215","0216","0217"};
	//  应答信息
	public static final String[] ACKS={"0301","0302","0303","0304"};
	//  通知信息
	public static final String[] RECEIVES={"0401","0402"};
	//  异常处理通知
	public static final String[] FAILNOTES={"0500","0501","0502","0503"};
	//  等待处理信息
	public static final String[] WAITNOTES={"0600","0601","0602","0603"};
	//  Http请求状态
	public static final String[] HTTPNOTES = {"0700","0701","0702"};

	//  PCI请求响应
	public static final String[] PCI_VERIFYNOTES={"6000","6001","6002","6003","6004","6999"};
	// 空包报文
	public static final String[] NULLREPORT = {"0909"};
	//  命令信息
	public static final String[] COMMANDS={"1001","1002","1003"};
	//  全部
	public static final String ALLS="0000";
	// ★ 0100  消息头
	public static final String MSG_ALL=MessageType.MSGS[0];
	//   0101  请求信息
	public static final String MSG_REQUEST=MessageType.MSGS[1];
	//   0102  响应信息
	public static final String MSG_RESPONSE=MessageType.MSGS[2];
	//   0103  数据信息
	public static final String MSG_DATA=MessageType.MSGS[3];
	//  ★ 0200  预警信息
	public static final String NOTE_ALL=MessageType.VERIFYNOTES[0];
	//   0201  消息过期
	public static final String NOTE_EXPIRE_MSG=MessageType.VERIFYNOTES[1];
	//   0202  死消息
	public static final String NOTE_DEAD_MSG=MessageType.VERIFYNOTES[2];
	//   0203  本地同步过期
	public static final String NOTE_EXPIRE_SERIALIZE=MessageType.VERIFYNOTES[3];
	//   0204  重试超出次数
	public static final String NOTE_RETRY_FAILURE=MessageType.VERIFYNOTES[4];
	//   0205
	public static final String NOTE_VALIDA_MSG=MessageType.VERIFYNOTES[5];
	//   0206  同一会话线程超出限制次数
	public static final String NOTE_OVER_THREAD=MessageType.VERIFYNOTES[6];
	//   0207  消息错误
	public static final String NOTE_ERROR_MESSAGE=MessageType.VERIFYNOTES[7];
	//   0208  证书错误
	public static final String NOTE_ERROR_LICENSE=MessageType.VERIFYNOTES[8];
	//   0209  ＷＳ系统异常或者流量超限
	public static final String NOTE_OVER_FLOW=MessageType.VERIFYNOTES[9];
	//   0210  黑名单
	public static final String NOTE_IN_BLACKLIST=MessageType.VERIFYNOTES[10];
	//   0211  soap封装错误
	public static final String NOTE_ERROR_SOAP=MessageType.VERIFYNOTES[11];
	//   0212  任务超时未返回
	public static final String NOTE_EXPIRE_TASK=MessageType.VERIFYNOTES[12];
	//   0213  服务关闭通知
	public static final String NOTE_SERVICE_COLSE=MessageType.VERIFYNOTES[13];
	//   0214  报文错误
	public static final String NOTE_ROUTER_INVALID=MessageType.VERIFYNOTES[14];
	//   0215  公安部请求ID有误(校验失败)
	public static final String ERROR_REQUESTER_ID=MessageType.VERIFYNOTES[15];
	//   0216  同步报文返回推送到父节点失败
	public static final String SYN_RESULT_PUSH_FAIL=MessageType.VERIFYNOTES[16];
	//   0217  异步报文存入推送队列失败
	public static final String ASYN_MSG_PUSH_FAIL=MessageType.VERIFYNOTES[17];
	//  ★ 0301  确认请求信息（收到请求报文ACK）
	public static final String ACK_REQUEST_RECEIVE=MessageType.ACKS[0];
	//   0302  确认响应信息（收到响应报文ACK）
	public static final String ACK_RESPONSE_RECEIVE=MessageType.ACKS[1];
	//   0303  确认同步通讯成功(业务成功)
	public static final String ACK_SYN_COMMUNICATE_SUCCESS=MessageType.ACKS[2];
	//   0304  确认异步通讯成功(业务成功)
	public static final String ACK_ASYN_COMMUNICATE_SUCCESS=MessageType.ACKS[3];
	//   0401  客户端已收到结果报文(客户端通知)
	public static final String ACK_RESULT_RECIEVE_FROM_CLIENT=MessageType.RECEIVES[0];
	//   0402  服务端已收到请求报文(服务端通知)
	public static final String ACK_REQUEST_RECEIVE_FROM_SERVER=MessageType.RECEIVES[1];
	//  ★ 0500  异常处理通知(包含了0501-0503)
	public static final String NOTE_ALL_INCLUDE_CALL=MessageType.FAILNOTES[0];
	//    0501  接口调用失败
	public static final String NOTE_WS_CALL_FAILURE=MessageType.FAILNOTES[1];
	//    0502  接口调用超时
	public static final String NOTE_WS_CALL_TIMEOUT=MessageType.FAILNOTES[2];
	//    0503  接口返回数据超过常量
	public static final String NOTE_WS_RETURN_OVER_DATA=MessageType.FAILNOTES[3];
	//  ★ 0600  等待处理信息（包含了0601-0603）
	public static final String NOTE_WAITQUEUE=MessageType.WAITNOTES[0];
	//    0601  本地任务队列满
	public static final String NOTE_WAITQUEUE_FULL=MessageType.WAITNOTES[1];
	//    0602  队列不工作
	public static final String NOTE_WAITQUEUE_NORUN=MessageType.WAITNOTES[2];
	//    0603  任务缓存已满，消息转发到中间件等待处理
	public static final String NOTE_OUT_TASKCACHE=MessageType.WAITNOTES[3];
	// 0701 Http连接异常
	public static final String NOTE_HTTP_CONNECT_FAILURE=MessageType.HTTPNOTES[1];
	// 0702 Http链接超时
	public static final String NOTE_HTTP_CONNECT_TIMEOUT=MessageType.HTTPNOTES[2];
	// 6001  PCI请求ID校验失败
	public static final String PCI_ERROR_REQUESTER_ID=MessageType.PCI_VERIFYNOTES[1];
	// 6002  PCI向公安部请求超时／失败
	public static final String PCI_ERROR_SEND_MESSAGE=MessageType.PCI_VERIFYNOTES[2];
	// 6003  PCI发送报文超长
	public static final String PCI_ERROR_MSG_OVER_SIZE=MessageType.PCI_VERIFYNOTES[3];
	// 6004  PCI传入参数异常
	public static final String PCI_ERROR_PARAMETER=MessageType.PCI_VERIFYNOTES[4];
	// 6999  PCI异常（未知异常）
	public static final String PCI_ERROR_OTHER=MessageType.PCI_VERIFYNOTES[5];
	// 0909 空包报文
	public static final String NOTE_NULL_REPORT=MessageType.NULLREPORT[0];
	// ★ 1001  数据(业务报文)
	public static final String COMMAND_SEND=MessageType.COMMANDS[0];
	//   1002  数据(业务报文)
	public static final String COMMAND_RECEIVE=MessageType.COMMANDS[1];
	//   1003  query
	public static final String COMMAND_QUERY=MessageType.COMMANDS[2];

	//   报文长度
	public static final int MESSAGE_LENGHT=50*1024;

}
