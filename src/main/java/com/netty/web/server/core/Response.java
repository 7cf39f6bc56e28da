/*
 * Builds the HTTP response for one request on a Netty channel, either buffered or streamed. init
 * must run first: it creates the headers and a pooled body buffer, which writeBody,
 * getOutputStream and sendError fill and flushAndEnd sends as one full response. writeByteBuf
 * followed by writeEnd sends chunks instead, and the file and stream methods send headers and then
 * stream the content. Every sending path ends through end, which marks the response finished and,
 * without keep-alive, closes the connection once the write completes.
 */
package com.netty.web.server.core;

import com.netty.web.server.common.Consts;
import com.netty.web.server.inter.IResponse;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.Cookie;
import io.netty.handler.codec.http.DefaultCookie;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.DefaultHttpContent;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpChunkedInput;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderUtil;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.handler.codec.http.ServerCookieDecoder;
import io.netty.handler.codec.http.ServerCookieEncoder;
import io.netty.handler.stream.ChunkedFile;
import io.netty.handler.stream.ChunkedInput;
import io.netty.handler.stream.ChunkedStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class Response implements IResponse {

    private ChannelHandlerContext ctx;
    private FullHttpRequest httpRequest;
    /**
     * Read once from the request; decides both the Connection header and whether end closes the
     * channel.
     */
    private boolean keepAlive;
    private HttpResponseStatus status;
    private HttpHeaders headers;
    private String contentType;
    private Charset characterEncoding;
    /**
     * Taken from the channel allocator; flushAndEnd hands it to the full response, otherwise
     * release frees it.
     */
    private ByteBuf body;
    private boolean isHeadWrite;// 分块输出时头部已经发送
    private boolean isEnd;// 响应已经发送

    public Response(ChannelHandlerContext ctx, FullHttpRequest httpRequest) {
        this.ctx = ctx;
        this.httpRequest = httpRequest;
        this.keepAlive = HttpHeaderUtil.isKeepAlive(httpRequest);
    }

    @Override
    public void init() {
        // Frees any buffer from an earlier init, so calling init again does not leak it.
        release();
        status = HttpResponseStatus.OK;
        headers = new DefaultHttpHeaders();
        contentType = "text/html";
        characterEncoding = Consts.defaultCharacterEncoding;
        body = ctx.alloc().buffer();
    }

    @Override
    public void setCharacterEncoding(String encoding) {
        // Charset.forName throws for an unknown or unsupported name, which leaves the previous
        // charset in place.
        characterEncoding = Charset.forName(encoding);
    }

    @Override
    public String getCharacterEncoding() {
        return characterEncoding.name();
    }

    @Override
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public void setContentLength(long len) {
        headers.setLong(HttpHeaderNames.CONTENT_LENGTH, len);
    }

    @Override
    public void setHeader(String key, String value) {
        headers.set(key, value);
    }

    @Override
    public void addCookie(Cookie cookie) {
        // Each cookie adds its own Set-Cookie header instead of replacing earlier ones.
        headers.add(HttpHeaderNames.SET_COOKIE, ServerCookieEncoder.encode(cookie));
    }

    @Override
    public void removeCookie(String key) {
        // Expires the cookie by sending an empty value with max age 0 on path /.
        Cookie cookie = new DefaultCookie(key, "");
        cookie.setPath("/");
        cookie.setMaxAge(0);
        addCookie(cookie);
    }

    @Override
    public void clearCookie() {
        // Expires each cookie the client sent, by name; without a Cookie header nothing is added.
        String value = httpRequest.headers().getAndConvert(HttpHeaderNames.COOKIE);
        if (value == null) {
            return;
        }
        for (Cookie cookie : ServerCookieDecoder.decode(value)) {
            removeCookie(cookie.name());
        }
    }

    @Override
    public void writeByteBuf(ByteBuf buf) {
        // The first chunk sends the status and headers with chunked encoding; headers set after
        // that are never sent.
        if (!isHeadWrite) {
            isHeadWrite = true;
            HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, status);
            writeHeaders(response);
            HttpHeaderUtil.setTransferEncodingChunked(response, true);
            ctx.write(response);
        }
        // Each chunk is flushed at once, and Netty takes over the buffer.
        ctx.writeAndFlush(new DefaultHttpContent(buf));
    }

    @Override
    public void writeEnd() {
        // Sends the empty last chunk that tells the client the chunked body is complete.
        end(ctx.writeAndFlush(LastHttpContent.EMPTY_LAST_CONTENT));
    }

    @Override
    public void writeBody(String body) {
        // Text is encoded with the charset current at write time, so setCharacterEncoding must
        // come before writing.
        this.body.writeBytes(body.getBytes(characterEncoding));
    }

    @Override
    public void writeBody(byte[] bytes) {
        body.writeBytes(bytes);
    }

    @Override
    public void writeFile(File file) throws IOException {
        writeFile(file, file.getName());
    }

    @Override
    public void writeFile(File file, String requestFileName) throws IOException {
        contentType = ContentTypes.getFileContentType(requestFileName);
        // The name is URL-encoded as UTF-8, so a space becomes + and non-ASCII characters become
        // percent escapes.
        headers.set(HttpHeaderNames.CONTENT_DISPOSITION,
                "attachment; filename=\"" + URLEncoder.encode(requestFileName, "utf-8") + "\"");
        // The file length is known, so the response gets Content-Length rather than chunked
        // encoding.
        writeStream(new ChunkedFile(file), file.length());
    }

    @Override
    public void writeFile(InputStream inSream, String suffix) throws IOException {
        contentType = ContentTypes.getFileContentType(suffix);
        // A stream's length is unknown, so -1 selects chunked encoding.
        writeStream(new ChunkedStream(inSream), -1);
    }

    @Override
    public void writeStaticFile(File file) {
        contentType = ContentTypes.getFileContentType(file.getName());
        try {
            // ChunkedFile opens the file here; if opening fails, a 404 is sent instead.
            writeStream(new ChunkedFile(file), file.length());
        } catch (IOException e) {
            sendError(404, "not found");
        }
    }

    @Override
    public void writeStaticStream(InputStream inSream) throws IOException {
        writeStream(new ChunkedStream(inSream), -1);
    }

    @Override
    public OutputStream getOutputStream() {
        // Bytes written go into the same body buffer that flushAndEnd sends.
        return new ByteBufOutputStream(body);
    }

    @Override
    public void redirect(String uri) {
        // Uses 302 Found.
        redirect(uri, HttpResponseStatus.FOUND.code());
    }

    @Override
    public void redirect(String uri, int status) {
        this.status = HttpResponseStatus.valueOf(status);
        headers.set(HttpHeaderNames.LOCATION, uri);
        // The redirect goes out at once, with whatever body has been written so far.
        flushAndEnd();
    }

    @Override
    public void sendError(int status, String message) {
        this.status = HttpResponseStatus.valueOf(status);
        // Discards earlier body content, so only the message is sent.
        body.clear();
        writeBody(message);
        flushAndEnd();
    }

    @Override
    public void flushAndEnd() {
        // Only the first call sends; later calls return without writing.
        if (isEnd) {
            return;
        }
        DefaultFullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, body);
        // The full response now owns the buffer; clearing the field keeps release from freeing it
        // a second time.
        body = null;
        writeHeaders(response);
        // Content-Length comes from the bytes actually in the body, overriding any value set
        // earlier through setContentLength.
        HttpHeaderUtil.setContentLength(response, response.content().readableBytes());
        end(ctx.writeAndFlush(response));
    }

    @Override
    public void release() {
        // The refCnt check skips a buffer that has already been freed.
        if (body != null && body.refCnt() > 0) {
            body.release();
        }
        body = null;
    }

    @Override
    public boolean end() {
        return isEnd;
    }

    /**
     * 分块输出文件或流
     */
    private void writeStream(ChunkedInput<ByteBuf> input, long length) {
        HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, status);
        writeHeaders(response);
        // A negative length means the size is unknown, so chunked encoding is used.
        if (length < 0) {
            HttpHeaderUtil.setTransferEncodingChunked(response, true);
        } else {
            HttpHeaderUtil.setContentLength(response, length);
        }
        // The headers are queued without a flush; the flush of the chunked body sends both in
        // order.
        ctx.write(response);
        // HttpChunkedInput is read piece by piece by the ChunkedWriteHandler in the pipeline and
        // ends with the last chunk.
        end(ctx.writeAndFlush(new HttpChunkedInput(input)));
    }

    private void writeHeaders(HttpResponse response) {
        response.headers().set(headers);
        // A charset is appended only when the content type has none; for example, text/html with
        // UTF-8 becomes text/html;charset=UTF-8.
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, contentType.indexOf("charset") > -1 ? contentType
                : contentType + ";charset=" + characterEncoding.name());
        // Without keep-alive no Connection header is added; end closes the channel instead.
        if (keepAlive) {
            response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
        }
    }

    /**
     * 响应结束,非长连接时发送完成后关闭
     */
    private void end(ChannelFuture future) {
        // Set before the write completes, so end() reports true as soon as sending has begun.
        isEnd = true;
        if (!keepAlive) {
            future.addListener(ChannelFutureListener.CLOSE);
        }
    }
}
