/*
 * Endpoints that work directly with IRequest and IResponse. They cover reading parameters, the
 * body, uploads and cookies, and writing text with a charset and header, cookies, redirects,
 * errors, files, streams, an output stream and separate ByteBuf chunks.
 */
package com.netty.test.controller;

import com.netty.web.server.annotaction.Controller;
import com.netty.web.server.annotaction.RequestMapping;
import com.netty.web.server.annotaction.RequestParam;
import com.netty.web.server.inter.IFile;
import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IResponse;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.Cookie;
import io.netty.handler.codec.http.DefaultCookie;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@Controller
public class RespController {

	@RequestMapping
	public Map<String, List<String>> form(IRequest request, String name, List<String> tags) {
		// Returns the whole parameter map, not the bound name and tags.
		return request.getParameterMap();
	}

	@RequestMapping
	public String body(IRequest request) {
		return request.getBodyString();
	}

	@RequestMapping
	public String logged(IRequest request) {
		// The result is discarded; the call only makes the body get read after toString has run on
		// the request.
		request.toString();
		return request.getBodyString();
	}

	@RequestMapping
	public String upload(IRequest request, String dest) throws Exception {
		IFile file = request.getFile("file");
		// Moves the upload to dest. The reply joins with commas the IFile class simple name, field
		// name, file name, upload count and the contents read back from dest.
		file.renameTo(new File(dest));
		return file.getClass().getSimpleName() + "," + file.getName() + "," + file.getFileName() + ","
				+ request.getFiles().size() + "," + new String(Files.readAllBytes(new File(dest).toPath()));
	}

	@RequestMapping
	public void text(IResponse response) {
		// Type, gbk charset and header are set before any body is written.
		response.setContentType("text/plain");
		response.setCharacterEncoding("gbk");
		response.setHeader("X-Test", "1");
		response.writeBody("中文");
		// A second write appends one '!' byte after the text.
		response.writeBody(new byte[] { '!' });
	}

	@RequestMapping
	public void setCookie(IResponse response) {
		Cookie cookie = new DefaultCookie("k", "v");
		cookie.setPath("/");
		response.addCookie(cookie);
	}

	@RequestMapping
	public String getCookie(IRequest request) {
		return request.getCookie("k").value();
	}

	@RequestMapping
	public void removeCookie(IResponse response) {
		response.removeCookie("k");
	}

	@RequestMapping
	public void clearCookie(IResponse response) {
		response.clearCookie();
	}

	@RequestMapping
	public void redirect(IResponse response, @RequestParam Integer status) {
		if (status == null) {
			// With no status parameter this redirects to the bind text endpoint with name r;
			// otherwise it redirects to /moved with the given status.
			response.redirect("/app/bind/text?name=r");
		} else {
			response.redirect("/moved", status);
		}
	}

	@RequestMapping
	public void error(IResponse response) {
		response.sendError(403, "denied");
	}

	@RequestMapping
	public void download(IResponse response, String path, @RequestParam String as) throws Exception {
		// Without as, the one-argument writeFile is used; otherwise as is passed as the second
		// argument.
		if (as == null) {
			response.writeFile(new File(path));
		} else {
			response.writeFile(new File(path), as);
		}
	}

	@RequestMapping
	public void stream(IResponse response) throws Exception {
		// Three in-memory bytes are written with "png" as the second argument.
		response.writeFile(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), "png");
	}

	@RequestMapping
	public void out(IResponse response) throws Exception {
		response.getOutputStream().write("out".getBytes());
	}

	@RequestMapping
	public void chunks(IResponse response) {
		response.writeByteBuf(Unpooled.copiedBuffer("a".getBytes()));
		// Two separate buffers go out before writeEnd.
		response.writeByteBuf(Unpooled.copiedBuffer("b".getBytes()));
		response.writeEnd();
	}
}
