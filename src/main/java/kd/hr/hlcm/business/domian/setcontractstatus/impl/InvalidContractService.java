/*
 * Ends contracts whose term has passed. It selects current-version rows with status "1" and a sign
 * status other than "7" where any of planenddate, lastplanenddate or enddate falls before today.
 * It then re-checks each row against one chosen end date before building a no-effect version. Each
 * version is a copy of the contract in the entity its protocol type names, starting the day after
 * the end date.
 */
package kd.hr.hlcm.business.domian.setcontractstatus.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.setcontractstatus.abs.SetContractStatusBaseService;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 作废到期合同
 */
public class InvalidContractService extends SetContractStatusBaseService {

    private static final Log LOG = LogFactory.getLog(InvalidContractService.class);

    @Override
    public DynamicObject[] getToSetContract() {
        DynamicObject[] toInvalidContracts = contractHelper.loadDynamicObjectArray(this.getFilter(null));
        LOG.info("contracts count|{} wait for invalid", toInvalidContracts.length);
        return toInvalidContracts;
    }

    private QFilter[] getFilter(QFilter filter){
        QFilter statusFilter = new QFilter("contractstatus", "=", "1");
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter signStatusAndInitStatusFilter = new QFilter("signstatus", "!=", "7");
        Date today = HRDateTimeUtils.truncateDate(new Date());
        QFilter endDateFilter = new QFilter("planenddate", "<", today);
        QFilter planEndDateFilter = new QFilter("lastplanenddate", "<", today);
        QFilter actualEndDateFilter = new QFilter("enddate", "<", today);
        // The three date tests are joined with or, so a row matches if any one of its end dates is
        // past; the exact date is settled later in executeContractStatus.
        QFilter dateFilter = endDateFilter.or(planEndDateFilter).or(actualEndDateFilter);
        // A caller filter goes in front of the fixed conditions, which still apply.
        return filter !=null? new QFilter[]{filter, statusFilter, versionFilter, dateFilter, signStatusAndInitStatusFilter}: new QFilter[]{statusFilter, versionFilter, dateFilter, signStatusAndInitStatusFilter};
    }

    @Override
    public DynamicObject[] getToSetContract(QFilter filter) {
        DynamicObject[] toInvalidContracts = contractHelper.loadDynamicObjectArray(this.getFilter(filter));
        LOG.info("contracts count|{} wait for invalid", toInvalidContracts.length);
        return toInvalidContracts;
    }

    @Override
    public List<DynamicObject> executeContractStatus(DynamicObject[] contracts){
        List<String> invalidContractNos = new ArrayList<>(contracts.length);
        List<DynamicObject> hisDyns = new ArrayList<>(contracts.length);
        // Truncated to midnight the same way as in getFilter, so both checks compare against the
        // same day.
        Date today = HRDateTimeUtils.truncateDate(new Date());
        for(DynamicObject contract : contracts){
            Date endDate = contract.getDate("enddate");
            Date lastPlanEndDate = contract.getDate("lastplanenddate");
            Date planEndDate = contract.getDate("planenddate");
            Date actualEndDateCal = null;
            if (Objects.nonNull(endDate)){
                actualEndDateCal = endDate;
            } else if(Objects.nonNull(lastPlanEndDate)){
                actualEndDateCal = lastPlanEndDate;
            } else {
                actualEndDateCal = planEndDate;
            }
            String number = contract.getString("number");
            LOG.info("contract number|{} actualEndDateCal|{}", number, HRDateTimeUtils.formatDate(actualEndDateCal));
            // The end date used is enddate, else lastplanenddate, else planenddate. Take enddate
            // empty, lastplanenddate the 10th, planenddate the 5th and today the 8th. The query
            // matches on planenddate, but the chosen date is the 10th, so the row is skipped. An
            // end date equal to today is not before today, so such a row is ended.
            if (Objects.isNull(actualEndDateCal) || today.before(actualEndDateCal)){
                continue;
            }
            String entityNumber = ProtocolTypeEnum.getNumberByKey(contract.getString("protocoltype"));
            // A blank entity number aborts the whole batch with KDBizException, so no versions are
            // returned.
            if (StringUtils.isBlank(entityNumber)) {
                LOG.error("getLatestContractDys entityNumber is null. number:{}", number);
                throw new KDBizException(ResManager.loadKDString("数据错误，请联系管理员。", "InvalidContractService_0", "hr-hlcm-business"));
            }
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
            DynamicObject contractHis = serviceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(contract, contractHis);

            // The version starts the day after the end date: an end date of the 10th gives bsed
            // the 11th. enddate then records the date actually chosen, even when the source
            // enddate was empty.
            contractHis.set("bsed", HRDateTimeUtils.getNextDay(actualEndDateCal));
            contractHis.set("enddate", actualEndDateCal);
            contractHis.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
            // Only sign status "1" is rewritten to "5", with the localised cancel reason; other
            // sign statuses are copied unchanged.
            if (HRStringUtils.equals(contract.getString("signstatus"), "1")){
                contractHis.set("signstatus", "5");
                String cancelReason = ResManager.loadKDString("到期终止", "InvalidContractService_1", "hr-hlcm-business");
                contractHis.set("cancelreason", cancelReason);
            }

            invalidContractNos.add(number);
            hisDyns.add(contractHis);
        }
        if (!hisDyns.isEmpty()){
            LOG.info("the contracts need to invalid number is {}", String.join(",", invalidContractNos));
        }
        return hisDyns;
    }

}
