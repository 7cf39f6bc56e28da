/*
 * Parses an acknowledgement frame sent back by a client and completes the outgoing message it
 * confirms. Both init overloads read the acknowledged id and keep any later bytes as extension
 * data. They then take the message out of the client's wait-confirm store and run its success
 * action.
 */
package com.netty.socket.domain;

import com.netty.tcp.SocketClient;
import com.netty.web.server.common.Utils;
import com.netty.websocket.WebSocketClient;

import java.util.Arrays;

/**
 * 客户端收到消息后回执的消息
 */
public class AckMessage extends Message {

    private static final long serialVersionUID = -5195179756862903037L;

    private byte[] extData;

    public AckMessage() {
        messageType = MessageType.ack;
    }

    @Override
    public void init(byte[] frameData, WebSocketClient webClient) {
        // Offset 1 skips the type byte, so a 9-byte frame carries only the id and leaves extData
        // null.
        this.messageId = Utils.byte8ToLong(frameData, 1);
        if (frameData.length > 9) {
            this.extData = Arrays.copyOfRange(frameData, 9, frameData.length);
        }

        // The entry is removed whether or not it has a success action, so an acked message leaves
        // the wait store either way.
        Message sendMessage = webClient.getWaitConfirmMsg(this.messageId);
        webClient.removeWaitConfirmMsg(this.messageId);

        // State becomes SUCCESS only when a success action is set; a message without one keeps its
        // previous state.
        if (sendMessage != null && sendMessage.getSuccessAction() != null) {
            sendMessage.setState(Message.SUCCESS);
            sendMessage.getSuccessAction().exec(sendMessage, webClient);
        }
    }

    @Override
    public void init(byte[] frameData, SocketClient webClient) {
        this.messageId = Utils.byte8ToLong(frameData, 1);
        if (frameData.length > 9) {
            this.extData = Arrays.copyOfRange(frameData, 9, frameData.length);
        }

        Message sendMessage = webClient.getWaitConfirmMsg(this.messageId);
        webClient.removeWaitConfirmMsg(this.messageId);

        if (sendMessage != null && sendMessage.getSuccessAction() != null) {
            sendMessage.setState(Message.SUCCESS);
            sendMessage.getSuccessAction().exec(sendMessage, webClient);
        }
    }

    @Override
    public String toString() {
        if (extData != null) {
            return String.format("ack id:%s,ext:%s", this.messageId, Utils.join(this.extData, " "));
        } else {
            return String.format("ack id:%s,ext:null", this.messageId);
        }
    }

    public byte[] getExtData() {
        return extData;
    }

    public void setExtData(byte[] extData) {
        this.extData = extData;
    }
}
