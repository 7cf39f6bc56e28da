/*
 * Holds every server setting with its default, read and changed through plain getters and setters.
 * Nothing here loads, checks or clamps values; a setter stores exactly what it is given.
 */
package com.netty.web.server.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 服务器配置信息
 *
 */
public class ServerConfig {

	// 服务器名称
	private String serverName = "netty-web-server";

	// 应用名,请求地址的前缀
	private String webName = "/app";

	// 接收连接的线程数
	private int bossThreads = 1;

	// io线程数,同步动作在io线程执行
	private int ioThreads = Runtime.getRuntime().availableProcessors() * 2;

	// 异步动作的工作线程数
	private int workerThreads = 20;

	// 静态资源目录,多个用逗号分隔
	private String staticDir = null;

	// 绑定地址
	private String serverAddress = "127.0.0.1";

	// http端口
	private int port = 8080;

	// 请求最大长度(字节)
	private int maxRequestLength = 10 * 1024 * 1024;

	// 等待连接队列长度
	private int maxWaitRequestCount = 1024;

	// 对象工厂
	private String ioc = null;

	// 配置目录
	private String configPath = null;

	// 是否打印动作信息
	private boolean showInfo = false;

	// 响应编码
	private String responseEncoding = "utf-8";

	// linux下是否使用native epoll
	private boolean useLinuxNativeEpoll = false;

	// 请求处理超时时间(毫秒)
	private int requestTimeout = 30 * 1000;

	// websocket帧最大长度
	private int maxFramePayloadLength = 64 * 1024;

	/**
	 * Defaults to true, as do tcpKeepAlive and reuseAddress below.
	 */
	private boolean tcpNoDelay = true;

	private boolean tcpKeepAlive = true;

	private boolean reuseAddress = true;

	// 发送缓冲区大小,-1为系统默认
	private int tcpSendBufferSize = -1;

	// 接收缓冲区大小,-1为系统默认
	private int tcpReceiveBufferSize = -1;

	/**
	 * -1 by default, like the buffer sizes above.
	 */
	private int soLinger = -1;

	/**
	 * No default protocol is set.
	 */
	private String sslProtocol = null;

	// ssl证书文件
	private String crtFilePath = null;

	// ssl私钥文件(PKCS#8)
	private String keyFilePath = null;

	// tcp端口,0为不开启
	private int socketPort = 0;

	// 全部配置项
	private Properties configMap = new Properties();

	// 启动类
	private List<String> initClasss = new ArrayList<String>();

	// 扫描的控制器包
	private List<String> scannerPackages = new ArrayList<String>();

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * Defaults to /app.
	 */
	public String getWebName() {
		return webName;
	}

	public void setWebName(String webName) {
		this.webName = webName;
	}

	public int getBossThreads() {
		return bossThreads;
	}

	/**
	 * One thread by default.
	 */
	public void setBossThreads(int bossThreads) {
		this.bossThreads = bossThreads;
	}

	/**
	 * Defaults to twice the available processors, for example 16 on a machine with 8.
	 */
	public int getIoThreads() {
		return ioThreads;
	}

	public void setIoThreads(int ioThreads) {
		this.ioThreads = ioThreads;
	}

	/**
	 * Defaults to 20 threads.
	 */
	public int getWorkerThreads() {
		return workerThreads;
	}

	public void setWorkerThreads(int workerThreads) {
		this.workerThreads = workerThreads;
	}

	public String getStaticDir() {
		return staticDir;
	}

	public void setStaticDir(String staticDir) {
		this.staticDir = staticDir;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Defaults to 10 * 1024 * 1024 = 10485760 bytes; ServerHandlerInitializer passes it to
	 * HttpObjectAggregator as the largest request it will collect.
	 */
	public int getMaxRequestLength() {
		return maxRequestLength;
	}

	public void setMaxRequestLength(int maxRequestLength) {
		this.maxRequestLength = maxRequestLength;
	}

	/**
	 * Defaults to 1024.
	 */
	public int getMaxWaitRequestCount() {
		return maxWaitRequestCount;
	}

	public void setMaxWaitRequestCount(int maxWaitRequestCount) {
		this.maxWaitRequestCount = maxWaitRequestCount;
	}

	public String getIoc() {
		return ioc;
	}

	public void setIoc(String ioc) {
		this.ioc = ioc;
	}

	public String getConfigPath() {
		return configPath;
	}

	public void setConfigPath(String configPath) {
		this.configPath = configPath;
	}

	public boolean isShowInfo() {
		return showInfo;
	}

	public void setShowInfo(boolean showInfo) {
		this.showInfo = showInfo;
	}

	/**
	 * A charset name such as utf-8, the default, kept as a string and not checked here.
	 */
	public String getResponseEncoding() {
		return responseEncoding;
	}

	public void setResponseEncoding(String responseEncoding) {
		this.responseEncoding = responseEncoding;
	}

	public boolean isUseLinuxNativeEpoll() {
		return useLinuxNativeEpoll;
	}

	public void setUseLinuxNativeEpoll(boolean useLinuxNativeEpoll) {
		this.useLinuxNativeEpoll = useLinuxNativeEpoll;
	}

	/**
	 * In milliseconds; the default 30 * 1000 is 30 seconds.
	 */
	public int getRequestTimeout() {
		return requestTimeout;
	}

	public void setRequestTimeout(int requestTimeout) {
		this.requestTimeout = requestTimeout;
	}

	/**
	 * The default 64 * 1024 is 65536 bytes.
	 */
	public int getMaxFramePayloadLength() {
		return maxFramePayloadLength;
	}

	public void setMaxFramePayloadLength(int maxFramePayloadLength) {
		this.maxFramePayloadLength = maxFramePayloadLength;
	}

	public boolean isTcpNoDelay() {
		return tcpNoDelay;
	}

	public void setTcpNoDelay(boolean tcpNoDelay) {
		this.tcpNoDelay = tcpNoDelay;
	}

	public boolean isTcpKeepAlive() {
		return tcpKeepAlive;
	}

	public void setTcpKeepAlive(boolean tcpKeepAlive) {
		this.tcpKeepAlive = tcpKeepAlive;
	}

	public boolean isReuseAddress() {
		return reuseAddress;
	}

	public void setReuseAddress(boolean reuseAddress) {
		this.reuseAddress = reuseAddress;
	}

	/**
	 * -1 leaves the size to the system.
	 */
	public int getTcpSendBufferSize() {
		return tcpSendBufferSize;
	}

	public void setTcpSendBufferSize(int tcpSendBufferSize) {
		this.tcpSendBufferSize = tcpSendBufferSize;
	}

	public int getTcpReceiveBufferSize() {
		return tcpReceiveBufferSize;
	}

	public void setTcpReceiveBufferSize(int tcpReceiveBufferSize) {
		this.tcpReceiveBufferSize = tcpReceiveBufferSize;
	}

	public int getSoLinger() {
		return soLinger;
	}

	public void setSoLinger(int soLinger) {
		this.soLinger = soLinger;
	}

	public String getSslProtocol() {
		return sslProtocol;
	}

	public void setSslProtocol(String sslProtocol) {
		this.sslProtocol = sslProtocol;
	}

	public String getCrtFilePath() {
		return crtFilePath;
	}

	public void setCrtFilePath(String crtFilePath) {
		this.crtFilePath = crtFilePath;
	}

	public String getKeyFilePath() {
		return keyFilePath;
	}

	public void setKeyFilePath(String keyFilePath) {
		this.keyFilePath = keyFilePath;
	}

	/**
	 * ServerHandlerInitializer compares each connection's local port with this value to choose the
	 * TCP pipeline; the default 0 matches no connection.
	 */
	public int getSocketPort() {
		return socketPort;
	}

	public void setSocketPort(int socketPort) {
		this.socketPort = socketPort;
	}

	/**
	 * Returns the live Properties object, so changes through it change this config.
	 */
	public Properties getConfigMap() {
		return configMap;
	}

	public void setConfigMap(Properties configMap) {
		this.configMap = configMap;
	}

	/**
	 * Returns the live list; adding to it changes the config.
	 */
	public List<String> getInitClasss() {
		return initClasss;
	}

	public void setInitClasss(List<String> initClasss) {
		this.initClasss = initClasss;
	}

	/**
	 * Returns the live list, empty by default.
	 */
	public List<String> getScannerPackages() {
		return scannerPackages;
	}

	public void setScannerPackages(List<String> scannerPackages) {
		this.scannerPackages = scannerPackages;
	}
}
