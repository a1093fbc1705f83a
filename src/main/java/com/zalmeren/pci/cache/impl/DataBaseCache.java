/*
 * ICache backed by an embedded H2 table, T_RESULT_DATA, with one row per task id and service id.
 * Each row holds the message bytes as a clob, a 14-digit timestamp and a read flag. insert creates
 * the table on demand and writes the row with FLAG '0'; query returns the row's bytes in a new
 * handler and sets FLAG to '1'. All three delete forms remove only rows flagged '1', so a reply
 * must be read before it can be purged. Every method opens its own connection and releases it
 * through close.
 */
package com.zalmeren.pci.cache.impl;

import com.zalmeren.pci.cache.ICache;
import com.zalmeren.pci.message.PackMessageHandler;
import com.zalmeren.pci.message.SubMessage;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * DataBaseCache实现类 此类采用h2作为缓冲的数据库，也可以考虑采用hsql等
 * 
 */
public class DataBaseCache implements ICache {

	private static final String URL = "jdbc:h2:~/test";
	private static final String USERNAME = "sa";
	private static final String PASSWORD = "";

	static {
		try {
			// Loads the H2 JDBC driver so that DriverManager can resolve the jdbc:h2 URL. A
			// failure is ignored here and shows up later as a connection error.
			Class.forName("org.h2.Driver");
		} catch (Exception e) {

		}
	}

	/**
	 * 创建表
	 * 
	 * @param conn
	 */
	private void createTable(Connection conn) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Only insert calls this. Before the first insert the table may not exist, so query
			// then throws and the delete methods do nothing.
			ps = conn
					.prepareStatement("SELECT * FROM INFORMATION_SCHEMA.TABLES  where table_name ='T_RESULT_DATA'");
			rs = ps.executeQuery();
			if (!rs.next()) {
				// Closes the lookup statement before ps is reused, because finally only closes
				// whichever statement ps holds last.
				ps.close();
				ps = conn
						.prepareStatement("create table T_RESULT_DATA("
								+ "TASK_ID varchar(32) not null,"
								+ "\tSERVICE_ID varchar(12) not null,"
								+ "\tFLAG CHAR(1) DEFAULT('0') not null," + "\tRESULT clob ,"
								+ "\tDATE varchar(14)," + "primary key (TASK_ID ,SERVICE_ID))");
				ps.execute();
			}
		} catch (Exception e) {

		} finally {
			close(null, ps, rs);
		}
	}

	/**
	 * 任务结束后将回的message包的解析后的数据存入缓存，对于子任务的执行结果（相同的任务id和服务id）只保留一份
	 * 
	 * @param taskId
	 * @param serviceId
	 * @param ph
	 */
	public void insert(String taskId, String serviceId, PackMessageHandler ph) {
		Connection conn = null;
		PreparedStatement ps = null;
		InputStream in = null;
		InputStreamReader streamReader = null;
		try {
			conn = DriverManager.getConnection(URL, USERNAME, PASSWORD);
			createTable(conn);
			// The primary key on (TASK_ID, SERVICE_ID) rejects a second insert for the same pair, so
			// the first stored reply is the one kept. That error is thrown like any other.
			ps = conn.prepareStatement("INSERT INTO T_RESULT_DATA"
					+ "(TASK_ID,SERVICE_ID,FLAG,RESULT,DATE) "
					+ "VALUES(?,?,?,?,?)");
			ps.setString(1, taskId);
			ps.setString(2, serviceId);
			ps.setString(3, "0");
			// Fixed-width yyyyMMddHHmmss text, so the string comparison in delete(int) orders rows
			// by time.
			ps.setString(5, new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()));
			ph.tranparse();
			in = new ByteArrayInputStream(ph.getMessageByte());
			// Each byte becomes one ISO-8859-1 character, so the clob holds exactly the package's
			// bytes, even where a part ends inside a multibyte character.
			streamReader = new InputStreamReader(in, "ISO-8859-1");
			ps.setCharacterStream(4, streamReader, ph.getMessageByte().length);
			ps.executeUpdate();
		} catch (Exception e) {
			throw new IllegalStateException("缓存报文出错：" + e.getMessage(), e);
		} finally {
			close(conn, ps, null);
		}
	}

	/**
	 * 根据具体的任务id和服务id，从缓存中获得message包
	 * 
	 * @param taskId
	 * @param serviceId
	 * @return
	 */
	public PackMessageHandler query(String taskId, String serviceId)
			throws Exception {

		PackMessageHandler ph = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		BufferedInputStream bin = null;
		ByteArrayOutputStream bout = null;
		byte[] b = new byte[4096];
		try {
			conn = DriverManager.getConnection(URL, USERNAME, PASSWORD);
			String sql = "select RESULT from T_RESULT_DATA where TASK_ID = ?"
					+ " AND SERVICE_ID = ?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, taskId);
			ps.setString(2, serviceId);

			rs = ps.executeQuery();
			// With no matching row, bout stays null, so ph stays null and no row is marked as
			// read.
			if (rs.next()) {
				String text = rs.getString(1);
				InputStream in = text == null ? null : new ByteArrayInputStream(text.getBytes("ISO-8859-1"));
				if (in != null) {
					bin = new BufferedInputStream(in);
					bout = new ByteArrayOutputStream();
				}
			}
			if (bout != null) {
				int n = 0;
				while ((n = bin.read(b)) != -1) {
					bout.write(b, 0, n);
				}
				bin.close();
				bout.close();
				// b is replaced by the full copied content; until here it was only the 4096-byte
				// read buffer.
				b = bout.toByteArray();
			}
			// 只有查到了报文内容才返回结果并标记为已读取
			if (bout != null && b.length > 0) {
				ph = new PackMessageHandler();
				ph.setBtMessage(b);
				// The select's result set and statement are closed before ps is reused for the
				// update.
				rs.close();
				ps.close();
				ps = conn.prepareStatement("update T_RESULT_DATA set FLAG=?"
						+ " WHERE TASK_ID = ?" + " AND SERVICE_ID = ?");
				ps.setString(1, "1");
				ps.setString(2, taskId);
				ps.setString(3, serviceId);
				ps.executeUpdate();
			}
		} catch (Exception e) {
			// Any SQL or stream error, a missing table included, is rethrown as a plain Exception
			// carrying the original message.
			throw new Exception("查询报文出错：" + e.getMessage());
		} finally {
			close(conn, ps, rs);
		}
		return ph;
	}

	/**
	 * 清除n分钟之前的message包
	 * 
	 * @param minute
	 */
	public void delete(int minute) {
		Connection conn = null;
		PreparedStatement ps = null;
		Calendar calendar = Calendar.getInstance();
		// Moves the cutoff back by minute minutes. For example, delete(30) removes read rows
		// stamped more than 30 minutes ago, and 0 removes read rows stamped before the current
		// second.
		calendar.add(Calendar.MINUTE, minute * -1);
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(calendar
				.getTime());
		try {
			conn = DriverManager.getConnection(URL, USERNAME, PASSWORD);
			String sql = "delete from T_RESULT_DATA where DATE < ? and FLAG=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, time);
			ps.setString(2, "1");
			ps.executeUpdate();
		} catch (Exception e) {

		} finally {
			close(conn, ps, null);
		}
	}

	/**
	 * 清除指定的message包（根据指定任务id和服务id）
	 * 
	 * @param taskId
	 * @param serviceId
	 */
	public void delete(String taskId, String serviceId) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DriverManager.getConnection(URL, USERNAME, PASSWORD);
			String sql = "delete from T_RESULT_DATA where TASK_ID =?"
					+ " AND SERVICE_ID = ? and FLAG=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, taskId);
			ps.setString(2, serviceId);
			ps.setString(3, "1");
			ps.executeUpdate();
		} catch (Exception e) {

		} finally {
			close(conn, ps, null);
		}
	}

	/**
	 * 清除指定的message包（根据指定任务id）
	 * 
	 * @param taskId
	 */
	public void delete(String taskId) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DriverManager.getConnection(URL, USERNAME, PASSWORD);
			String sql = "delete from T_RESULT_DATA where TASK_ID =?  and FLAG=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, taskId);
			ps.setString(2, "1");
			ps.executeUpdate();
		} catch (Exception e) {

		} finally {
			close(conn, ps, null);
		}
	}

	/**
	 * Closes in reverse order of opening and ignores each close error, so the later closes still
	 * run.
	 */
	private void close(Connection conn, PreparedStatement ps, ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception e) {
			}
		}

		if (ps != null) {
			try {
				ps.close();
			} catch (Exception e) {
			}
		}

		if (conn != null) {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	public static void main(String[] args) throws Exception {
		SubMessage sm = new SubMessage();
		sm.setMessageBody("4f5d64afs5f4s56f465f1sd62f46f54df654sdf64f65sa4f6");
		System.out.println(new DataBaseCache().query("C00-10454651201", ""));
	}
}
