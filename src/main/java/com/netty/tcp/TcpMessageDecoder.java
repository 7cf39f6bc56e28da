/*
 * Splits incoming bytes into length-prefixed frames: a 4-byte body size, then the body, whose
 * first byte is the message type. When the first length read is too large, the decoder switches
 * the channel to HTTP. It adds Netty's HTTP codec, aggregator, chunked writer and ServerHandler to
 * the pipeline and then passes raw bytes through.
 */
package com.netty.tcp;

import com.netty.web.server.core.WebContext;
import com.netty.web.server.handler.ServerHandler;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.util.List;

public class TcpMessageDecoder extends ByteToMessageDecoder {
	private static int count = 0;
	/**
	 * 20971520 bytes. A larger length prefix is taken as the start of an HTTP request; for
	 * example, "GET " read as an int is 1195725856.
	 */
	public static final int maxLengthSize = 2 * 10 * 1024 * 1024;
	/**
	 * Netty gives each channel its own ByteToMessageDecoder, so once this is false that channel
	 * stays in HTTP mode.
	 */
	boolean isTcp = true;

	/**
	 * <pre>
	 *  协议结构
	 *  BODY SIZE     4B
	 *  ------------------
	 *    TYPE        1B
	 *  ------------------
	 *   MESSAGE   (BODY SIZE - 1)B
	 *  </pre>
	 */
	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf bufferIn, List<Object> out)
			throws Exception {
		if (!isTcp) {
			// retain keeps the buffer alive downstream, because the decoder releases its own
			// reference after decode.
			bufferIn.retain();
			ctx.fireChannelRead(bufferIn);
			return;
		}
		if (bufferIn.readableBytes() < 4) {
			return;
		}

		int beginIndex = bufferIn.readerIndex();
		int length = bufferIn.readInt();
		System.out.println("length:" + length);
		System.out.println("decode call count=" + ++count);
		System.out.println("bufferIn.readableBytes()=" + bufferIn.readableBytes());

		System.out.println("beginIndex=" + beginIndex);

		if (length > maxLengthSize) {
			isTcp = false;
			// Rewinds so the HTTP codec sees the request from its first byte, including the four
			// bytes read as a length.
			bufferIn.readerIndex(0);

			bufferIn.retain();
			ctx.pipeline().addLast("HttpServerCodec", new HttpServerCodec());
			ctx.pipeline().addLast("HttpObjectAggregator",
					new HttpObjectAggregator(WebContext.getConfig().getMaxRequestLength()));
			ctx.pipeline().addLast("ChunkedWriteHandler", new ChunkedWriteHandler());
			ctx.pipeline().addLast("ServerHandler", new ServerHandler());

			ctx.fireChannelRead(bufferIn);

			System.out.println("非Tcp");
			return;

		} else {
			// When the body has not fully arrived, rewind to before the length so the next call
			// rereads it. Example: a length of 10 with 6 bytes readable returns and waits.
			if (bufferIn.readableBytes() < length) {
				bufferIn.readerIndex(beginIndex);
				return;
			}

			byte[] bodyBytes = new byte[length];
			ByteBuf bb = bufferIn.readBytes(bodyBytes);
			System.out.println(bb == bufferIn);
			System.out.println("内容:" + new String(bodyBytes));
			// The body is copied out, so the emitted buffer shares no memory with the decoder's
			// cumulation buffer.
			out.add(Unpooled.wrappedBuffer(bodyBytes));
		}
	}

}
