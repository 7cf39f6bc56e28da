/*
 * Response writer that sets encoding, content type, length, headers and cookies. It writes Netty
 * ByteBufs, strings, bytes, files or streams, redirects, or sends an error status. It also
 * declares end-of-write, flush-and-end and release calls, plus end() returning a boolean.
 */
package com.netty.web.server.inter;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.http.Cookie;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IResponse {
	void init();

	void setCharacterEncoding(String encoding);

	String getCharacterEncoding();

	void setContentType(String contentType);

	void setContentLength(long len);

	void setHeader(String key, String value);

	void addCookie(Cookie cookie);

	void removeCookie(String key);

	void clearCookie();

	void writeByteBuf(ByteBuf buf);

	void writeEnd();

	void writeBody(String body);

	void writeBody(byte[] bytes);

	void writeFile(File file) throws IOException;
	
	void writeFile(File file,String requestFileName) throws IOException;

	/**
	 * The stream variant takes a suffix string, because an InputStream carries no file name.
	 */
	void writeFile(InputStream inSream,String suffix) throws IOException;

	void writeStaticFile(File file);

	void writeStaticStream(InputStream inSream) throws IOException;

	OutputStream getOutputStream();

	void redirect(String uri);

	void redirect(String uri, int status);

	void sendError(int status, String message);

	void flushAndEnd();

	void release();
	
	boolean end();
}
