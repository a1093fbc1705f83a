/*
 * Plain holder of configuration values for a client side and a server side, each kept as a string
 * behind a getter and setter. Nothing is parsed or checked here, so ports, sizes, timeouts and
 * counts arrive as text and callers convert them.
 */
package com.zalmeren.pci.util;

public class PropertyBean {
    private String licence;
    private String thPath;
    private String drPath;
    private String pushPath;
    private String adress;
    private String strategy;
    private String className;
    /**
     * Starts as "0" rather than null, so a node number is present even if setRacNum is never
     * called; every other field starts null.
     */
    private String racNum= "0";

    /**
     * Text like the rest; a reader turning it into a number must handle null when it was never
     * set.
     */
    private String reportSize;
    //server
    private String threadSize;
    private String serverHandler;
    private String serverPort;
    /**
     * No default; unlike racNum, this stays null until set.
     */
    private String serverNode;
    private String serverFileDir;
    /**
     * Held as text; whatever unit or format it uses is decided by the code that reads it.
     */
    private String serverFileExpired;
    /**
     * Both timeouts are stored exactly as set, with no default and no unit fixed in this class.
     */
    private String connectTimeout;
    private String readTimeout;

    public String getThreadSize() {
        return threadSize;
    }

    public void setThreadSize(String threadSize) {
        this.threadSize = threadSize;
    }

    public String getServerHandler() {
        return serverHandler;
    }

    public void setServerHandler(String serverHandler) {
        this.serverHandler = serverHandler;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public String getServerNode() {
        return serverNode;
    }

    public void setServerNode(String serverNode) {
        this.serverNode = serverNode;
    }

    public String getServerFileDir() {
        return serverFileDir;
    }

    public void setServerFileDir(String serverFileDir) {
        this.serverFileDir = serverFileDir;
    }

    public String getServerFileExpired() {
        return serverFileExpired;
    }

    public void setServerFileExpired(String serverFileExpired) {
        this.serverFileExpired = serverFileExpired;
    }

    public String getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(String connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public String getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(String readTimeout) {
        this.readTimeout = readTimeout;
    }

    //client
    public String getReportSize() {
        return reportSize;
    }

    public void setReportSize(String reportSize) {
        this.reportSize = reportSize;
    }

    /**
     * Returns "0" until a setter replaces it; setRacNum(null) makes it null.
     */
    public String getRacNum() {
	return racNum;
    }
    public void setRacNum(String racNum) {
	this.racNum = racNum;
    }
    
    public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getAdress() {
        return adress;
    }
    public void setAdress(String adress) {
        this.adress = adress;
    }
    public String getStrategy() {
        return strategy;
    }
    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }
    public String getLicence() {
        return licence;
    }
    public void setLicence(String licence) {
        this.licence = licence;
    }
    public String getThPath() {
        return thPath;
    }
    public void setThPath(String thPath) {
        this.thPath = thPath;
    }
    public String getDrPath() {
        return drPath;
    }
    public void setDrPath(String drPath) {
        this.drPath = drPath;
    }
    public String getPushPath() {
        return pushPath;
    }
    public void setPushPath(String pushPath) {
        this.pushPath = pushPath;
    }

}
