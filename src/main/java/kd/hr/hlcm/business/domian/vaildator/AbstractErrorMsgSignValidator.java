/*
 * Base of the sign-bill validators that a ValidatorHolder chains. A subclass checks one bill in
 * realValidate and returns its message, empty when the bill passes. The message is kept in
 * errorMsg, so the chain goes on only after a check that passed. Validators that need the
 * employee's in-flight bills, contracts, assignment and file info get them at construction.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

public abstract class AbstractErrorMsgSignValidator implements ValidatorBase {

    /**
     * The message of the last check; it starts empty and stays on the instance between calls.
     */
    protected String errorMsg = "";

    /**
     * Selects a message wording, e.g. "importtype" for imports.
     */
    protected String type;

    protected List<DynamicObject> applyObjects;

    protected List<DynamicObject> contractObjects;

    protected DynamicObject erManFile;

    protected Map<String, Object> erManFileInfo;

    protected AbstractErrorMsgSignValidator() {
    }

    protected AbstractErrorMsgSignValidator(String type) {
        this.type = type;
    }

    protected AbstractErrorMsgSignValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
                                            DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        this.applyObjects = applyObjects;
        this.contractObjects = contractObjects;
        this.erManFile = erManFile;
        this.erManFileInfo = erManFileInfo;
    }

    @Override
    public Object validate(DynamicObject dataEntity) {
        errorMsg = realValidate(dataEntity);
        return errorMsg;
    }

    @Override
    public boolean continueValidate() {
        return HRStringUtils.isEmpty(errorMsg);
    }

    /**
     * 校验单据
     *
     * @param dynamicObject 签约单据
     * @return 提示信息，校验通过时为空
     */
    protected abstract String realValidate(DynamicObject dynamicObject);
}
