/*
 * ICache that stores each reply as the file serverFileDir/taskId/serviceId.dat, reading the
 * directory from ConfigCache on every call. Every id-based read, write and delete first checks,
 * via canonical paths, that the target stays inside that directory. Writes refuse to overwrite, so
 * the first reply for a pair is kept, and reads return a handler that holds only the raw file
 * bytes. delete(int) sweeps all task directories by file age and removes those left empty.
 */
package com.zalmeren.pci.cache.impl;

import com.zalmeren.pci.cache.ICache;
import com.zalmeren.pci.message.PackMessageHandler;
import com.zalmeren.pci.util.ConfigCache;
import com.zalmeren.pci.util.ExpiredDataFilter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * ICache缓存接口实现类，采用读取服务器文件的形式
 * 
 * 
 */
public class FileCache implements ICache {

	/**
	 * 写入和读取文件的BUFFER_SIZE
	 */
	private static final int BUFFER_SIZE = 4096;

	/**
	 * 获得对应任务的存取子任务的目录
	 * 
	 * @param taskId
	 * @return
	 */
	private String getTaskFileDir(String taskId) {
		StringBuffer sb = new StringBuffer();
		String dir = ConfigCache.getInstance().getBean().getServerFileDir();
		sb.append(dir);
		sb.append("/");
		sb.append(taskId);
		return sb.toString();
	}

	/**
	 * 获得对应服务的存取具体信息的文件
	 * 
	 * @param taskId
	 * @param serviceId
	 * @return
	 */
	private String getServiceIdFile(String taskId, String serviceId) {
		StringBuffer sb = new StringBuffer();
		String taskDir = getTaskFileDir(taskId);
		sb.append(taskDir);
		sb.append("/");
		sb.append(serviceId);
		sb.append(".dat");
		return sb.toString();
	}

	/**
	 * 判断任务目录（及服务文件）是否位于存储目录之内
	 * 
	 * @param taskId
	 * @param serviceId
	 *            为null时只判断任务目录
	 * @return
	 */
	private boolean isInCacheDir(String taskId, String serviceId) {
		// getTaskFileDir("") yields the storage directory itself with a trailing slash, which is
		// the base for the containment check.
		File baseDir = new File(getTaskFileDir(""));
		File taskDir = new File(getTaskFileDir(taskId));
		if (!isWithin(baseDir, taskDir)) {
			return false;
		}
		// A null serviceId means only the task directory is checked, which is what delete(taskId)
		// needs.
		return serviceId == null
				|| isWithin(taskDir, new File(getServiceIdFile(taskId, serviceId)));
	}

	private boolean isWithin(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			// The separator stops a sibling such as /data/cache2 from passing as inside
			// /data/cache. It also makes a taskId of "" fail, because its canonical path equals
			// the base without the separator. A taskId such as "../x" resolves outside the base
			// and fails as well.
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 将PackMessageHandler写入文件中
	 * 
	 * @param taskId
	 * @param serviceId
	 * @param ph
	 * @throws IOException
	 */
	private void writeMessageToFile(String taskId, String serviceId,
			PackMessageHandler ph) throws IOException {
		if (!isInCacheDir(taskId, serviceId)) {
			throw new IOException("报文路径无效");
		}
		File taskDir = new File(getTaskFileDir(taskId));
		if (!taskDir.exists()) {
			taskDir.mkdirs();
		}
		File file = new File(getServiceIdFile(taskId, serviceId));
		// Refusing an existing file keeps the first stored reply for a task and service.
		if (file.exists()) {
			throw new IOException("报文已经存在");
		}
		OutputStream output = new FileOutputStream(file);
		BufferedOutputStream bOutput = new BufferedOutputStream(output);
		try {
			byte[] tmpArray = ph.getMessageByte();
			int length = tmpArray.length;
			int start = 0;
			// Writes in chunks of at most BUFFER_SIZE. A 10000-byte message goes out as 4096, 4096
			// and 1808 bytes; a 0-byte message makes one empty write and leaves an empty file.
			int offset = length >= BUFFER_SIZE ? BUFFER_SIZE : length;

			do {
				bOutput.write(tmpArray, start, offset);
				start = start + offset;
				offset = length - start;
				offset = offset > BUFFER_SIZE ? BUFFER_SIZE : offset;
			} while (length > start);
			bOutput.flush();
			output.flush();
		} finally {
			bOutput.close();
			output.close();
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
		try {
			// Invalid paths, duplicates and write errors are all thrown, so callers know that the
			// reply was not stored.
			writeMessageToFile(taskId, serviceId, ph);
		} catch (IOException e) {
			throw new IllegalStateException("缓存报文出错:" + e.getMessage(), e);
		}
	}

	/**
	 * 根据具体的任务id和服务id，从缓存中获得message包
	 * 
	 * @param taskId
	 * @param serviceId
	 * @return
	 */
	private PackMessageHandler readMessageFromFile(String taskId,
			String serviceId) throws IOException {
		if (!isInCacheDir(taskId, serviceId)) {
			throw new IOException("报文路径无效");
		}
		File file = new File(getServiceIdFile(taskId, serviceId));
		if (!file.exists()) {
			throw new IOException("报文不存在");
		}
		InputStream input = new FileInputStream(file);
		BufferedInputStream bInput = new BufferedInputStream(input);
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		try {
			int i = 0;
			byte[] b = new byte[BUFFER_SIZE];
			while ((i = bInput.read(b)) != -1) {
				byteOutput.write(b, 0, i);
			}
			byteOutput.flush();
			byteOutput.close();
		} finally {
			bInput.close();
			input.close();
		}

		PackMessageHandler ph = new PackMessageHandler();
		// The bytes are set unparsed; callers such as TaskProcess.get call tranparse themselves.
		ph.setBtMessage(byteOutput.toByteArray());

		return ph;
	}

	/**
	 * 清除所有服务器上的基于这个任务ID的报文文件
	 * 
	 * @param taskId
	 */
	public void delete(String taskId) {
		if (!isInCacheDir(taskId, null)) {
			return;
		}
		File file = new File(getTaskFileDir(taskId));
		if (file.exists()) {
			// Only the files directly inside the task directory are removed before the directory
			// itself.
			File[] list = file.listFiles();
			for (int i = 0; i < list.length; i++) {
				list[i].delete();
			}
			file.delete();
		}
	}

	/**
	 * 清除存放单个PackMessageHandler的文件
	 * 
	 * @param taskId
	 * @param serviceId
	 */
	public void delete(String taskId, String serviceId) {
		if (!isInCacheDir(taskId, serviceId)) {
			return;
		}
		File file = new File(getServiceIdFile(taskId, serviceId));
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 清除n分钟之前的message包
	 * 
	 * @param minute
	 */
	public void delete(int minute) {
		File file = new File(
				ConfigCache.getInstance().getBean().getServerFileDir());
		if (file.exists()) {
			File[] taskFiles = file.listFiles();
			for (int i = 0; i < taskFiles.length; i++) {
				File[] serviceIdFiles = taskFiles[i]
						.listFiles(new ExpiredDataFilter(minute * 60 * 1000));
				for (int j = 0; j < serviceIdFiles.length; j++) {
					serviceIdFiles[j].delete();
				}
				// After expired files go, any task directory left empty is removed, including one
				// that was already empty.
				if (taskFiles[i].listFiles().length == 0) {
					taskFiles[i].delete();
				}
			}
		}
	}

	/**
	 * 根据具体的任务id和服务id，从缓存中获得message包（新message）
	 * 
	 * @param taskId
	 * @param serviceId
	 * @return
	 */
	public PackMessageHandler query(String taskId, String serviceId)
			throws Exception {
		try {
			return readMessageFromFile(taskId, serviceId);
		} catch (IOException ei) {
			// A missing file or a path outside the directory surfaces as a plain Exception, with
			// the reason in its message.
			throw new Exception("读取报文出错:" + ei.getMessage());
		}

	}

	public static void main(String[] args) {

	}
}
