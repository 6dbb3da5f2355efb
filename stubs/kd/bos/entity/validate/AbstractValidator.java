// Stand-in for the host platform's operation validator base: the host hands it the rows and the operate option, calls
// validate(), then reads the errors it added from getValidateResult().
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {
    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private OperateOption option;
    private final ValidateResult validateResult = new ValidateResult();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    protected void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        OperateErrorInfo errorInfo = new OperateErrorInfo(getClass().getSimpleName(), ErrorLevel.FatalError, dataEntity.getBillPkId());
        errorInfo.setMessage(message);
        validateResult.addErrorInfo(errorInfo);
    }
}
