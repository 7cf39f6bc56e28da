/*
 * Turns a parameter's validator specifications into an ordered array of IValidator instances and
 * runs them against the parameter's raw string values, stopping at the first failure.
 */
package com.netty.web.server.domain;

import com.netty.web.server.common.Consts;
import com.netty.web.server.common.Utils;
import com.netty.web.server.inter.IValidate;
import com.netty.web.server.inter.IValidator;
import com.netty.web.server.validator.Validators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultValidate implements IValidate {

    private IValidator[] validators = null;

    private BaseParamInfo paramInfo = null;

    public DefaultValidate(BaseParamInfo paramInfo, String[] validatorItems) {
        this.paramInfo = paramInfo;
        List<IValidator> validatorList = new ArrayList<IValidator>();
        IValidator validator = null;
        String[] tempArray = null;
        // Each item has the form name|arg|arg; e.g. "v|1|20" looks up validator v and initialises
        // it with args ["1","20"]. Empty items and unknown names are skipped.
        for (String item : validatorItems) {
            if (Utils.isEmpty(item)) {
                continue;
            }
            tempArray = item.split("\\|");
            validator = Validators.getValidator(tempArray[0]);
            if (validator == null) {
                continue;
            }
            String[] newArrays = Arrays.copyOfRange(tempArray, 1, tempArray.length);
            // Messages name the parameter by displayName, or by aliasName when displayName is
            // empty.
            validator.init(Utils.isEmpty(paramInfo.displayName) ? paramInfo.getAliasName() : paramInfo.displayName, newArrays);
            validatorList.add(validator);
        }

        this.validators = new IValidator[validatorList.size()];
        validatorList.toArray(this.validators);

    }

    @Override
    public void exceuteValidate(List<String> errors, List<String> values) {
        for (IValidator validator : this.validators) {
            // Only the first failing validator reports, so each call adds at most one error.
            if (!validator.validate(values)) {
                errors.add(validator.getErrorMessage());
                break;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < this.validators.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            // Lists the simple class names, e.g. [A,B], followed by Consts.newLine.
            sb.append(validators[i].getClass().getSimpleName());
        }
        sb.append("]" + Consts.newLine);
        return sb.toString();
    }
}
