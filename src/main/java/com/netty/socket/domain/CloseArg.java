/*
 * Holds a close type byte and a close text, both set once in the constructor and only read
 * afterwards.
 */
package com.netty.socket.domain;

/**
 * 连接关闭参数
 */
public class CloseArg {

    private byte closeType;

    private String closeText;

    public CloseArg(byte closeType, String closeText) {
        this.closeType = closeType;
        this.closeText = closeText;
    }

    public byte getCloseType() {
        return closeType;
    }

    public String getCloseText() {
        return closeText;
    }
}
