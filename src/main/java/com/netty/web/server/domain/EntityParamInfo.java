/*
 * Describes a parameter bound to a composite object that its ObjectType builds from the whole
 * request map, with validation spread over the object's field descriptors.
 */
package com.netty.web.server.domain;

import com.netty.web.server.common.Utils;
import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IResponse;

import java.util.List;
import java.util.Map;

public class EntityParamInfo extends BaseParamInfo {

    @Override
    public Object getValue(Map<String, List<String>> paramMap, IRequest request, IResponse response) {
        // Passes the whole map, not just aliasName's entry; the required flag and defaults play no
        // part here.
        return type.values(paramMap, null);
    }

    @Override
    public Object getValue2(Map<String, List<String>> paramMap, IRequest request, IResponse response) {
        return type.values(paramMap, null);
    }

    @Override
    public Object getValue(String value) {
        return type.value(null, value);
    }


    @Override
    public void getJsonValue(StringBuilder sb, Object value) {

        // value must be non-null. Only an exact class match uses the type's writer; subclasses and
        // other classes go through Utils.objectToJson.
        if (value.getClass() == this.type.getType()) {
            this.type.toValue(sb, value);
            return;
        }
        Utils.objectToJson(sb, value);

    }

    @Override
    public void validate(List<String> error, Map<String, List<String>> paramMap) {
        // Each field validates against the same map, so errors from all fields accumulate in one
        // list.
        for (BaseParamInfo paramsInfo : type.getFieldParamInfos()) {
            paramsInfo.validate(error, paramMap);
        }
    }


}
