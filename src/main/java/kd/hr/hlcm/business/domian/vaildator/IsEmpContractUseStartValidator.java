/*
 * Rejects a signing application whose start date is earlier than the employee's reference start
 * date. That date comes from the supplied info map when there is one. Otherwise it is loaded from
 * the employee's entry relation through the employee repository. The repository then makes the
 * comparison and produces the message.
 */
package kd.hr.hlcm.business.domian.vaildator;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;

/**
 * 判断签约申请开始日期是否早于人员入职日期
 *
 */
public class IsEmpContractUseStartValidator extends AbstractErrorMsgSignValidator {

    private static final Log LOGGER = LogFactory.getLog(IsEmpContractUseStartValidator.class);

    /**
     * Supplying the map avoids a per-record employee lookup, because realValidate reads
     * "startdate" from it.
     */
    public IsEmpContractUseStartValidator(Map<String, Object> erManFileInfo) {
        this.erManFileInfo = erManFileInfo;
    }

    /**
     * Sets no map, so realValidate uses the erManFileInfo inherited from the base class; if that
     * is null, it queries the employee.
     */
    public IsEmpContractUseStartValidator() {
    }

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        Date useStartDate = null;
        // A null map means the employee is looked up by employee_id. With no entry relation, the
        // reference date stays null.
        if (erManFileInfo == null) {
            long employeeId = dynamicObject.getLong("employee_id");
            DynamicObject empentrel = EmployeeRepository.getInstance().getEmpentrel(employeeId);
            if (Objects.nonNull(empentrel)) {
                useStartDate = empentrel.getDate("entrydate");
            }
        } else {
            // This cast fails if the map holds a non-Date value under "startdate". A missing key
            // leaves the date null.
            useStartDate = (Date) erManFileInfo.get("startdate");
        }
        // With no reference date nothing can be compared, so the check passes with an empty
        // message.
        if (HRObjectUtils.isEmpty(useStartDate)) {
            return "";
        }
        Date startDate = dynamicObject.getDate("startdate");
        // Both dates are logged before the comparison to help trace rejected applications.
        LOGGER.info("IsEmpContractUseStartValidator#realValidate useStartDate:{},startDate:{}", useStartDate, startDate);
        errorMsg = ContractSignApplyRepository.getInstance().checkEmpContractUseStartDate(startDate, useStartDate);
        return errorMsg;
    }
}
