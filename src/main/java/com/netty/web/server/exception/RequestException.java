/*
 * Unchecked exception for request handling failures; each constructor only forwards its arguments
 * to RuntimeException, adding no state of its own.
 */
package com.netty.web.server.exception;

/**
 * 请求处理异常
 *
 */
public class RequestException extends RuntimeException {

    private static final long serialVersionUID = 8724808729719L;

    public RequestException(){
        super();
    }

    public RequestException(String message){
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public RequestException(Throwable cause) {
        super(cause);
    }

    /**
     * Lets callers turn off suppression or the stack trace, for example to build a cheap exception
     * without a captured stack.
     */
    public RequestException(String message, Throwable cause,
                                         boolean enableSuppression,
                                         boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
