/*
 * Puts pending contracts into effect once their start date has come. It selects current-version
 * rows with status "0" and a start date on or before today. For each one it builds a new object of
 * the entity its protocol type names, copied from the contract, with bsed set to the start date
 * and the in-effect status code.
 */
package kd.hr.hlcm.business.domian.setcontractstatus.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
import kd.hr.hlcm.business.domian.setcontractstatus.abs.SetContractStatusBaseService;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 合同到开始日期后置为生效
 */
public class EffectContractService extends SetContractStatusBaseService {
    private static final Log LOG = LogFactory.getLog(EffectContractService.class);

    @Override
    protected DynamicObject[] getToSetContract() {
        DynamicObject[] toEffectContracts = contractHelper.loadDynamicObjectArray(this.getFilter(null));
        LOG.info("the contract need to effect|{}", toEffectContracts.length);
        return toEffectContracts;
    }

    private QFilter[] getFilter(QFilter filter){
        QFilter statusFilter = new QFilter("contractstatus", "=", "0");
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        // truncateDate cuts the current time to midnight. On a run at 15:00 the cutoff is that
        // day's 00:00, so a start date of that day qualifies and one on the next day does not.
        QFilter endDateFilter = new QFilter("startdate", "<=", HRDateTimeUtils.truncateDate(new Date()));
        // A caller filter, when given, is added in front of the three fixed conditions rather than
        // replacing them.
        return filter == null ? new QFilter[]{statusFilter, versionFilter, endDateFilter}:new QFilter[]{filter,statusFilter, versionFilter, endDateFilter};
    }

    @Override
    protected DynamicObject[] getToSetContract(QFilter filter) {
        DynamicObject[] toEffectContracts = contractHelper.loadDynamicObjectArray(this.getFilter(filter));
        LOG.info("the contract need to effect|{}", toEffectContracts.length);
        return toEffectContracts;
    }


    @Override
    protected List<DynamicObject> executeContractStatus(DynamicObject[] contracts){
        List<String> invalidContractNos = new ArrayList<>(contracts.length);
        List<DynamicObject> hisDyns = new ArrayList<>(contracts.length);
        for(DynamicObject contract : contracts) {
            String entityNumber = ProtocolTypeEnum.getNumberByKey(contract.getString("protocoltype"));
            // A protocol type with no entity number aborts the whole batch with KDBizException, so
            // no version is returned for any contract, even those already converted.
            if (StringUtils.isBlank(entityNumber)) {
                LOG.error("getLatestContractDys entityNumber is null. number:{}", contract.getString("contractnumber"));
                throw new KDBizException(ResManager.loadKDString("数据错误，请联系管理员。", "EffectContractService_0", "hr-hlcm-business"));
            }
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
            // Starts from an empty object of the version entity, copies every field from the
            // source row, then overwrites only the fields set below.
            DynamicObject contractHis = serviceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(contract, contractHis);
            Date startDate = contract.getDate("startdate");
            String number = contract.getString("number");
            // bsed comes from the contract's own start date, not the run date, so a contract
            // picked up days late still has its version dated from startdate.
            contractHis.set("bsed", startDate);
            contractHis.set("contractstatus", ContractStatusEnum.STATUS_IN_EFFECT.getCode());
            // Despite its name, invalidContractNos holds the numbers of the contracts being put
            // into effect, and it is used only for the log line below.
            invalidContractNos.add(number);
            hisDyns.add(contractHis);
        }
        if (!hisDyns.isEmpty()) {
            LOG.info("the contracts has been effect number is {}", String.join(",", invalidContractNos));
        }
        return hisDyns;
    }
}
