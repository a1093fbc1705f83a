/*
 * A caller of the library, run against a running exchange server (the stand-in in stubs/server
 * will do); see the README for the commands. Arguments: server ip and port.
 */
import com.zalmeren.pci.api.Parameter;
import com.zalmeren.pci.api.impl.TaskInvokeAdapter;
import com.zalmeren.pci.api.impl.TaskProcess;
import com.zalmeren.pci.task.SubTask;

import java.util.ArrayList;
import java.util.List;

public class PciExample {

	/**
	 * Sent as the sender ID of every task and Parameter here; the body built in task repeats it as
	 * SenderID, and TaskProcessTest expects error 6001 when the two differ.
	 */
	private static final String SENDER = "C00000000001";
	/**
	 * Receiver of every task, and the service key that get and clear use to find asynchronous
	 * results.
	 */
	private static final String SERVICE = "S00000000002";

	/**
	 * Builds a type 0101 task whose body is a Request with a fixed end user and the given text in
	 * Data; getBytes uses the platform default charset.
	 */
	private static SubTask task(String data) {
		SubTask task = new SubTask();
		task.setSenderID(SENDER);
		task.setReceiverID(SERVICE);
		task.setTaskType("0101");
		task.setTaskBody(("<Request><SenderID>" + SENDER + "</SenderID><Method><EndUser>"
				+ "<UserIDCard>110101199001011234</UserIDCard><UserName>Li</UserName><UserDept>110000</UserDept>"
				+ "<UserCertID>1</UserCertID></EndUser></Method><Data>" + data + "</Data></Request>").getBytes());
		return task;
	}

	/**
	 * TaskProcess calls take a list of tasks, so each call here sends a one-task raw list.
	 */
	private static List list(SubTask task) {
		List list = new ArrayList();
		list.add(task);
		return list;
	}

	/**
	 * Header values shared by the calls below: command 1001 sends and 1002 polls, and isAsync "1"
	 * asks for results to be delivered to the receive service rather than kept for polling.
	 */
	private static Parameter parameter(String command, String isAsync) {
		Parameter parameter = new Parameter();
		parameter.setCommand(command);
		parameter.setMessageType("0101");
		parameter.setVersion("02");
		parameter.setSendId(SENDER);
		parameter.setIsAsync(isAsync);
		parameter.setIsPush("0");
		return parameter;
	}

	public static void main(String[] args) throws Exception {
		String ip = args[0];
		String port = args[1];

		String taskId = TaskProcess.send(list(task("who is 110101199001011234")), ip, port, parameter("1001", "0"));
		System.out.println("send: task " + taskId);
		// The poll is an ordinary task with empty Data that carries the send's task ID as
		// srcTaskID, so receive asks for that task's result.
		SubTask poll = task("");
		poll.setSrcTaskID(taskId);
		System.out.println("receive: " + TaskProcess.receive(list(poll), ip, port, parameter("1002", "0")));

		System.out.println("sendAndReceive: "
				+ TaskProcess.sendAndReceive(list(task("send and wait")), ip, port, parameter("1001", "0")));

		// Push is given a Parameter with no fields set.
		System.out.println("push: task " + TaskProcess.push(list(task("daily report")), ip, port, new Parameter()));

		SubTask adapted = task("through the adapter");
		String adaptedId = TaskInvokeAdapter.sendTask(adapted, ip, port);
		// The adapter's returned ID must be set back on the same task before receiveTask can find
		// its result.
		adapted.setSrcTaskID(adaptedId);
		System.out.println("sendTask: task " + adaptedId);
		System.out.println("receiveTask: " + TaskInvokeAdapter.receiveTask(adapted, ip, port));

		// Receiving is started before the asynchronous send so results delivered for it can
		// arrive; get is then polled up to 100 times, 100 ms apart, and result stays null if
		// nothing comes.
		TaskProcess.startReceive();
		String asyncId = TaskProcess.send(list(task("answer me later")), ip, port, parameter("1001", "1"));
		String result = null;
		for (int i = 0; i < 100 && result == null; i++) {
			Thread.sleep(100);
			result = TaskProcess.get(asyncId, SERVICE);
		}
		System.out.println("get: task " + asyncId + " from " + SERVICE + ": " + result);
		// Whether get still answers after clear depends on the cache strategy: AsynReceiveTest
		// expects null for the database and file caches and the body for strategy 3.
		TaskProcess.clear(asyncId, SERVICE, 0);
		System.out.println("get after clear: " + TaskProcess.get(asyncId, SERVICE));
		TaskProcess.stopReceive();
	}
}
