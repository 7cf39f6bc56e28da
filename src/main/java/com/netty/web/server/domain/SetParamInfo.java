/*
 * Resolves a set-typed request parameter from the parsed parameter map, converting elements
 * through ObjectType.setValue and writing JSON with toSetValue. getValue rejects a missing
 * required parameter, while getValue2 returns the default set or null.
 */
package com.netty.web.server.domain;

import com.netty.web.server.exception.RequiredRequestParamException;
import com.netty.web.server.inter.IMutilValue;
import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SetParamInfo extends BaseParamInfo implements IMutilValue {

    @Override
    public void setDefaultValue(String[] defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Set default from IMutilValue; it hides the inherited string defaultValue.
     */
    private String[] defaultValue;

    @Override
    public Object getValue(Map<String, List<String>> paramMap, IRequest request, IResponse response) {
        List<String> values = paramMap.get(this.aliasName);
        if (values == null || values.size() == 0) {
            if (!isNull) {
                throw new RequiredRequestParamException("请求参数不足，缺少参数：" + aliasName);
            } else {
                if (defaultValue == null) {
                    return null;
                }
                return type.setValue(Arrays.asList(defaultValue));
            }
        } else {
            // A single raw value is split on join, while several are taken as they are; e.g.
            // ["a,b,a"] gives the elements a, b and a, which setValue then converts.
            if (values.size() == 1) {
                return getValue(values.get(0));
            }
            return type.setValue(values);
        }
    }

    @Override
    public Object getValue(String value) {
        // join is a regular expression for String.split, and trailing empty pieces are dropped.
        return type.setValue(Arrays.asList(value.split(join)));
    }

    @Override
    public void getJsonValue(StringBuilder sb, Object value) {
        getType().toSetValue(sb, value);
    }


    @Override
    public Object getValue2(Map<String, List<String>> paramMap, IRequest request, IResponse response) {
        List<String> values = paramMap.get(this.aliasName);
        // Missing values never throw here, whatever isNull says.
        if (values == null || values.size() == 0) {
            if (defaultValue == null) {
                return null;
            }
            return type.setValue(Arrays.asList(defaultValue));
        } else {
            if (values.size() == 1) {
                return getValue(values.get(0));
            }
            return type.setValue(values);
        }
    }
}
