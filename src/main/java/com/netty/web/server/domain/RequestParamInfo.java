/*
 * Describes a parameter that injects the current IRequest object itself rather than a value parsed
 * from the request. It needs no ObjectType, is never validated and writes no JSON; getValue2
 * returns null instead of the request.
 */
package com.netty.web.server.domain;

import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IResponse;

import java.util.List;
import java.util.Map;

public class RequestParamInfo extends BaseParamInfo {


    @Override
    public Object getValue(Map<String, List<String>> paramMap, IRequest request, IResponse response) {
        return request;
    }


    @Override
    public boolean checkObjectType() {
        return true;
    }

    @Override
    public Object getValue(String value) {
        return null;
    }


    @Override
    public void getJsonValue(StringBuilder sb, Object value) {

    }


    /**
     * Overrides the base to skip the WebContext handler, so nothing is written.
     */
    @Override
    public void toJson(StringBuilder sb, Object value) {
        //默认不需要处理
    }


    @Override
    public void validate(List<String> error, Map<String, List<String>> paramMap) {

    }

    @Override
    public Object getValue2(Map<String, List<String>> paramMap, IRequest request, IResponse response) {
        return null;
    }


}
