/*
 * Exercises the shared test server over HTTP for request binding and response output: url-encoded
 * and multipart forms, JSON and plain bodies, uploads, text in a non-default charset, cookies,
 * redirects, downloads, keep-alive and static files. Every test sends requests through the
 * TestServer helpers and its single HttpClient, then checks status, headers and body. Routes under
 * /app answer with a JSON envelope holding state and data, which the assertions compare as whole
 * strings. multipart builds raw request bodies by hand, and ResponseRulesTest reuses it with the
 * same boundary.
 */
package com.netty.test;

import static com.netty.test.TestServer.client;
import static com.netty.test.TestServer.get;
import static com.netty.test.TestServer.post;
import static com.netty.test.TestServer.postForm;
import static com.netty.test.TestServer.url;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netty.web.server.core.ContentTypes;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 请求与响应的任务: 表单、上传、IResponse的各种输出、静态文件
 */
public class ResponseJobsTest {

	/**
	 * Must match the boundary announced in each multipart Content-Type built from it.
	 * ResponseRulesTest reads it too when it feeds the decoder directly.
	 */
	static final String boundary = "----b0undary";

	@BeforeClass
	public static void start() throws Exception {
		// Returns at once if another test class already started the server, so the order in which
		// classes run does not matter.
		TestServer.start();
	}

	/**
	 * multipart表单: fields为名称和值,files为字段名、文件名和内容
	 */
	static byte[] multipart(String[] fields, String[] files) {
		// Each part opens with "--" plus the boundary, ends its headers with a blank line and its
		// value with CRLF, and the whole body closes with "--boundary--".
		StringBuilder sb = new StringBuilder();
		// fields is read in name/value pairs, so an odd length throws
		// ArrayIndexOutOfBoundsException on the last name; {"name","张三","tags","x"} writes two
		// parts.
		for (int i = 0; i < fields.length; i += 2) {
			sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fields[i])
					.append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
		}
		// files is read in triples of field name, file name and content, and every file part is
		// labelled application/octet-stream.
		for (int i = 0; i < files.length; i += 3) {
			sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(files[i])
					.append("\"; filename=\"").append(files[i + 1])
					.append("\"\r\nContent-Type: application/octet-stream\r\n\r\n").append(files[i + 2]).append("\r\n");
		}
		sb.append("--").append(boundary).append("--\r\n");
		// UTF-8 keeps non-ASCII values such as 张三 intact as bytes on the wire.
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void bindsUrlEncodedAndMultipartForms() throws Exception {
		// The query also carries tags and a %22-encoded name. The assertions expect tags to come
		// back as q only, although the body sends a and b, and %22 to decode to a quote in the
		// parameter name.
		JSONObject data = JSON.parseObject(postForm("/app/resp/form?tags=q&q%22=1", "name=tom&tags=a&tags=b").body()).getJSONObject("data");
		assertEquals("[\"tom\"]", data.getString("name"));
		assertEquals("[\"q\"]", data.getString("tags"));
		assertEquals("[\"1\"]", data.getString("q\""));
		data = JSON.parseObject(post("/app/resp/form", "multipart/form-data; boundary=" + boundary,
				multipart(new String[] { "name", "张三", "tags", "x" }, new String[0])).body()).getJSONObject("data");
		assertEquals("[\"张三\"]", data.getString("name"));
		// The JSON body comes back as a raw string inside data, which is why its quotes appear
		// escaped twice in the expected text.
		assertEquals("{\"state\":\"true\",\"data\":\"{\\\"a\\\":1}\"}", post("/app/resp/body", "application/json", "{\"a\":1}".getBytes()).body());
		// 先打印请求再读消息体
		assertEquals("{\"state\":\"true\",\"data\":\"abc\"}", post("/app/resp/logged?a%25d=1", "text/plain", "abc".getBytes()).body());
	}

	@Test
	public void receivesUploadsInMemoryAndOnDisk() throws Exception {
		File dest = new File("target/upload.bin");
		// Two files under different field names, file and other. The expected data reports the
		// in-memory kind for the small one named file.
		String small = post("/app/resp/upload", "multipart/form-data; boundary=" + boundary,
				multipart(new String[] { "dest", dest.getAbsolutePath() }, new String[] { "file", "a.txt", "small", "other", "b.txt", "x" })).body();
		assertEquals("{\"state\":\"true\",\"data\":\"MemoryFile,file,a.txt,2,small\"}", small);
		// At 40000 bytes the same field is expected back as DiskFile, with its full content
		// echoed.
		String large = "x".repeat(40000);
		String disk = post("/app/resp/upload", "multipart/form-data; boundary=" + boundary,
				multipart(new String[] { "dest", dest.getAbsolutePath() }, new String[] { "file", "big.txt", large })).body();
		assertEquals("{\"state\":\"true\",\"data\":\"DiskFile,file,big.txt,1," + large + "\"}", disk);
	}

	@Test
	public void writesTextHeadersAndStreams() throws Exception {
		// A byte-array handler leaves the bytes undecoded, so the test can decode them as GBK
		// itself and check the declared charset really was used.
		HttpResponse<byte[]> text = client.send(HttpRequest.newBuilder(URI.create(url("/app/resp/text"))).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		assertEquals("text/plain;charset=GBK", text.headers().firstValue("content-type").get());
		assertEquals("1", text.headers().firstValue("x-test").get());
		assertEquals("中文!", new String(text.body(), "gbk"));
		assertEquals("out", get("/app/resp/out").body());
		assertEquals("ab", get("/app/resp/chunks").body());
		// The error route must set both the status 403 and the plain body denied.
		HttpResponse<String> error = get("/app/resp/error");
		assertEquals(403, error.statusCode());
		assertEquals("denied", error.body());
	}

	@Test
	public void cookiesComeBackAndExpire() throws Exception {
		String setCookie = get("/app/resp/setCookie").headers().firstValue("set-cookie").get();
		assertTrue(setCookie, setCookie.startsWith("k=v"));
		// The default HttpClient keeps no cookies, so the Cookie header is set by hand; o=1 is an
		// extra cookie the route must ignore.
		HttpRequest.Builder withCookie = HttpRequest.newBuilder(URI.create(url("/app/resp/getCookie"))).header("Cookie", "k=v; o=1");
		assertEquals("{\"state\":\"true\",\"data\":\"v\"}", client.send(withCookie.build(), HttpResponse.BodyHandlers.ofString()).body());
		// Removal is expected as an empty value with Max-Age=0.
		assertTrue(get("/app/resp/removeCookie").headers().firstValue("set-cookie").get().matches("k=;.*Max-Age=0.*"));
		HttpRequest clear = HttpRequest.newBuilder(URI.create(url("/app/resp/clearCookie"))).header("Cookie", "k=v; o=1").build();
		// Clearing is expected to emit one Set-Cookie per incoming cookie: two here, for k and o.
		assertEquals(2, client.send(clear, HttpResponse.BodyHandlers.ofString()).headers().allValues("set-cookie").size());
	}

	@Test
	public void redirectsWithLocation() throws Exception {
		// HttpClient's default redirect policy never follows redirects, so the 302 and its
		// Location header are visible to the test.
		HttpResponse<String> found = get("/app/resp/redirect");
		assertEquals(302, found.statusCode());
		assertEquals("/app/bind/text?name=r", found.headers().firstValue("location").get());
		HttpResponse<String> moved = get("/app/resp/redirect?status=301");
		assertEquals(301, moved.statusCode());
		assertEquals("/moved", moved.headers().firstValue("location").get());
	}

	@Test
	public void downloadsFilesAndStreams() throws Exception {
		File file = new File("target/report.txt");
		// The file is written first so the absolute path in the query points at real content.
		Files.write(file.toPath(), "report".getBytes());
		HttpResponse<String> byName = get("/app/resp/download?path=" + file.getAbsolutePath());
		assertEquals("attachment; filename=\"report.txt\"", byName.headers().firstValue("content-disposition").get());
		assertTrue(byName.headers().firstValue("content-type").get().startsWith("text/plain"));
		assertEquals("report", byName.body());
		// as renames the attachment, and the content type then follows the new extension rather
		// than the file on disk.
		HttpResponse<String> renamed = get("/app/resp/download?as=r.json&path=" + file.getAbsolutePath());
		assertEquals("attachment; filename=\"r.json\"", renamed.headers().firstValue("content-disposition").get());
		assertTrue(renamed.headers().firstValue("content-type").get().startsWith("application/json"));
		HttpResponse<byte[]> stream = client.send(HttpRequest.newBuilder(URI.create(url("/app/resp/stream"))).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		// A stream download takes its type from the route, here image/png, with the exact bytes 1,
		// 2, 3.
		assertTrue(stream.headers().firstValue("content-type").get().startsWith("image/png"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, stream.body());
	}

	@Test
	public void keepAliveConnectionAnswersTwice() throws Exception {
		// Two pipelined requests must both be answered on one connection; the helper waits for the
		// second occurrence of running.
		assertTrue(TestServer.getTwice("/status", "running").startsWith("HTTP/1.1 200 OK"));
	}

	@Test
	public void servesStaticFilesFromEachKindOfFolder() throws Exception {
		// The three static roots configured by TestServer are a temp folder, target/app-static and
		// classpath static/; the next lines fetch one file from each.
		HttpResponse<String> file = get("/hello.txt");
		assertEquals("hello static", file.body());
		assertTrue(file.headers().firstValue("content-type").get().startsWith("text/plain"));
		assertEquals("body{}", get("/css/site.css").body());
		assertTrue(get("/css/site.css").headers().firstValue("content-type").get().startsWith("text/css"));
		assertEquals("{}", get("/app.json").body());
		assertEquals("static from classpath\n", get("/cp.txt").body());
		assertEquals(404, get("/missing.txt").statusCode());
		// Paths that climb out with .. must give 404 rather than reach files outside the static
		// roots.
		assertEquals(404, get("/css/../../secret.txt").statusCode());
		assertEquals(404, get("/../secret.txt").statusCode());
		// Calls the extension-to-type table directly, without going through the server.
		assertEquals("image/jpeg", ContentTypes.getFileContentType("a.jpeg"));
		assertEquals("video/x-msvideo", ContentTypes.getFileContentType("a.avi"));
		assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ContentTypes.getFileContentType("a.xlsx"));
	}
}
