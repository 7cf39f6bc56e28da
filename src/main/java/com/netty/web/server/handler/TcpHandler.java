/*
 * Bridges a raw TCP channel to the socket layer. channelActive creates and registers a
 * SocketClient. Each channelRead copies the buffer into a typed Message chosen by its first byte
 * and raises a message event. channelInactive raises a close event if none was recorded. The
 * socketClient field is set in channelActive and read by every later callback, so reads rely on
 * activation having happened first.
 */
package com.netty.web.server.handler;

import com.netty.socket.domain.CloseArg;
import com.netty.socket.domain.CustomMessage;
import com.netty.socket.domain.Message;
import com.netty.tcp.SocketClient;
import com.netty.tcp.SocketContext;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;

public class TcpHandler extends ChannelHandlerAdapter {

    SocketClient socketClient = null;

    public void channelRead(ChannelHandlerContext ctx, Object msg) throws IOException {

        ByteBuf bufferIn = (ByteBuf) msg;
        // All readable bytes are copied out, so the ByteBuf can be released in finally even if
        // message handling throws.
        byte[] bs = new byte[bufferIn.readableBytes()];

        bufferIn.readBytes(bs);

        try {
            Message message = null;

            // compatible client custom message
            if(bs.length == 0 || bs[0] < 0 || bs[0] >= SocketContext.allMessages.length){
                message = new CustomMessage();
            }else{
                message =  SocketContext.allMessages[bs[0]].newMessage();
            }

            message.init(bs, socketClient);
            socketClient.setLastMsgTime(System.currentTimeMillis());

            // raise message事件
            SocketContext.contextHandler.message(socketClient, message);
        } finally {
            // 释放 bytebuf
            bufferIn.release();
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // A null close argument means no close was recorded before the channel went inactive, so
        // this is treated as an abnormal disconnect with code 0 and the close event is raised
        // here.
        if (socketClient.getCloseArg() == null) {
            System.out.println(socketClient.getId() + "连接异常断开 channelInactive:" + ctx.channel().isOpen());
            socketClient.setCloseArg(new CloseArg((byte) 0, "连接异常断开"));
            socketClient.rasieClose();
        }
        super.channelInactive(ctx);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        socketClient = new SocketClient();
        socketClient.setChannel(ctx);
        socketClient.setCreateTime(System.currentTimeMillis());

        SocketContext.addNewClient(socketClient);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        cause.printStackTrace();
        ctx.close();

        if (socketClient != null) {
            SocketContext.contextHandler.socketException(socketClient, cause);
        }
    }
}
