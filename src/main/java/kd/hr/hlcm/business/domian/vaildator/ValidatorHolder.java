/*
 * Holds one sign bill and the validators to run on it, in the order they were added.
 * startValidate runs them and joins the messages of the failing ones with ";". A validator whose
 * continueValidate is false ends the chain, except for imports, where every check runs so that
 * all of a row's problems are reported together.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRObjectUtils;

public class ValidatorHolder {

    private final DynamicObject signObj;

    private final boolean isImportType;

    private final List<ValidatorBase> validators = new ArrayList<>();

    public ValidatorHolder(DynamicObject signObj) {
        this(signObj, false);
    }

    public ValidatorHolder(DynamicObject signObj, boolean isImportType) {
        this.signObj = signObj;
        this.isImportType = isImportType;
    }

    public DynamicObject getSignObj() {
        return signObj;
    }

    public ValidatorHolder addValidator(ValidatorBase validator) {
        validators.add(validator);
        return this;
    }

    /**
     * 执行校验
     *
     * @return 校验失败的提示信息，以“;”分隔；全部通过时为空字符串
     */
    public Object startValidate() {
        StringJoiner messages = new StringJoiner(";");
        for (ValidatorBase validator : validators) {
            Object result = validator.validate(signObj);
            if (!HRObjectUtils.isEmpty(result)) {
                messages.add(result.toString());
            }
            if (!isImportType && !validator.continueValidate()) {
                break;
            }
        }
        return messages.toString();
    }
}
