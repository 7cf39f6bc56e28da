/*
 * Unchecked exception that carries an integer business error code next to its message; the code is
 * fixed at construction.
 */
package com.netty.web.server.exception;

/**
 * 业务异常,带有业务错误码
 *
 */
public class BizException extends RuntimeException {

    private static final long serialVersionUID = -2093317325563521461L;

    private int code;

    public BizException(int code, String message){
        super(message);
        this.code = code;
    }

    public BizException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
