/*
 * Holds the shared state and behaviour that describe one handler parameter: how to find it in the
 * request map (aliasName), how to convert it (type), whether it may be absent (isNull), and its
 * fallback, separator and validation. Subclasses supply value extraction and getJsonValue. toJson
 * hands the instance to the configured WebContext handler, and validate runs the attached
 * IValidate against the raw strings.
 */
package com.netty.web.server.domain;

import com.netty.web.server.core.ObjectType;
import com.netty.web.server.core.WebContext;
import com.netty.web.server.inter.IGetValue;
import com.netty.web.server.inter.IValidate;

import java.util.List;
import java.util.Map;

public abstract class BaseParamInfo implements IGetValue {

    protected String paramName;

    /**
     * Key that the value-reading subclasses look up in the request parameter map.
     */
    protected String aliasName;

    protected ObjectType type;

    /**
     * True when the parameter may be missing; false makes the subclasses' getValue throw and makes
     * validate report nullErrorMsg.
     */
    protected boolean isNull;

    protected String defaultValue;

    /**
     * Separator for splitting one raw value into elements, or for joining several raw values into
     * one string in PrimitiveParamInfo.
     */
    protected String join = ",";


    /**
     * Name shown in validator messages; DefaultValidate falls back to aliasName when it is empty.
     */
    protected String displayName;

    protected String nullErrorMsg;

    protected IValidate validate;

    public String getJoin() {
        return join;
    }

    public void setJoin(String join) {
        this.join = join;
    }


    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public ObjectType getType() {
        return type;
    }

    public void setType(ObjectType type) {
        this.type = type;
    }

    public boolean isNull() {
        return isNull;
    }

    public void setNull(boolean isNull) {
        this.isNull = isNull;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNullErrorMsg() {
        return nullErrorMsg;
    }

    public void setNullErrorMsg(String nullErrorMsg) {
        this.nullErrorMsg = nullErrorMsg;
    }


    public void setValidate(IValidate _validate) {
        this.validate = _validate;
    }

    public IValidate getValidate() {
        return this.validate;
    }

    /**
     * Returns false while no ObjectType is assigned; the request, response and dynamic subclasses
     * override it to true since their methods never use type.
     */
    public boolean checkObjectType() {
        return type != null;
    }

    public void toJson(StringBuilder sb, Object value) {
        WebContext.objectFieldToValueHandler.toJson(sb, this, value);
    }


    public abstract void getJsonValue(StringBuilder sb, Object value);

    public void validate(List<String> error, Map<String, List<String>> paramMap) {
        // Without a validator nothing is checked, not even the required flag.
        if (validate == null) {
            return;
        }
        List<String> values = paramMap.get(this.aliasName);
        // Only a null list counts as missing here; an empty list is handed to the validator.
        if (values == null) {
            if (!isNull) {
                error.add(nullErrorMsg);
            }
        } else {
            validate.exceuteValidate(error, paramMap.get(this.aliasName));
        }
    }
}
