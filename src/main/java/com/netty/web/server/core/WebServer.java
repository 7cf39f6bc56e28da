/*
 * Builds and runs a Netty HTTP server from a ServerConfig that is either passed in or read from a
 * properties resource. The constructors only fill in the config. start() then builds an optional
 * SSL context and initializes the web, websocket and optional socket contexts. It creates epoll or
 * NIO event loop groups, applies the socket options and binds. It then blocks until the main
 * channel closes, after which the groups and the io thread pool are shut down.
 */
package com.netty.web.server.core;

import com.alibaba.fastjson.JSON;
import com.netty.tcp.SocketContext;
import com.netty.web.server.common.Utils;
import com.netty.web.server.exception.WebException;
import com.netty.web.server.handler.ServerHandlerInitializer;
import com.netty.web.server.thread.DefaultThreadFactory;
import com.netty.web.server.thread.ThreadTimeoutMonitor;
import com.netty.websocket.WebSocketContext;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.FixedRecvByteBufAllocator;
import io.netty.channel.ServerChannel;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.epoll.EpollServerSocketChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.ssl.SslContext;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @description 启动服务器类
 * 
 */
public class WebServer{
	
	// 默认配置名称
	private final static String defaultConfigName="server-config.properties";
	
	// 服务器配置信息
	private ServerConfig serverConfig;
	
	// Sslcontext
	private SslContext ssl;
	
	/**
	 * The config is used as given; if it is null, start() falls back to a default ServerConfig.
	 */
	public WebServer(ServerConfig serverConfig) {
		super();
		this.serverConfig = serverConfig;
	}


	/**
	 * If Utils.getResource finds nothing, the constructor returns with serverConfig still null, so
	 * start() later runs on defaults.
	 */
	public WebServer(String config) {
		super();
		URL src=Utils.getResource(config, WebServer.class);
        if(src==null){
        	return;
        }
        InputStream in=null;
		try {
			in=src.openStream();
			Properties p=new Properties();
			p.load(in);
			serverConfig=new ServerConfig();
			// The whole Properties object is kept as the config map, so keys not copied into typed
			// fields below can still be looked up.
			serverConfig.setConfigMap(p);
			
			if(p.containsKey("serverName"))
				serverConfig.setServerName(p.getProperty("serverName"));
			
			if(p.containsKey("webName"))
				serverConfig.setWebName(p.getProperty("webName"));
			
			if(p.containsKey("bossThreads"))
				serverConfig.setBossThreads(Integer.parseInt(p.getProperty("bossThreads")));
			
			if(p.containsKey("ioThreads"))
				serverConfig.setIoThreads(Integer.parseInt(p.getProperty("ioThreads")));
			
			if(p.containsKey("staticDir"))
				serverConfig.setStaticDir(p.getProperty("staticDir"));
			
			// When serverAddress is absent, the address is chosen by OS: Utils.getLocalHost on
			// Windows, otherwise Utils.getLinuxLocalIP.
			if(p.containsKey("serverAddress"))
				serverConfig.setServerAddress(p.getProperty("serverAddress"));
				else
					if(Utils.isWindowSys())
				serverConfig.setServerAddress(Utils.getLocalHost());
				else
					serverConfig.setServerAddress(Utils.getLinuxLocalIP());
	
			if(p.containsKey("port"))
				serverConfig.setPort(Integer.parseInt(p.getProperty("port")));
			
			if(p.containsKey("maxRequestLength"))
				serverConfig.setMaxRequestLength(Integer.parseInt(p.getProperty("maxRequestLength")));
			
			if(p.containsKey("workerThreads"))
				serverConfig.setWorkerThreads(Integer.parseInt(p.getProperty("workerThreads")));
			
			if(p.containsKey("maxWaitRequestCount"))
				serverConfig.setMaxWaitRequestCount(Integer.parseInt(p.getProperty("maxWaitRequestCount")));
			
			if(p.containsKey("ioc"))
				serverConfig.setIoc(p.getProperty("ioc"));
			
			if(p.containsKey("configPath"))
				serverConfig.setConfigPath(p.getProperty("configPath"));
			
			if(p.containsKey("showInfo"))
				serverConfig.setShowInfo(Boolean.parseBoolean(p.getProperty("showInfo")));
			
			// This key uses a hyphen, unlike the camel-case keys around it.
			if(p.containsKey("response-encoding"))
				serverConfig.setResponseEncoding(p.getProperty("response-encoding"));
			
			if(p.containsKey("useLinuxNativeEpoll"))
				serverConfig.setUseLinuxNativeEpoll(Boolean.parseBoolean(p.getProperty("useLinuxNativeEpoll")));
			
			if(p.containsKey("requestTimeout"))
				serverConfig.setRequestTimeout(Integer.parseInt(p.getProperty("requestTimeout")));
			
			if(p.containsKey("maxFramePayloadLength"))
				serverConfig.setMaxFramePayloadLength(Integer.parseInt(p.getProperty("maxFramePayloadLength")));
			
			if(p.containsKey("tcpNoDelay"))
				serverConfig.setTcpNoDelay(Boolean.parseBoolean(p.getProperty("tcpNoDelay")));
			
			if(p.containsKey("keepAlive"))
				serverConfig.setTcpKeepAlive(Boolean.parseBoolean(p.getProperty("keepAlive")));
			
			if(p.containsKey("reuseAddress"))
				serverConfig.setReuseAddress(Boolean.parseBoolean(p.getProperty("reuseAddress")));
			
			if(p.containsKey("sendBuf"))
				serverConfig.setTcpSendBufferSize(Integer.parseInt(p.getProperty("sendBuf")));
			
			if(p.containsKey("reviBuf"))
				serverConfig.setTcpReceiveBufferSize(Integer.parseInt(p.getProperty("reviBuf")));
			
			if(p.containsKey("colseLinger"))
				serverConfig.setSoLinger(Integer.parseInt(p.getProperty("colseLinger")));
			
			if(p.containsKey("sslProtocol"))
				serverConfig.setSslProtocol(p.getProperty("sslProtocol"));
			
			if(p.containsKey("crtFilePath"))
				serverConfig.setCrtFilePath(p.getProperty("crtFilePath"));
			
			if(p.containsKey("keyFilePath"))
				serverConfig.setKeyFilePath(p.getProperty("keyFilePath"));
			
			if(p.containsKey("socketPort"))
				serverConfig.setSocketPort(Integer.parseInt(p.getProperty("socketPort")));
			
			// Every property whose name starts with "init" becomes an init class entry, and every
			// one starting with "scanner" becomes a scanner package entry.
			Set<String> names= p.stringPropertyNames();
			// TreeSet orders the key names as strings, and the values are added in that order. For
			// example, init1, init2 and init10 yield the values of init1, init10, init2.
			Set<String> initClassNames=new TreeSet<String>();
			Set<String> scannerPackageNames=new TreeSet<String>();
			List<String> initClasss=new ArrayList<>();
			List<String> scannerPackages=new ArrayList<>();
			
			serverConfig.setInitClasss(initClasss);
			serverConfig.setScannerPackages(scannerPackages);
			
			for(String name:names){
				if(name.startsWith("init"))
					initClassNames.add(name);
				else if(name.startsWith("scanner"))
					scannerPackageNames.add(name);
			}
			
			for(String cname:initClassNames){
				initClasss.add(p.getProperty(cname));
			}
			
			for(String packageName:scannerPackageNames){
				scannerPackages.add(p.getProperty(packageName));
			}
		} catch(Exception ex){
			// Any failure, such as a NumberFormatException from port=abc, is wrapped so callers
			// see a single exception type.
			throw new WebException("Load config fail.", ex);
		}finally {
			// A failure while closing the stream is ignored, so it cannot hide an exception from
			// the try block.
			if(in!=null){
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		
	}

	/**
	 * Loads server-config.properties through the string constructor.
	 */
	public WebServer(){
		this(defaultConfigName);
	}
	
	/**
	 * 启动服务器
	 */
	public void   start(){
		
		// serverConfig is null when the config resource was missing or null was passed in.
		if(serverConfig==null){
			serverConfig=new ServerConfig();
		}	
		
		// SSL is enabled only when both the certificate and key paths are set; with only one of
		// them the server serves plain HTTP.
		if(serverConfig.getCrtFilePath()!=null&&serverConfig.getKeyFilePath()!=null){
			try {
				ssl=SslContext.newServerContext(new File(serverConfig.getCrtFilePath()), new File(serverConfig.getKeyFilePath()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		
		// 初始化全局配置
		try {
			// The global contexts are set up before anything is bound, so the handlers see them
			// from the first connection.
			WebContext.init(serverConfig);
			WebSocketContext.init();
			// SocketContext is initialized only when the extra socket port below will also be
			// bound.
			if(serverConfig.getSocketPort()>0)
				SocketContext.init();
		} catch (Exception e1) {
			throw new WebException("Init server fail.", e1);
		}
		
		// 创建线程池和线程工厂对象
		ExecutorService pools = Executors.newFixedThreadPool(serverConfig.getIoThreads(),
				new DefaultThreadFactory(String.format("%s-io-thread", serverConfig.getServerName()))); 
		
		EventLoopGroup bossGroup = null;
		EventLoopGroup workerGroup = null;
		
		// channel类
		Class<? extends ServerChannel> channelClass = null;

		if (serverConfig.isUseLinuxNativeEpoll()) {
			//  在linux系统下使用native epoll
			bossGroup = new EpollEventLoopGroup(serverConfig.getBossThreads());
			// The worker group runs on the fixed pool of ioThreads threads, which is the same
			// count as its event loops, so each loop gets its own named thread.
			workerGroup = new EpollEventLoopGroup(serverConfig.getIoThreads(),pools);
			channelClass = EpollServerSocketChannel.class;
		} else {
			// 在Windows或其他操作系统下使用Nio
			bossGroup = new NioEventLoopGroup(serverConfig.getBossThreads());
			workerGroup =  new NioEventLoopGroup(serverConfig.getIoThreads(),pools);
			channelClass = NioServerSocketChannel.class;
		}

		try {
			ServerBootstrap b = new ServerBootstrap();
			// The pooled allocator set here applies to the listening channel;
			// applyConnectionOptions sets it separately for accepted channels.
			b.group(bossGroup, workerGroup).option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT)
					.channel(channelClass)
					.childHandler(new ServerHandlerInitializer(ssl)); 

			// 应用服务器连接选项
			applyConnectionOptions(b);
			InetSocketAddress addr = null;
			// 服务器连接地址和端口
			if (serverConfig.getServerAddress().equals("0.0.0.0")) {
				addr = new InetSocketAddress(serverConfig.getPort());
			} else {
				addr = new InetSocketAddress(serverConfig.getServerAddress(), serverConfig.getPort());
			}
			System.out.println("bind:"+addr.getAddress().getHostAddress()+":"+serverConfig.getPort());
			// 绑定并启动服务
			Channel ch = b.bind(addr).sync().channel();

			// 启动超时请求监听线程
			new ThreadTimeoutMonitor().start();
			// The scheme in the startup message depends only on whether an SSL context was built.
			System.out.println("start server on " + (ssl == null ? "http://" : "https://")
					+ serverConfig.getServerAddress() + ":" + serverConfig.getPort() + serverConfig.getWebName());
			// The second port shares the bootstrap, so it uses the same handlers, SSL context and
			// options. Only the first channel's close is awaited.
			if(serverConfig.getSocketPort()>0)
			b.bind(addr.getAddress(), serverConfig.getSocketPort()).sync();
			// Blocks the calling thread until the main channel closes, so start() does not return
			// while the server runs.
			ch.closeFuture().sync();
		} catch (Exception e) {
			throw new WebException("Run server fail.", e);
		} finally {
			// The finally block also runs when binding fails, so the event loops and the pool are
			// released on every exit path.
			bossGroup.shutdownGracefully();
			workerGroup.shutdownGracefully();
			// 关闭线程池
			pools.shutdown();
		}

	}
	
	/**
	 * 设置服务器连接选项
	 * @param bootstrap
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	void applyConnectionOptions(ServerBootstrap bootstrap) {
		// A buffer size of -1 leaves the operating system default in place; any other value is
		// applied to each accepted connection.
		bootstrap.childOption(ChannelOption.TCP_NODELAY, serverConfig.isTcpNoDelay());
		if (serverConfig.getTcpSendBufferSize() != -1) {
			bootstrap.childOption(ChannelOption.SO_SNDBUF, serverConfig.getTcpSendBufferSize());
		}
		if (serverConfig.getTcpReceiveBufferSize() != -1) {
			bootstrap.childOption(ChannelOption.SO_RCVBUF, serverConfig.getTcpReceiveBufferSize());
			// Fixing the read allocator to the receive buffer size makes every read allocate a
			// buffer of that size, for example 65536 bytes for reviBuf=65536.
			bootstrap.childOption(ChannelOption.RCVBUF_ALLOCATOR,
					new FixedRecvByteBufAllocator(serverConfig.getTcpReceiveBufferSize()));
		}
		bootstrap.childOption(ChannelOption.SO_KEEPALIVE, serverConfig.isTcpKeepAlive());
		bootstrap.childOption(ChannelOption.SO_LINGER, serverConfig.getSoLinger());
		// These two go through option() rather than childOption(), so they apply to the listening
		// socket. maxWaitRequestCount becomes the accept backlog.
		bootstrap.option(ChannelOption.SO_REUSEADDR, serverConfig.isReuseAddress());
		bootstrap.option(ChannelOption.SO_BACKLOG, serverConfig.getMaxWaitRequestCount());
		bootstrap.childOption(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
	}
	
	
	/**
	 * 打印服务器配置
	 */
	public void showServerConfig(){
		// Serializes the current config with fastjson; it prints "null" if no config has been set
		// yet.
		System.out.println(JSON.toJSONString(serverConfig));
	}
	
	public ServerConfig getServerConfig() {
		return serverConfig;
	}
	
	/**
	 * 启动服务器,参数为配置文件,默认为server-config.properties
	 * @param args
	 */
	public static void main(String[] args) {
		// The first command-line argument, if present, names the config resource to load.
		new WebServer(args.length > 0 ? args[0] : defaultConfigName).start();
	}
	
	
}
