/*
 * Runs a socket server that receives asynchronous results and stores them in a cache picked from
 * configuration. service() accepts connections until stopService() clears the loop flag; each
 * connection's Handler runs on the shared pool, splits the stream into framed blocks and submits
 * each block to the same pool as a ParsePackMessage task, which decodes it and inserts it into the
 * cache. stopService blocks on this object's monitor until service() has closed and nulled the
 * socket.
 */
package com.zalmeren.pci.api.asyn;

import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import com.zalmeren.pci.cache.ICache;
import com.zalmeren.pci.cache.impl.DataBaseCache;
import com.zalmeren.pci.cache.impl.EhCache;
import com.zalmeren.pci.message.PackMessageHandler;
import com.zalmeren.pci.message.SubMessage;
import com.zalmeren.pci.util.ConfigCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.util.Base64;

/**
 * 该类实现异步请求结果的接收，并将收到的数据放入缓存中。
 */
public class AsynReceiveService {
	
	private PooledExecutor pool;
	
	/**
	 * Read at construction; a non-numeric configured size makes the constructor throw
	 * NumberFormatException.
	 */
	private int POOL_SIZE=Integer.parseInt(ConfigCache.getInstance().getBean().getThreadSize());
	
	private  Logger log = Logger.getLogger("normallog");
	
	private int port=4321;
	
	/**
	 * 服务器端Socket对象
	 */
	private ServerSocket serverSocket;
	
	private ICache icache=new DataBaseCache();

	public ICache getIcache() {
		return icache;
	}

	/**
	 * volatile so the accept loop in another thread sees stopService clear it.
	 */
	private volatile boolean loop=true;
	
	public AsynReceiveService() throws IOException{
		/*
		 * 初始化缓存方式：adress为1时，strategy为1则初始化DataBaseCache，
		 *  strategy为2则初始化FileCache，否则初始化EhCache；其他情况使用配置的类名
		 */
		String cache=ConfigCache.getInstance().getBean().getClassName();
		String adress=ConfigCache.getInstance().getBean().getAdress();
		String strategy=ConfigCache.getInstance().getBean().getStrategy();
		// With adress "1" the strategy selects one of three built-in caches; otherwise the
		// configured class name is loaded. If loading fails, the DataBaseCache from the field
		// initializer stays in use.
		if("1".equals(adress)){
			if("1".equals(strategy)){
				cache="com.zalmeren.pci.cache.impl.DataBaseCache";
			}
			else if("2".equals(strategy)){
				cache="com.zalmeren.pci.cache.impl.FileCache";
			}
			else{
				cache="com.zalmeren.pci.cache.impl.EhCache";
			}
		}
		
			try {
				if(cache.endsWith("EhCache")){
					icache=EhCache.getInstance();
				}
				else{
				Class clazz=Class.forName(cache);
				icache=(ICache)clazz.newInstance();
				}
			} catch (Exception e1) {	
			}
			
			try{
				// A missing or non-numeric configured port keeps the default 4321.
				port=Integer.parseInt(ConfigCache.getInstance().getBean().getServerPort());
			}
			catch (Exception exc){
				
			}

		serverSocket =new ServerSocket(port);
		pool = new PooledExecutor(POOL_SIZE);		
		log.info("接收请求结果的服务器启动！！！");
	}
	

	/**
	 * 停止监控：关闭服务器端Socket，使accept返回；端口在accept的线程离开后才释放，故等待service()结束
	 */
	public  void stopService(){
		loop = false;
		pool.shutdownNow();
		try{
			serverSocket.close();
			synchronized(this){
				// service() nulls serverSocket and notifies after its loop ends; the 100 ms timed
				// wait rechecks in case that notification came first.
				while(serverSocket!=null){
					wait(100);
				}
			}
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * 用户web服务时，调用此接口
	 */
	public void service(){
		while(loop){
			try{
				// Closing the socket in stopService makes accept throw; the exception is swallowed
				// and the cleared flag ends the loop.
				Socket socket = serverSocket.accept();
				pool.execute(new Handler(socket,this.icache));
			}
			catch(Exception e){
			}
		}
		
		try{
			serverSocket.close();
		}
		catch (Exception e) {
		}
		synchronized(this){
			serverSocket = null;
			notifyAll();
		}
	}
	
	
	/**
	 * 此类主要要实现连接Socket，读取数据。
	 */
	private final class Handler implements Runnable{
		private  Logger log = Logger.getLogger("normallog");
		 private Socket socket;
		 private ICache cache;
		 public Handler(Socket socket,ICache cache){
			  this.socket = socket;
			  this.cache=cache; 
		  }
		 
		 public void run(){
			BufferedReader br= null;
			 try{
				 br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				 String length="";
				 String flag="";
				 // Each frame is a length line, a terminator line, then body lines up to a line
				 // equal to the terminator.
				 length = br.readLine();
				 flag=br.readLine();
				 StringBuffer  sb=new StringBuffer();
				 String temp="";
				 
				 
				 while((temp=br.readLine())!=null){
					 // Body lines are joined without separators: frame lines "5", "END", "x", "y",
					 // "END" give the block "xy".
					 if(temp.equals(flag)){//读到截止行以前的字符	
						 pool.execute(new ParsePackMessage(sb.toString(),icache));
						 // The next frame's two header lines follow at once; at end of stream a
						 // block without its terminator is dropped.
						 length=br.readLine();
						 flag=br.readLine();
						 sb=new StringBuffer();
						 continue;
					 }
					 sb.append(temp);
				 }
				 
			 }catch(Exception exc){
				 log.log(Level.WARNING, "读取异步结果出错", exc);
			 }
			 finally{
				 if(br!=null){
					 try{
						 br.close();
					 }
					 catch(Exception exc){
						 
					 }
				 }
				 if(socket!=null){
					 try{
						 socket.close();
					 }
					 catch(Exception exc){
						 
					 }
				 }		 
					br = null;
					socket = null;
			 }
			 
		 }
	}

	/**
	 * 解析收到字符串，并实现插入缓存中
	 *
	 */
	private final class ParsePackMessage implements Runnable{
		private  Logger log = Logger.getLogger("normallog");
		private String s;
		private ICache cache;
		 public ParsePackMessage(String s,ICache cache){
			  this.s=s;
			  this.cache=cache;
		  }
		 
		 public void run(){
				try {
					Base64.Decoder dc=Base64.getMimeDecoder();
					// The MIME decoder skips characters outside the Base64 alphabet, such as line
					// separators.
					byte[] b=dc.decode(this.s);
					PackMessageHandler ph=new PackMessageHandler(b);
					ph.tranparse();
					SubMessage sm=ph.getChild(0);
					// The first child's source task ID and sender ID form the cache key.
					cache.insert(sm.getSrcTaskId(), sm.getSendID(),ph);
				} catch (Exception e) {
					log.log(Level.WARNING, "解析或缓存异步结果出错，结果丢失", e);
				}
			  
		 }
	}

}
