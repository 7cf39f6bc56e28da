/*
 * Unchecked exception used as a typed failure signal; all five constructors delegate directly to
 * RuntimeException, so message and cause behave exactly as they do there.
 */
package com.netty.web.server.exception;

/**
 * 未知对象类型异常
 *
 */
public class UnknownObjectTypeException extends RuntimeException {

    private static final long serialVersionUID = 4490306893980915695L;

    public UnknownObjectTypeException() {
        super();
    }

    public UnknownObjectTypeException(String message) {
        super(message);
    }

    public UnknownObjectTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With only a cause, the message becomes the cause's toString, or null when the cause is null.
     */
    public UnknownObjectTypeException(Throwable cause) {
        super(cause);
    }

    public UnknownObjectTypeException(String message, Throwable cause,
                                      boolean enableSuppression,
                                      boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
