/*
 * Builds the pipeline of each accepted connection and picks it by local port. The configured
 * socket port gets length-prefixed binary framing and TcpHandler; any other port gets HTTP
 * decoding, request aggregation, chunked writing and ServerHandler. When an SslContext is given,
 * its handler is added first, so both kinds of traffic are encrypted.
 */
package com.netty.web.server.handler;

import com.netty.tcp.TcpMessageDecoder;
import com.netty.web.server.core.WebContext;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.stream.ChunkedWriteHandler;

/**
 * 新连接的处理器链,http端口和tcp端口共用
 */
public class ServerHandlerInitializer extends ChannelInitializer<SocketChannel> {

    private final SslContext ssl;

    public ServerHandlerInitializer(SslContext ssl) {
        this.ssl = ssl;
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        // TLS must come first so that every later handler sees decrypted bytes.
        if (ssl != null) {
            pipeline.addLast(ssl.newHandler(ch.alloc()));
        }
        // With socketPort 0 no accepted connection matches, so every connection takes the HTTP
        // path.
        if (ch.localAddress().getPort() == WebContext.getConfig().getSocketPort()) {
            // tcp: 4字节长度 + 1字节类型 + 消息
            pipeline.addLast(new LengthFieldBasedFrameDecoder(TcpMessageDecoder.maxLengthSize, 0, 4, 0, 4));
            // Outgoing messages get the same 4-byte length prefix that the decoder strips from
            // incoming frames.
            pipeline.addLast(new LengthFieldPrepender(4));
            pipeline.addLast(new TcpHandler());
            return;
        }
        pipeline.addLast(new HttpServerCodec());
        // Collects each request, up to maxRequestLength bytes, into one FullHttpRequest; the
        // ChunkedWriteHandler added next is what lets Response stream files as chunks.
        pipeline.addLast(new HttpObjectAggregator(WebContext.getConfig().getMaxRequestLength()));
        pipeline.addLast(new ChunkedWriteHandler());
        pipeline.addLast(new ServerHandler());
    }
}
