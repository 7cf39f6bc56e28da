/*
 * Dispatches each inbound message on an HTTP/WebSocket channel. A FullHttpRequest is matched to an
 * action by path and method. With no match, it is upgraded to WebSocket if the
 * Sec-WebSocket-Version header is present, or served as a static resource otherwise. With a match,
 * it is wrapped in a Request and a Response and handed to the action. WebSocketFrame messages go
 * to handleWebSocketFrame, and anything else is passed down the pipeline. The handshake stores a
 * WebSocketClient in webClient, which every later frame on the channel reads, so frames depend on
 * an earlier handshake through this same handler instance.
 */
package com.netty.web.server.handler;

import com.netty.socket.domain.CustomMessage;
import com.netty.socket.domain.Message;
import com.netty.socket.domain.TextMessage;
import com.netty.web.server.common.Utils;
import com.netty.web.server.core.Request;
import com.netty.web.server.core.Response;
import com.netty.web.server.core.WebContext;
import com.netty.web.server.inter.IAction;
import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IResponse;
import com.netty.websocket.WebSocketClient;
import com.netty.websocket.WebSocketContext;

import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.util.IllegalReferenceCountException;
import io.netty.util.ReferenceCountUtil;

import java.io.IOException;

public class ServerHandler extends ChannelHandlerAdapter {

    /**
     * The last HTTP request seen, kept so that exceptionCaught can release it; it is typed Object
     * because ReferenceCountUtil.release accepts any object.
     */
    private Object fullHttpRequest;
    /**
     * Set only after a successful handshake and read by later frames and by exceptionCaught; it
     * stays null on channels that never upgraded.
     */
    private WebSocketClient webClient;

    public void channelRead(ChannelHandlerContext ctx, Object msg) throws IOException {
        if (msg instanceof FullHttpRequest) {
            IRequest request = null;
            IResponse response = null;
            fullHttpRequest = msg;
            FullHttpRequest req = (FullHttpRequest) msg;

            String actionUrl = Utils.getRequestUrl(req.uri());
            // Both the derived path and the request method are passed to the lookup; a null result
            // means no action is registered for this request.
            IAction action = WebContext.getAction(actionUrl, req.method());

            // 处理 websocket 握手或静态资源访问
            if (action == null) {  // http 请求
                response = new Response(ctx, req);
                // Init is called here only on the no-action path; the action path below hands the
                // action a Response without calling init.
                response.init();

                // 判断是否是长连接
                CharSequence version = req.headers().get(HttpHeaderNames.SEC_WEBSOCKET_VERSION);  // 长连接

                // A Sec-WebSocket-Version header marks an upgrade request; any other unmatched
                // request is looked up as a static resource under the same path.
                if (version != null) {
                    handleHttpRequest(ctx, req, response);
                } else {
                    WebContext.staticResourceReader.read(response, actionUrl);
                }
                // Both branches finish their work synchronously, so the request and response are
                // released here before returning; the action path below does not release them in
                // this method.
                req.release();
                response.release();
                return;
            }

            // create request and response
            request = new Request(ctx, req);
            response = new Response(ctx, req);

            // execute action sync、async、custom
            action.executeAction(request, response);

        } else if (msg instanceof WebSocketFrame) {
            // [websocket] long link message process
            handleWebSocketFrame(ctx, (WebSocketFrame) msg);
        } else {
            // fire event to next handler
            ctx.fireChannelRead(msg);
        }
    }

    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        cause.printStackTrace();

        // Releases the last request if it is still held; a second release throws
        // IllegalReferenceCountException, which is swallowed so the channel still gets closed.
        try {
            ReferenceCountUtil.release(fullHttpRequest);
        } catch (IllegalReferenceCountException e) {
            // already released
        }
        ctx.close();
        // [websocket] long link error message process
        if (webClient != null) {
            // Only upgraded channels have a client to notify about the error.
            WebSocketContext.contextHandler.socketException(webClient, cause);
        }
    }

    /**
     * Answers 400 on a decode failure, 403 for any method other than GET and 404 for /favicon.ico,
     * and only then attempts the WebSocket handshake.
     */
    private void handleHttpRequest(ChannelHandlerContext ctx, FullHttpRequest req, IResponse _response) {
        if (!req.decoderResult().isSuccess()) {
            _response.sendError(HttpResponseStatus.BAD_REQUEST.code(), HttpResponseStatus.BAD_REQUEST.reasonPhrase().toString());
            return;
        }

        if (req.method() != HttpMethod.GET) {
            _response.sendError(HttpResponseStatus.FORBIDDEN.code(), HttpResponseStatus.FORBIDDEN.reasonPhrase().toString());
            return;
        }

        if ("/favicon.ico".equals(req.uri())) {
            _response.sendError(HttpResponseStatus.NOT_FOUND.code(), HttpResponseStatus.NOT_FOUND.reasonPhrase().toString());
            return;
        }

        /* 初始化 websocket */
        WebSocketServerHandshakerFactory wsFactory = new WebSocketServerHandshakerFactory(
                getWebSocketLocation(req), null, true, WebContext.getConfig().getMaxFramePayloadLength());

        WebSocketServerHandshaker handshaker = wsFactory.newHandshaker(req);
        // A null handshaker means the requested WebSocket version is unsupported, so a
        // version-unsupported reply is sent and no client is registered.
        if (handshaker == null) {
            WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
        } else {
            handshaker.handshake(ctx.channel(), req);

            // The client is created after the handshake so that later frames on this channel find
            // it in webClient.
            webClient = new WebSocketClient();
            webClient.setHandshaker(handshaker);
            webClient.setChannel(ctx);
            webClient.setCreateTime(System.currentTimeMillis());

            WebSocketContext.addNewClient(webClient);
        }
    }

    private void handleWebSocketFrame(ChannelHandlerContext ctx, WebSocketFrame frame) {
        // Check for closing frame
        if (frame instanceof CloseWebSocketFrame) {
            // Retain gives the close write its own reference, and the release that follows drops
            // this handler's reference. The client then leaves its rooms, is removed from the map,
            // and close is raised with -1.
            webClient.getHandshaker().close(ctx.channel(), (CloseWebSocketFrame) frame.retain());
            frame.release();

            WebSocketContext.leaveAllRooms(webClient);
            // remove websocket client
            WebSocketContext.allClientMap.remove(webClient.getId());
            // raise close event
            WebSocketContext.contextHandler.close(webClient, -1);
            return;
        }

        // set send message time
        webClient.setLastMsgTime(System.currentTimeMillis());

        if (frame instanceof PingWebSocketFrame) {
            // The pong echoes the ping payload; retain keeps that content alive for the outgoing
            // frame while the ping frame itself is released.
            ctx.channel().writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
            frame.release();

            WebSocketContext.contextHandler.ping(webClient);
            return;
        }

        if (frame instanceof PongWebSocketFrame) {
            frame.release();
            WebSocketContext.contextHandler.pong(webClient);
            return;
        }

        // message process
        if (frame instanceof TextWebSocketFrame) {
            try {
                TextMessage textMessage = new TextMessage();
                String text = ((TextWebSocketFrame) frame).text();

                // "messageId@#@text"
                if (text.indexOf("@#@") > -1) {
                    String[] messageItems = text.split("@#@", 2);
                    textMessage.setMessageId(Long.parseLong(messageItems[0]));
                    textMessage.setText(messageItems[1]);
                } else {
                    textMessage.setText(text);
                }

                textMessage.init(null, webClient);
                WebSocketContext.contextHandler.textMessage(webClient, textMessage);
            } finally {
                frame.release();
            }
        } else if (frame instanceof BinaryWebSocketFrame) {
            BinaryWebSocketFrame binary = (BinaryWebSocketFrame) frame;
            byte[] frameData = new byte[binary.content().capacity()];

            binary.content().readBytes(frameData);
            Message message = null;

            // The first byte indexes WebSocketContext.allMessages. An empty payload, a negative
            // byte or a byte past the table's end falls back to CustomMessage. With 3 entries,
            // byte 2 picks the third factory and byte 3 gives a CustomMessage.
            if(frameData.length == 0 || frameData[0] < 0 || frameData[0] >= WebSocketContext.allMessages.length){
                message = new CustomMessage();
            }else{
                message = WebSocketContext.allMessages[frameData[0]].newMessage();
            }

            // The whole payload, including the type byte, is handed to init.
            message.init(frameData, webClient);
            WebSocketContext.contextHandler.binaryMessage(webClient, message);

            frame.release();
        } else {
            // The frame is released before throwing; the exception then propagates out of
            // channelRead to the pipeline's exceptionCaught.
            frame.release();
            throw new UnsupportedOperationException(String.format(
                    "%s frame types not supported", frame.getClass()
                            .getName()));
        }
    }

    private static String getWebSocketLocation(FullHttpRequest req) {
        String location = req.headers().get(HttpHeaderNames.HOST) + "/websocket";
        return "ws://" + location;
    }
}
