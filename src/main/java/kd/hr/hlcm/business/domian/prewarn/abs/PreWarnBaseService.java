/*
 * Rebuilds the stored pre-warning records of one type from the contracts that currently qualify,
 * with the type fixed by each subclass's constructor. insert asks the subclass for candidate
 * contract rows through getPreWarns. It drops employees who are no longer hired, then drops rows
 * rejected by isExclude or lacking an employee. Each remaining row becomes a new hlcm_prewarn
 * record. Old records matching getDelFilters are always deleted first, so each run replaces rather
 * than appends.
 */
package kd.hr.hlcm.business.domian.prewarn.abs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.prewarn.SyncStartStatusService;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.common.enums.PreWarnTypeEnum;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;

public abstract class PreWarnBaseService {

    /**
     * Set once by the subclass constructor; its comb key is written into every record's warntype
     * and drives the default delete filter.
     */
    private PreWarnTypeEnum preWarnType;

    public HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");

    private static final Log logger = LogFactory.getLog(PreWarnBaseService.class);

    /**
     * Must not return null, because insert reads length directly; the rows must carry employee_id,
     * employee.id, number, empnumber, name, protocoltype and the three org fields that insert
     * copies.
     */
    public abstract DynamicObject[] getPreWarns();

    /**
     * A contract is skipped if another contract for the same employee, position type and protocol
     * type is waiting to take effect, or if a newer contract exists. Otherwise it is skipped only
     * when its sign status is in the subclass's exclusion list.
     */
    public boolean isExclude(DynamicObject contract) {
        long employeeId = contract.getLong(String.format(Locale.ROOT, "%s_id", "employee"));
        long posTypeId = contract.getLong(String.format(Locale.ROOT, "%s_id", "postype"));
        String protocolType = contract.getString("protocoltype");
        if (ContractRepository.getInstance().existWaitEffect(employeeId, posTypeId, protocolType)) {
            return true;
        }
        if (ContractRepository.getInstance().existMoreNew(contract)) {
            return true;
        }
        String signStatus = contract.getString("signstatus");
        return excludeSignStatus().contains(signStatus);
    }

    public abstract List<String> excludeSignStatus();

    /**
     * By default every warning of this type is removed, so a run fully replaces the previous set;
     * subclasses may add conditions to narrow the delete.
     */
    public QFilter[] getDelFilters(){
        return new QFilter[]{new QFilter("warntype", "=",getPreWarnType().getCombKey())};
    }

    public PreWarnTypeEnum getPreWarnType() {
        return preWarnType;
    }

    public PreWarnBaseService(PreWarnTypeEnum preWarnType) {
        this.preWarnType = preWarnType;
    }

    public void insert(){
        logger.info("PreWarnBaseService insert preWarnType: {}",getPreWarnType());

        DynamicObject[] preWarns = this.getPreWarns();
        HRBaseServiceHelper preWarnHelper = new HRBaseServiceHelper("hlcm_prewarn");
        // With no candidates the old warnings of this type are still cleared, so stale warnings do
        // not survive a run that finds nothing.
        if (preWarns.length==0){
            preWarnHelper.deleteByFilter(getDelFilters());
            return;
        }
        DynamicObject[] onJobPreWarns = excludeQuits(preWarns);
        List<DynamicObject> result = new ArrayList<>(onJobPreWarns.length);
        List<String> onJobContractNumberList = new ArrayList<>();
        for (DynamicObject preWarn : onJobPreWarns) {
            if (isExclude(preWarn)) {
                continue;
            }
            long employeeId = preWarn.getLong("employee_id");
            // A zero employee id means no employee is linked; such rows are skipped rather than
            // saved as warnings without an employee.
            if (employeeId==0) {
                continue;
            }
            onJobContractNumberList.add(preWarn.getString("number"));
            DynamicObject preWarnDy = preWarnHelper.generateEmptyDynamicObject();
            preWarnDy.set("contract", preWarn.getPkValue());
            preWarnDy.set("warntype", getPreWarnType().getCombKey());
            preWarnDy.set("empnumber", preWarn.getString("empnumber"));
            preWarnDy.set("personname", preWarn.getString("name"));
            // A null or empty protocol type is stored as "1".
            String protocolType = Optional.ofNullable(preWarn.getString("protocoltype")).
                    filter(HRStringUtils::isNotEmpty)
                    .orElse("1");
            preWarnDy.set("protocoltype", protocolType);
            preWarnDy.set("employee",employeeId);
            preWarnDy.set("ermanorg", preWarn.get("ermanorg"));
            preWarnDy.set("adminororg",preWarn.get("adminororg"));
            preWarnDy.set("ermanperorg", preWarn.get("ermanperorg"));
            // The start status is computed per contract and per warning type by
            // SyncStartStatusService.
            preWarnDy.set("startstatus", SyncStartStatusService.getInstance().calPreWarnStartStatus(preWarn,getPreWarnType()));
            Date now = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            preWarnDy.set("creator", currUserId);
            preWarnDy.set("modifier", currUserId);
            preWarnDy.set("createtime", now);
            preWarnDy.set("modifytime", now);
            preWarnDy.set("employee",preWarn.getLong("employee.id"));
            result.add(preWarnDy);
        }
        logger.info("PreWarnBaseService insert onJobContractNumberList: {}",onJobContractNumberList);
        // Everything may have been filtered out; the delete still runs so that warnings of this
        // type do not linger.
        if (result.isEmpty()) {
            preWarnHelper.deleteByFilter(getDelFilters());
            return;
        }
        // The delete and the save share one transaction, so a failed save rolls back the delete
        // and leaves the previous warnings in place.
        TXHandle tx = TX.required();
        try {
            preWarnHelper.deleteByFilter(getDelFilters());
            OperateOption option = OperateOption.create();
            // These option variables are passed to the save operation so it runs without the usual
            // right and data-permission checks for the current user.
            option.setVariableValue("ishasright", Boolean.TRUE.toString());
            option.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperationResult operationResult = operationService.localInvokeOperation(
                    "save",
                    result.toArray(new DynamicObject[0]),
                    option
            );
            // A save that reports failure is turned into an exception so the catch block marks the
            // transaction for rollback.
            if (! operationResult.isSuccess()){
                String message = operationResult.getMessage();
                throw new KDBizException(message);
            }
        }catch (Exception e){
            tx.markRollback();
            throw e;
        }finally {
            tx.close();
        }
    }

    // keeps only the pre-warnings whose employee is still hired
    private DynamicObject[] excludeQuits(DynamicObject[] preWarns) {
        List<Long> employeeIds = Stream.of(preWarns).map(preWarn -> preWarn.getLong("employee.id")).collect(Collectors.toList());
        List<Long> emps = EmployeeRepository.isHiredEmps(employeeIds);
        // If the hired-employee lookup returns nothing, no candidate survives and insert only
        // clears old warnings.
        if (CollectionUtils.isEmpty(emps)){
            return new DynamicObject[0];
        }
        return Stream.of(preWarns).filter(preWarn -> emps.contains(preWarn.getLong("employee.id"))).toArray(DynamicObject[]::new);
    }

}
