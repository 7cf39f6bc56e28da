package com.netty.socket.domain;

/**
 * Outcome hooks that AsyncTransactionSession.reponse calls as its messages settle.
 */
public interface IAsyncCallBack {
    void success(AsyncTransactionSession session);
    void fail(AsyncTransactionSession session);
    void finish(AsyncTransactionSession session);
}
