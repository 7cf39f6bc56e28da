/*
 * Starts one shared WebServer per test JVM on free ports, from a properties file naming the
 * controller package, two start classes, the test object factory and three static folders, and
 * offers HttpClient helpers bound to its port. start is synchronized and idempotent, so every test
 * class can call it from @BeforeClass. The server runs on a daemon thread, and waitFor blocks
 * until its HTTP port accepts connections. port, socketPort and staticDir are set only by start,
 * so url, get and post depend on it having run.
 */
package com.netty.test;

import static org.junit.Assert.assertNotEquals;

import com.netty.web.server.core.WebServer;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;

/**
 * 测试用服务器: WebContext是静态的,每个测试虚拟机只启动一个,所有测试类共用
 */
public class TestServer {

	public static int port;
	public static int socketPort;
	public static File staticDir;
	public static final HttpClient client = HttpClient.newHttpClient();
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		// The flag is set before the work, so a later call returns at once even if this startup
		// throws, and startup is not retried.
		started = true;
		// freePort closes its socket before returning, so the port is only likely, not certain, to
		// be free when the server binds it.
		port = freePort();
		socketPort = freePort();
		staticDir = Files.createTempDirectory("static").toFile();
		// hello.txt and css/site.css go into a new temp folder on each run.
		Files.write(new File(staticDir, "hello.txt").toPath(), "hello static".getBytes());
		new File(staticDir, "css").mkdir();
		Files.write(new File(staticDir, "css/site.css").toPath(), "body{}".getBytes());
		File appDir = new File("target/app-static");
		appDir.mkdirs();
		Files.write(new File(appDir, "app.json").toPath(), "{}".getBytes());

		Properties p = new Properties();
		p.setProperty("serverName", "test");
		p.setProperty("webName", "app");
		p.setProperty("serverAddress", "127.0.0.1");
		p.setProperty("port", String.valueOf(port));
		p.setProperty("socketPort", String.valueOf(socketPort));
		p.setProperty("scanner0", "com.netty.test.controller");
		p.setProperty("init0", "com.netty.test.TestStart");
		p.setProperty("init1", "com.netty.test.TestStart$Second");
		p.setProperty("ioc", "com.netty.test.TestObjectFactory");
		// Three comma-separated static roots: an absolute temp path, a $-prefixed path and a
		// classpath: location; the static test expects files from each.
		p.setProperty("staticDir", staticDir.getAbsolutePath() + ",$/target/app-static,classpath:static/");
		p.setProperty("showInfo", "true");
		File config = new File("target/test-server.properties");
		try (FileWriter writer = new FileWriter(config)) {
			p.store(writer, null);
		}
		startInThread(new WebServer(config.getAbsolutePath()));
		waitFor(port);
	}

	public static void startInThread(WebServer server) {
		// A daemon thread, so the running server does not keep the JVM alive once the tests
		// finish.
		Thread thread = new Thread(server::start, "web-server");
		thread.setDaemon(true);
		thread.start();
	}

	public static void waitFor(int port) throws Exception {
		// Up to 100 tries 100 ms apart, about 10 seconds, before giving up with
		// IllegalStateException.
		for (int i = 0; i < 100; i++) {
			// Connecting and closing at once only proves the port is listening.
			try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("server not started");
	}

	public static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			return socket.getLocalPort();
		}
	}

	public static String url(String path) {
		return "http://127.0.0.1:" + port + path;
	}

	public static HttpResponse<String> get(String path) throws Exception {
		// The 10 second timeout makes a missing response fail rather than hang.
		return client.send(HttpRequest.newBuilder(URI.create(url(path))).timeout(Duration.ofSeconds(10)).build(), HttpResponse.BodyHandlers.ofString());
	}

	public static HttpResponse<String> post(String path, String contentType, byte[] body) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(url(path))).timeout(Duration.ofSeconds(10)).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * 在一个保持连接上连发两次GET请求,读到text第二次出现为止
	 */
	public static String getTwice(String path, String text) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(10000);
			// HTTP/1.1 needs a Host header; there is no Connection header, so the connection stays
			// persistent by default.
			String request = "GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n";
			// Both requests are written at once, pipelined on the same connection.
			socket.getOutputStream().write((request + request).getBytes());
			InputStream in = socket.getInputStream();
			StringBuilder sb = new StringBuilder();
			// indexOf and lastIndexOf are equal while text appears zero times (both -1) or once,
			// so the loop stops at its second occurrence.
			while (sb.indexOf(text) == sb.lastIndexOf(text)) {
				int c = in.read();
				assertNotEquals(-1, c);
				// Each byte is cast straight to char, which suits the ASCII status lines being
				// checked.
				sb.append((char) c);
			}
			return sb.toString();
		}
	}

	public static HttpResponse<String> postForm(String path, String form) throws Exception {
		return post(path, "application/x-www-form-urlencoded", form.getBytes("utf-8"));
	}
}
