/*
 * Stand-in for the outside data-exchange server, which is not here: a small working replacement
 * for the tests and the README's example, not part of the library. It listens on 127.0.0.1 and
 * serves the three paths that ConfigCache gives, reading and writing packages with the library's
 * own PackMessageHandler. The task path answers each request with a copy of it as the result
 * (type 0102, sender and receiver swapped, the request's body as the answer) and keeps it under
 * its srcTaskId; for an asynchronous package it delivers a message's results to the caller's
 * receive service once its last part has come. The data path hands out the results kept for each
 * polled srcTaskId and forgets them. The push path prints each report. A body that is not a
 * readable package is answered with 0214.
 */
package exchange;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalmeren.pci.message.MessageType;
import com.zalmeren.pci.message.PackMessageHandler;
import com.zalmeren.pci.message.SubMessage;
import com.zalmeren.pci.util.ConfigCache;
import com.zalmeren.pci.util.PropertyBean;
import com.zalmeren.pci.util.VerifyHandleUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeServer {

	private static final String TASK = "task";
	private static final String DATA = "data";
	private static final String PUSH = "push";

	/**
	 * srcTaskId -> results kept for polling
	 */
	private Map kept = new HashMap();
	/**
	 * message id -> results of an asynchronous message whose last part has not come yet
	 */
	private Map parts = new HashMap();
	private int receivePort;

	private ExchangeServer(int receivePort) {
		this.receivePort = receivePort;
	}

	/**
	 * Starts the stand-in on 127.0.0.1:port; asynchronous results go to receivePort.
	 */
	public static HttpServer start(int port, int receivePort) throws IOException {
		ExchangeServer exchange = new ExchangeServer(receivePort);
		PropertyBean bean = ConfigCache.getInstance().getBean();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(bean.getThPath(), exchange.new Path(TASK));
		server.createContext(bean.getDrPath(), exchange.new Path(DATA));
		server.createContext(bean.getPushPath(), exchange.new Path(PUSH));
		server.start();
		return server;
	}

	/**
	 * args: port [receive port, 4321 when left out]
	 */
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 4321);
		System.out.println("exchange stand-in listening on 127.0.0.1:" + args[0]);
	}

	/**
	 * Writes results to a receive service as one package: a length line, a flag line, the
	 * package's Base64 text and the flag line again.
	 */
	public static void deliver(String host, int port, List results) throws IOException {
		PackMessageHandler ph = new PackMessageHandler();
		for (int i = 0; i < results.size(); i++) {
			ph.add((SubMessage) results.get(i));
		}
		String text = Base64.getEncoder().encodeToString(ph.transact());
		Socket socket = new Socket(host, port);
		try {
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "US-ASCII");
			out.write(text.length() + "\n--result--\n" + text + "\n--result--\n");
			out.flush();
		} finally {
			socket.close();
		}
	}

	private synchronized List answer(PackMessageHandler request, String path, String caller)
			throws IOException {
		List results = new ArrayList();
		for (int i = 0; i < request.getMsgList().size(); i++) {
			SubMessage sm = request.getChild(i);
			if (PUSH.equals(path)) {
				System.out.println("push from " + sm.getSendID().trim() + ", task "
						+ sm.getTaskId().trim() + ", " + sm.getByteMessageBody().length + " bytes");
			} else if (DATA.equals(path)) {
				if (MessageType.COMMAND_RECEIVE.equals(sm.getCommand()) && kept.get(sm.getSrcTaskId()) != null) {
					results.addAll((List) kept.remove(sm.getSrcTaskId()));
				}
			} else {
				SubMessage result = (SubMessage) sm.clone();
				result.setMessageType(MessageType.MSG_RESPONSE);
				result.setSendID(sm.getReceiverID());
				result.setReceiverID(sm.getSendID());
				Map store = "1".equals(request.getHead().getIsAsync()) ? parts : kept;
				String key = store == parts ? sm.getMessageId() : sm.getSrcTaskId();
				if (store.get(key) == null) {
					store.put(key, new ArrayList());
				}
				List list = (List) store.get(key);
				list.add(result);
				if (store == parts && sm.getMessageSeq().trim().equals(sm.getMessagePackNum().trim())) {
					parts.remove(key);
					try {
						deliver(caller, receivePort, list);
					} catch (IOException e) {
						System.out.println("could not deliver to " + caller + ":" + receivePort + ": " + e);
					}
				}
			}
		}
		return DATA.equals(path) ? results
				: VerifyHandleUtils.getResponseMsg(MessageType.ACK_SYN_COMMUNICATE_SUCCESS);
	}

	private final class Path implements HttpHandler {
		private String path;

		Path(String path) {
			this.path = path;
		}

		public void handle(HttpExchange t) throws IOException {
			List results;
			try {
				PackMessageHandler request = new PackMessageHandler(t.getRequestBody().readAllBytes());
				request.tranparse();
				results = answer(request, path, t.getRemoteAddress().getAddress().getHostAddress());
			} catch (Exception e) {
				results = VerifyHandleUtils.getResponseMsg(MessageType.NOTE_ROUTER_INVALID);
			}
			PackMessageHandler reply = new PackMessageHandler();
			for (int i = 0; i < results.size(); i++) {
				reply.add((SubMessage) results.get(i));
			}
			byte[] bytes = reply.transact();
			t.sendResponseHeaders(200, bytes.length);
			OutputStream out = t.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}
}
