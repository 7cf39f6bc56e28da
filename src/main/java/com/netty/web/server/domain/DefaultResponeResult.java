/*
 * Builds the JSON envelope strings returned to clients by hand, placing a configurable state key
 * with a success or fail value beside the message or the data.
 */
package com.netty.web.server.domain;

import com.alibaba.fastjson.JSON;
import com.netty.web.server.common.Utils;
import com.netty.web.server.exception.BizException;
import com.netty.web.server.inter.IResponeResult;

import java.util.List;

public class DefaultResponeResult implements IResponeResult {


    private String stateKey;


    private String stateSuccussValue;


    private String stateFailValue;

    public DefaultResponeResult(final String _stateKey, final String _stateSuccussValue, final String _stateFailValue) {
        this.stateKey = _stateKey;
        this.stateSuccussValue = _stateSuccussValue;
        this.stateFailValue = _stateFailValue;
    }


    /**
     * With stateKey "code", fail value "1" and errors [a, b], this gives {"code":"1","msg":"a,b"};
     * the error texts are written between the quotes exactly as Utils.join emits them.
     */
    @Override
    public String validateResult(List<String> errors) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"");
        sb.append(this.stateKey);
        sb.append("\":\"");
        sb.append(this.stateFailValue);
        sb.append("\",\"msg\":\"");
        Utils.join(sb, errors, ",");
        sb.append("\"}");
        return sb.toString();
    }

    @Override
    public String exceptionResult(Exception ex) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"");
        sb.append(this.stateKey);
        sb.append("\":\"");
        sb.append(this.stateFailValue);
        // A BizException adds a quoted code field. The message is always emitted, as the text null
        // when getMessage returns null, and fastjson quotes and escapes it.
        if (ex instanceof BizException) {
            sb.append("\",\"code\":\"");
            sb.append(((BizException) ex).getCode());
        }
        sb.append("\",\"msg\":");
        sb.append(JSON.toJSONString(String.valueOf(ex.getMessage())));
        sb.append("}");

        return sb.toString();
    }

    @Override
    public String actionResult(String valueString) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"");
        sb.append(this.stateKey);
        sb.append("\":\"");
        sb.append(this.stateSuccussValue);
        sb.append("\",\"data\":");
        // valueString is inserted unquoted, so it must already be JSON, e.g. [1,2] or "text".
        sb.append(valueString);
        sb.append("}");
        return sb.toString();
    }
}
