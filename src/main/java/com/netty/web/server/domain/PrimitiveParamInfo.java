/*
 * Resolves a single scalar parameter by converting its raw string with ObjectType.value, and
 * writes it back as JSON with toValue. getValue enforces the required flag; getValue2 applies the
 * same default rules without throwing.
 */
package com.netty.web.server.domain;

import com.netty.web.server.common.Utils;
import com.netty.web.server.exception.RequiredRequestParamException;
import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IResponse;

import java.util.List;
import java.util.Map;

public class PrimitiveParamInfo extends BaseParamInfo {


    @Override
    public Object getValue(Map<String, List<String>> paramMap, IRequest request, IResponse response) {
        List<String> values = paramMap.get(this.aliasName);
        // A first value that is empty or only whitespace counts as missing, just like an absent
        // key.
        if (values == null || values.size() == 0 || values.get(0).trim().length() == 0) {
            if (!isNull) {
                throw new RequiredRequestParamException("请求参数不足，缺少参数：" + aliasName);
            } else {
                // No conversion happens when the default is null or one that Utils.isDefaultValue
                // recognises; the result is then null.
                if (Utils.isDefaultValue(defaultValue) || defaultValue == null) {
                    return null;
                }
                return type.value(null, defaultValue);
            }
        } else {
            if (values.size() == 1) {
                return type.value(null, values.get(0));
            } else {
                // Several values are joined into one string before conversion, e.g. ["a","b"] with
                // join "," becomes "a,b".
                return type.value(null, Utils.join(values, join));
            }
        }
    }


    @Override
    public Object getValue(String value) {
        // Converts without any missing-value or default handling.
        return type.value(null, value);
    }


    @Override
    public void getJsonValue(StringBuilder sb, Object value) {

        this.type.toValue(sb, value);

    }


    @Override
    public Object getValue2(Map<String, List<String>> paramMap, IRequest request, IResponse response) {
        List<String> values = paramMap.get(this.aliasName);
        if (values == null || values.size() == 0 || values.get(0).trim().length() == 0) {
            if (Utils.isDefaultValue(defaultValue) || defaultValue == null) {
                return null;
            }
            return type.value(null, defaultValue);
        } else {
            if (values.size() == 1) {
                return type.value(null, values.get(0));
            } else {
                return type.value(null, Utils.join(values, join));
            }
        }
    }
}
