/*
 * Unchecked exception type that adds nothing to RuntimeException; each constructor passes its
 * message and cause through unchanged.
 */
package com.netty.web.server.exception;

/**
 * 必须的请求参数不存在异常
 *
 */
public class RequiredRequestParamException extends RuntimeException{

    /**
     * A pinned serialization id keeps serialized instances readable across builds as long as the
     * class shape stays the same.
     */
    private static final long serialVersionUID = -750202422251983298L;

    public RequiredRequestParamException() {
        super();
    }

    public RequiredRequestParamException(String message) {
        super(message);
    }

    public RequiredRequestParamException(String message, Throwable cause) {
        super(message, cause);
    }

    public RequiredRequestParamException(Throwable cause) {
        super(cause);
    }

    /**
     * Passing false for writableStackTrace skips stack capture, which makes throwing cheaper when
     * the trace is not needed.
     */
    public RequiredRequestParamException(String message, Throwable cause,
                                         boolean enableSuppression,
                                         boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
