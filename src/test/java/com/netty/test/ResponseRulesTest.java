/*
 * Checks response and decoder rules, mostly off the network: when a Response counts as ended, how
 * PostFormDataDecoder treats multipart, non-form and malformed bodies, HTTPS startup, rejection of
 * a bad config, and that refused requests are answered and released. request and response build
 * fixtures on an EmbeddedChannel, so Response and actions run with a real handler context but no
 * socket. The HTTPS test starts two further WebServer instances on fresh ports, alongside the
 * shared one, and trusts the test certificate explicitly.
 */
package com.netty.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netty.web.server.core.PostFormDataDecoder;
import com.netty.web.server.core.Request;
import com.netty.web.server.core.Response;
import com.netty.web.server.core.ServerConfig;
import com.netty.web.server.core.WebContext;
import com.netty.web.server.core.WebServer;
import com.netty.web.server.exception.FormDataDecoderException;
import com.netty.web.server.exception.WebException;
import com.netty.web.server.thread.ServiceThread;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpVersion;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 响应结束的规则、无法解析的表单、拒绝的请求、错误的配置、HTTPS
 */
public class ResponseRulesTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/**
	 * Copies the body into an unpooled buffer and sets the given Content-Type, so decoder tests
	 * control both.
	 */
	static FullHttpRequest request(String contentType, String body) {
		FullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, "/x",
				Unpooled.copiedBuffer(body.getBytes()));
		request.headers().set("Content-Type", contentType);
		return request;
	}

	static Response response() {
		// A pipeline holding one do-nothing handler supplies a real ChannelHandlerContext for
		// Response to write into.
		EmbeddedChannel channel = new EmbeddedChannel(new ChannelHandlerAdapter());
		Response response = new Response(channel.pipeline().firstContext(), request("text/plain", ""));
		response.init();
		// A fresh response must not report ended, so each later assertion shows that the single
		// step before it ended the response.
		assertFalse(response.end());
		return response;
	}

	@Test
	public void endTellsEachWayOfEnding() throws Exception {
		Response response = response();
		response.flushAndEnd();
		assertTrue(response.end());
		response = response();
		// Writing a buffer alone leaves the response open; only the writeEnd that follows ends it.
		response.writeByteBuf(Unpooled.copiedBuffer("a".getBytes()));
		assertFalse(response.end());
		response.writeEnd();
		assertTrue(response.end());
		response = response();
		// redirect, sendError and writeStaticStream are each expected to end the response without
		// a separate flushAndEnd.
		response.redirect("/");
		assertTrue(response.end());
		response = response();
		response.sendError(500, "x");
		assertTrue(response.end());
		response = response();
		response.writeStaticStream(new ByteArrayInputStream(new byte[1]));
		assertTrue(response.end());
	}

	@Test
	public void decodesSeveralFieldsAndFilesAndRefusesBadBody() throws Exception {
		// Field a appears twice and two files use distinct field names, so the decoder must gather
		// repeated values and keep both files.
		byte[] body = ResponseJobsTest.multipart(new String[] { "a", "1", "a", "2", "b", "3" },
				new String[] { "f1", "1.txt", "one", "f2", "2.txt", "two" });
		PostFormDataDecoder decoder = new PostFormDataDecoder(request("multipart/form-data; boundary=" + ResponseJobsTest.boundary, new String(body, "utf-8")));
		// A TreeMap sorts the keys, so the string comparison does not depend on the decoder's map
		// order.
		assertEquals("{a=[1, 2], b=[3]}", new java.util.TreeMap<>(decoder.getParams()).toString());
		assertEquals("2.txt", decoder.getFiles().get("f2").getFileName());
		decoder.release();
		// A JSON body is not a form, so the decoder gives empty params rather than throwing.
		assertTrue(new PostFormDataDecoder(request("application/json", "{}")).getParams().isEmpty());
		try {
			// %zz is not valid percent-encoding, so construction must throw
			// FormDataDecoderException; fail() catches the case where nothing is thrown.
			new PostFormDataDecoder(request("application/x-www-form-urlencoded", "a=%zz"));
			fail();
		} catch (FormDataDecoderException e) {
		}
	}

	@Test
	public void servesOverHttps() throws Exception {
		int port = TestServer.freePort();
		Properties p = new Properties();
		p.setProperty("serverAddress", "127.0.0.1");
		p.setProperty("port", String.valueOf(port));
		// Setting crtFilePath and keyFilePath is what makes this server answer on https, as the
		// requests below expect.
		p.setProperty("crtFilePath", new File("src/test/resources/ssl/cert.pem").getAbsolutePath());
		p.setProperty("keyFilePath", new File("src/test/resources/ssl/key.pem").getAbsolutePath());
		File config = new File("target/https-server.properties");
		try (FileWriter writer = new FileWriter(config)) {
			p.store(writer, null);
		}
		// startInThread returns at once; waitFor then polls until the port accepts plain TCP,
		// which happens before any TLS handshake.
		TestServer.startInThread(new WebServer(config.getAbsolutePath()));
		TestServer.waitFor(port);

		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null, null) initialises an empty in-memory store, which must be done before
		// setCertificateEntry can be called.
		trust.load(null, null);
		try (FileInputStream in = new FileInputStream("src/test/resources/ssl/cert.pem")) {
			// Only the test certificate is trusted, so the client accepts this server without the
			// default trust store.
			trust.setCertificateEntry("test", CertificateFactory.getInstance("X.509").generateCertificate(in));
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);
		HttpClient client = HttpClient.newBuilder().sslContext(ssl).build();
		String base = "https://127.0.0.1:" + port;
		// This properties file names no scanner or webName, yet the /app route answers, because
		// WebContext is static and shared with the server TestServer started.
		assertEquals("{\"state\":\"true\",\"data\":\"hello s\"}",
				client.send(HttpRequest.newBuilder(URI.create(base + "/app/bind/text?name=s")).build(), HttpResponse.BodyHandlers.ofString()).body());
		assertEquals("hello static",
				client.send(HttpRequest.newBuilder(URI.create(base + "/hello.txt")).build(), HttpResponse.BodyHandlers.ofString()).body());

		// 用配置对象启动的服务器同样使用证书
		ServerConfig serverConfig = new ServerConfig();
		// The config object gets only a port and certificate paths; the static file request checks
		// that it also serves over TLS.
		serverConfig.setPort(TestServer.freePort());
		serverConfig.setCrtFilePath(p.getProperty("crtFilePath"));
		serverConfig.setKeyFilePath(p.getProperty("keyFilePath"));
		TestServer.startInThread(new WebServer(serverConfig));
		TestServer.waitFor(serverConfig.getPort());
		assertEquals("hello static", client.send(HttpRequest.newBuilder(URI.create("https://127.0.0.1:" + serverConfig.getPort() + "/hello.txt")).build(),
				HttpResponse.BodyHandlers.ofString()).body());
	}

	@Test
	public void badConfigStopsTheStart() throws Exception {
		File config = new File("target/bad-server.properties");
		// 80a is not a number, so the constructor must throw WebException before anything is
		// started.
		Files.write(config.toPath(), "port=80a".getBytes());
		try {
			new WebServer(config.getAbsolutePath());
			fail();
		} catch (WebException e) {
		}
	}

	@Test
	public void refusedRequestIsAnsweredAndReleased() throws Exception {
		// 同步和自定义动作验证失败
		for (String action : new String[] { "/app/valid/check", "/app/mode/mail" }) {
			// A GET with no body and an invalid email, which both actions are expected to refuse.
			FullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, action + "?email=bad");
			ChannelHandlerContext ctx = new EmbeddedChannel(new ChannelHandlerAdapter()).pipeline().firstContext();
			// The action runs on a ServiceThread that is joined, so refCnt is read only after
			// executeAction has returned.
			Thread thread = new ServiceThread(() -> WebContext.getAction(action, HttpMethod.GET)
					.executeAction(new Request(ctx, request), new Response(ctx, request)), "test-io");
			thread.start();
			thread.join();
			// A count of 0 shows the refused request's buffer was released.
			assertEquals(action, 0, request.refCnt());
		}
		// Both routes must answer a malformed form body with the same refusal JSON, rather than
		// failing silently.
		String refused = "{\"state\":\"false\",\"msg\":\"Exception when decode post form data.\"}";
		assertEquals(refused, TestServer.postForm("/app/r/post", "a=%zz").body());
		assertEquals(refused, TestServer.postForm("/app/mode/thread", "a=%zz").body());
	}
}
