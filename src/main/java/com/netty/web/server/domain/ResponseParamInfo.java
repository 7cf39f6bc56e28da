/*
 * Describes a parameter that injects the current IResponse object itself instead of a parsed
 * value; it needs no ObjectType, skips validation, and its getJsonValue writes nothing.
 */
package com.netty.web.server.domain;

import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IResponse;

import java.util.List;
import java.util.Map;

public class ResponseParamInfo extends BaseParamInfo {


    @Override
    public Object getValue(Map<String, List<String>> paramMap, IRequest request, IResponse response) {
        return response;
    }


    /**
     * No ObjectType is needed, so the type check always passes.
     */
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


    @Override
    public void validate(List<String> error, Map<String, List<String>> paramMap) {

    }

    /**
     * Unlike getValue, returns null rather than the response.
     */
    @Override
    public Object getValue2(Map<String, List<String>> paramMap, IRequest request, IResponse response) {
        return null;
    }


}
