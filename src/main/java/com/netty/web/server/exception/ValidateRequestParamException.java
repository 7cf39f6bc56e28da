/*
 * Unchecked exception with no added fields or logic; its constructors mirror RuntimeException's,
 * so callers can wrap a cause or supply a message.
 */
package com.netty.web.server.exception;

/**
 * 校验请求参数异常
 *
 */
public class ValidateRequestParamException extends RuntimeException {

    private static final long serialVersionUID = -6782353916300687281L;

    public ValidateRequestParamException(){
        super();
    }

    public ValidateRequestParamException(String message){
        super(message);
    }

    public ValidateRequestParamException(String message, Throwable cause) {
        super(message, cause);
    }

    public ValidateRequestParamException(Throwable cause) {
        super(cause);
    }

    /**
     * With enableSuppression false, addSuppressed calls are ignored; with writableStackTrace
     * false, no stack trace is recorded and getStackTrace returns an empty array.
     */
    public ValidateRequestParamException(String message, Throwable cause,
                                         boolean enableSuppression,
                                         boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
