/*
 * Wraps a Netty FullHttpRequest and its channel context behind IRequest. init must run before the
 * parameter accessors: it decodes the body through PostFormDataDecoder into form parameters and
 * uploaded files, then merges URL query parameters over them. Headers, cookies and body bytes are
 * read from the underlying message on each call. release frees the decoder and drops the message's
 * reference count, and a lazily created map lets callers attach extra per-request data.
 */
package com.netty.web.server.core;

import com.netty.web.server.common.Consts;
import com.netty.web.server.exception.RequestException;
import com.netty.web.server.inter.IFile;
import com.netty.web.server.inter.IRequest;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.Cookie;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.ServerCookieDecoder;
import io.netty.util.ReferenceCountUtil;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Request implements IRequest {

    /**
     * Reference-counted Netty message; its content stays readable only until release drops the
     * count.
     */
    private FullHttpRequest httpRequest;
    /**
     * Created in parseParams and kept so release can free what it decoded; stays null if init
     * never ran.
     */
    private PostFormDataDecoder postFormDataDecoder = null;
    /**
     * Filled by init; the parameter getters assume init has already run.
     */
    private Map<String, List<String>> params;// 普通表单提交参数
    private Map<String, IFile> files;// 上传文件参数
    private ChannelHandlerContext ctx;
    /**
     * Created on the first setData call.
     */
    private Map<String, Object> dataMap = null;

    public Request(ChannelHandlerContext ctx, FullHttpRequest httpRequest) {
        this.ctx = ctx;
        this.httpRequest = httpRequest;
    }

    @Override
    public void init() {
        parseParams();
    }

    @Override
    public String getMethod() {
        return httpRequest.method().toString();
    }

    @Override
    public String getUri() {
        return httpRequest.uri();
    }

    @Override
    public String getContentType() {
        CharSequence contentType = httpRequest.headers().get(HttpHeaderNames.CONTENT_TYPE.toString());
        return contentType == null ? null : contentType.toString();
    }

    @Override
    public String getRemoteAddr() {
        SocketAddress socketAddress = ctx.channel().remoteAddress();
        // Only IP socket addresses carry a host and port; other address types give a null host and
        // port 0.
        if (socketAddress instanceof InetSocketAddress) {
            return ((InetSocketAddress) socketAddress).getHostString();
        }
        return null;
    }

    @Override
    public int getRemotePort() {
        SocketAddress socketAddress = ctx.channel().remoteAddress();
        if (socketAddress instanceof InetSocketAddress) {
            return ((InetSocketAddress) socketAddress).getPort();
        }
        return 0;
    }

    @Override
    public String getHeader(String headerName) {
        return httpRequest.headers().getAndConvert(headerName);
    }

    @Override
    public Set<String> getHeaders() {
        // The comparator orders names by plain String comparison, which is case-sensitive, so
        // "Accept" sorts before "accept".
        return httpRequest.headers().namesAndConvert(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
    }

    @Override
    public Map<String, List<String>> getParameterMap() {
        return this.params;
    }

    @Override
    public List<String> getParameters(String name) {
        return params.get(name);
    }

    @Override
    public String getParameter(String name) {
        // Only the first value of a repeated name is returned, e.g. "?a=1&a=2" gives "1".
        List<String> values = params.get(name);
        if (values == null) {
            return null;
        } else {
            return values.get(0);
        }
    }

    @Override
    public String getBodyString() {
        // The bytes are decoded with the platform default charset, not the charset declared by the
        // request.
        return new String(readBody());
    }

    @Override
    public byte[] getBodyBytes() {
        return readBody();
    }

    @Override
    public IFile getFile(String name) {
        // Both file getters return null rather than an empty result when nothing was uploaded.
        if (files == null || files.size() == 0) {
            return null;
        }
        return files.get(name);
    }

    @Override
    public List<IFile> getFiles() {
        if (files == null || files.size() == 0) {
            return null;
        }
        return new ArrayList<IFile>(files.values());
    }

    @Override
    public Set<Cookie> getCookies() {
        Set<Cookie> cookies = null;
        // The Cookie header is parsed again on every call; without the header the result is an
        // empty set, not null.
        String value = httpRequest.headers().getAndConvert(HttpHeaderNames.COOKIE);
        if (value == null) {
            cookies = Collections.emptySet();
        } else {
            cookies = ServerCookieDecoder.decode(value);
        }
        return cookies;
    }

    @Override
    public Cookie getCookie(String name) {
        Set<Cookie> cookies = getCookies();
        // The first cookie with exactly this name wins; the comparison is case-sensitive.
        for (Cookie cookie : cookies) {
            if (cookie.name().equals(name)) {
                return cookie;
            }
        }
        return null;
    }

    @Override
    public void release() {
        if (postFormDataDecoder != null) {
            postFormDataDecoder.release();
        }
        // The refCnt check keeps a second release call from releasing an already freed message,
        // which Netty rejects with an exception.
        if (httpRequest.refCnt() > 0) {
            ReferenceCountUtil.release(httpRequest);
        }
    }

    /**
     * 读取请求消息体
     */
    private byte[] readBody() {
        ByteBuf content = httpRequest.content();
        int readableBytes = content.readableBytes();
        byte[] bodyBytes = new byte[readableBytes];
        // The absolute getBytes copies the readable bytes without moving readerIndex, so the body
        // can be read any number of times.
        content.getBytes(content.readerIndex(), bodyBytes);
        return bodyBytes;
    }

    /**
     * 解析请求参数,包括表单参数
     */
    private void parseParams() {
        try {
            postFormDataDecoder = new PostFormDataDecoder(httpRequest);
            params = postFormDataDecoder.getParams();
            files = postFormDataDecoder.getFiles();
            // The query string is decoded only when a '?' follows at least one character. Because
            // putAll replaces whole lists, a query key overrides a form field of the same name,
            // e.g. form a=[1] plus query a=[2] leaves a=[2].
            if (httpRequest.uri().indexOf("?") > 0) {
                // 解析URL参数
                Map<String, List<String>> queryParams = readQueryString();
                params.putAll(queryParams);
            }
        } catch (Exception e) {
            // Any failure while decoding the form or the query reaches the caller as a
            // RequestException carrying the cause.
            throw new RequestException("Exception when decode post form data.", e);
        }
    }

    /**
     * 读取请求消息中url参数
     */
    private Map<String, List<String>> readQueryString() {
        // The decoder is given the full URI, so the path part is skipped and only the parameters
        // after '?' are returned, already URL-decoded.
        QueryStringDecoder queryStringDecoder = new QueryStringDecoder(httpRequest.uri());
        return queryStringDecoder.parameters();
    }

    /**
     * Debug dump that reads the headers, cookies, parameters and the whole body again each time it
     * is called.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RemoteAddr:" + this.getRemoteAddr() + Consts.newLine);
        sb.append("RemotePort:" + this.getRemotePort() + Consts.newLine);

        sb.append("ContentType:" + this.getContentType() + Consts.newLine);

        sb.append("Uri:" + this.getUri() + Consts.newLine);
        sb.append(Consts.newLine);

        sb.append("headers:" + Consts.newLine);

        Set<String> names = this.getHeaders();
        for (String headerName : names) {
            sb.append(String.format("%s:%s %s", headerName, this.getHeader(headerName), Consts.newLine));
        }
        sb.append(Consts.newLine);

        sb.append("cookies:" + Consts.newLine);

        Set<Cookie> cookies = this.getCookies();
        for (Cookie cookie : cookies) {
            sb.append(String.format("%s:%s %s", cookie.name(), cookie.value(), Consts.newLine));
        }
        sb.append(Consts.newLine);

        sb.append("parameters:" + Consts.newLine);
        Map<String, List<String>> paramMap = this.getParameterMap();
        for (Map.Entry<String, List<String>> entry : paramMap.entrySet()) {
            String tempString = "";
            // Builds one placeholder per value, e.g. two values give the format ":[%s,%s]" filled
            // from the value array.
            for (int i = 0; i < entry.getValue().size(); i++) {
                if (i == 0) {
                    tempString = tempString.concat("%s");
                } else {
                    tempString = tempString.concat(",%s");
                }
            }
            sb.append(entry.getKey() + String.format(":[" + tempString + "]", entry.getValue().toArray()));
        }

        sb.append(Consts.newLine);

        sb.append("bodyString:" + this.getBodyString());

        sb.append(Consts.newLine);

        sb.append("files:" + Consts.newLine);

        List<IFile> files = this.getFiles();
        if (files != null) {
            for (IFile file : files) {
                sb.append(file + Consts.newLine);
            }
        }
        return sb.toString();
    }

    public ChannelHandlerContext getChannelContext() {
        return ctx;
    }

    public void setData(String name, Object value) {
        // The map is created lazily without synchronization, so it assumes the request is handled
        // on one thread at a time.
        if (dataMap == null) {
            dataMap = new HashMap<String, Object>();
        }
        dataMap.put(name, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(String name) {
        if (dataMap == null) {
            return null;
        }
        Object val = dataMap.get(name);
        if (val == null) {
            return null;
        }
        // The cast is unchecked: a wrong T fails with ClassCastException only at the caller's
        // assignment.
        return (T) val;
    }
}
