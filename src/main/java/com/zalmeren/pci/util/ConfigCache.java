/*
 * Loads program settings once and keeps them in a single shared PropertyBean. The first
 * getInstance call builds the instance and runs initConfig, which reads config-dragon.properties
 * from the classpath into the bean. It also sets the licence value from the first line of
 * request.crt. Later calls return the same instance, so setters on the bean or setRacNum change
 * the values every caller sees.
 */
package com.zalmeren.pci.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class ConfigCache {
	/**
	 * Public and static, so code may read or replace it without going through getInstance.
	 */
	public static ConfigCache config = null;

	private PropertyBean bean;

	public PropertyBean getBean() {
		return bean;
	}

	public void setBean(PropertyBean bean) {
		this.bean = bean;
	}

	/**
	 * The method is synchronized on the class, so only one thread at a time reaches the inner
	 * synchronized block.
	 */
	public static synchronized ConfigCache getInstance() {
		if (null == config) {
			synchronized (ConfigCache.class) {
				if (null == config) {
					config = new ConfigCache();
					config.initConfig();
				}
			}
		}
		return config;
	}

	private void initConfig() {
		this.bean = new PropertyBean();
		Properties properties = new Properties();
		InputStream iss = null;
		try {
			// If the resource is absent, the stream is null and Properties.load throws
			// NullPointerException, which is printed; every setting below then reads as null.
			iss = getClass().getClassLoader().getResourceAsStream("config-dragon.properties");
			properties.load(iss);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (iss != null) {
				try {
					iss.close();
					iss = null;
				} catch (IOException e) {
				}
			}
		}

		// Property keys are read as spelled here, including "adress", and a missing key gives
		// null.
		this.bean.setThPath(properties.getProperty("task_handler.path"));
		this.bean.setDrPath(properties.getProperty("data_receiver.path"));
		this.bean.setPushPath(properties.getProperty("push.path"));
		this.bean.setAdress(properties.getProperty("adress"));
		this.bean.setStrategy(properties.getProperty("strategy"));
		this.bean.setClassName(properties.getProperty("className"));
		this.bean.setLicence(getMD5());
		this.bean.setRacNum(properties.getProperty("racNum"));
		
		this.bean.setReportSize(properties.getProperty("reportSize"));
		this.bean.setThreadSize(properties.getProperty("threadSize"));
		this.bean.setServerHandler(properties.getProperty("serverHandler"));
		this.bean.setServerPort(properties.getProperty("serverPort"));
		this.bean.setServerNode(properties.getProperty("serverNode"));
		this.bean.setServerFileDir(properties.getProperty("serverFileDir"));
		this.bean.setServerFileExpired(properties.getProperty("serverFileExpired"));
		this.bean.setConnectTimeout(properties.getProperty("connectTimeout"));
		this.bean.setReadTimeout(properties.getProperty("readTimeout"));
	}

	/**
	 * Returns the first line of request.crt found through the thread's context class loader. It
	 * returns "" if the file is absent or empty, and also "" if reading fails.
	 */
	private String getMD5() {
		String result = "";
		BufferedReader br = null;
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader.getResourceAsStream("request.crt") == null)
				return "";
			InputStream input = loader.getResourceAsStream("request.crt");
			br = new BufferedReader(new InputStreamReader(input));

			String line = null;

			if ((line = br.readLine()) != null) {
				String firstLine = line;
				return firstLine;
			}

			line = "";
			return line;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}

		return result;
	}
	
	 /**
	  * Replaces racNum in the shared bean; it is synchronized on this instance, which orders it
	  * only against other synchronized instance methods.
	  */
	 public synchronized void setRacNum(String racNum)
	 {
		 this.bean.setRacNum(racNum);
	 }

	public static void main(String[] args) {
		System.out.println(getInstance().getBean().getRacNum());
		
	}

}
