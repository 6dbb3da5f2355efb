/*
 * Marks each employee's latest labour contract by setting islatest, and pushes changed flags into
 * the history model. For a batch of new contract records, newDy first makes sure each has an id.
 * It then loads the employees' stored current-version contracts, merges them with the new ones per
 * employee, and flags only the record that maxContractId picks. saveLatestContractDysVersion
 * recomputes the flag over stored contracts alone and sends only records whose flag changed, as
 * copies, to ContractHisHelper. FS protocols and discard-signed contracts are left out of the
 * stored query, and newDy always sets them to false.
 */
package kd.hr.hlcm.business.domian.service.hismodel.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 标识员工最新合同，FS类协议及作废签署的合同除外
 */
public class LatestContractHelper {
    private static final Log LOG = LogFactory.getLog( LatestContractHelper.class );

    /**
     * Static-only helper: the constructor throws, so no instance can be made.
     */
    private LatestContractHelper() {
        throw new IllegalStateException();
    }

    public static void newDy(List<DynamicObject> contractDys) {
        //合同dys
        Set<Long> employeeIds = contractDys.stream().
                peek(contractDy -> {
                    // The peek runs because collect is terminal, so every record gets an id before
                    // ranking. Without this, the id equality test in the loop below could not
                    // single out a new record. The caller's objects are changed in place.
                    if(contractDy.getLong("id") == 0){
                        contractDy.set("id", ORM.create().genLongId(contractDy.getDataEntityType()));
                    }
                }).
                map(e -> e.getLong("employee.id")).collect(Collectors.toSet());
        //员工在库合同-不含FS类协议及作废签署的合同
        DynamicObject[] dbDys = getDbContractDys(employeeIds);

        // Each employee's batch records are ranked together, so two new contracts for one employee
        // compete with each other as well as with stored ones.
        Map<Long, List<DynamicObject>> groupNewContractDy = contractDys.stream()
                .collect(Collectors.groupingBy(e -> e.getLong("employee.id")));
        Map<Long, List<DynamicObject>> groupDbContractDy = Stream.of(dbDys)
                .collect(Collectors.groupingBy(e -> e.getLong("employee.id")));

        groupNewContractDy.forEach((employeeId,newContractDys)->{
            List<DynamicObject> mergeDyList = newContractDys.stream()
                    .filter(d -> !HRStringUtils.equals(d.getString("protocoltype"),ProtocolTypeEnum.FS.getCombKey()) &&
                            !HRStringUtils.equals(d.getString("signstatus"),ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey()))
                    .collect(Collectors.toCollection(ArrayList::new));
            // An employee with no stored contract is ranked on the new records alone.
            List<DynamicObject> dbContractDys = groupDbContractDy.getOrDefault(employeeId,new ArrayList<>());
            mergeDyList.addAll(dbContractDys);
            // Example: stored id 5 starts on D2 and new id 9 starts on an earlier D1, so 5 is
            // returned and the new record gets false. If both start on D2, the higher id 9 wins
            // and the new record gets true.
            long maxContractId = maxContractId(mergeDyList);
            newContractDys.forEach(newContractDy->{
                //FS类协议、作废签署的合同 直接不标识
                boolean equals = HRStringUtils.equals(newContractDy.getString("protocoltype"),ProtocolTypeEnum.FS.getCombKey()) ||
                        HRStringUtils.equals(newContractDy.getString("signstatus"),ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey());
                // FS and discard-signed records are left out of the merge list, so they are never
                // chosen as the maximum and are simply set to false here.
                if (equals){
                    newContractDy.set("islatest",false);
                }else{
                    // Only the new records are written here; stored contracts keep their flag
                    // until saveLatestContractDysVersion runs.
                    newContractDy.set("islatest",Objects.equals(newContractDy.getLong("id"),maxContractId));
                }
            });
        });
    }

    /**
     * 查找最新标识需要变更的合同
     */
    private static List<DynamicObject> getLatestContractDys(Set<Long> employeeIds) {
        // Holds copies of stored contracts whose islatest must flip, either true to false or false
        // to true.
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(employeeIds.size());

        DynamicObject[] dbContractDys = getDbContractDys(employeeIds);

        Map<Long, List<DynamicObject>> groupDbContractDy = Stream.of(dbContractDys)
                .collect(Collectors.groupingBy(e -> e.getLong("employee.id")));

        groupDbContractDy.forEach((employeeId,contractDys)->{
            // Only stored records are ranked here, so the newest stored contract per employee is
            // the one meant to be true.
            long maxContractId = maxContractId(contractDys);
            contractDys.forEach(o->{
                boolean isLatest = Objects.equals(o.getLong("id"),maxContractId);
                // Records whose flag is already right add nothing, so a repeat call with no data
                // change returns an empty list.
                if(o.getBoolean("islatest") != isLatest){
                    //根据协议类型获取实体编码，然后复制到新动态中。
                    String entityNumber = ProtocolTypeEnum.getNumberByKey(o.getString("protocoltype"));
                    // A protocol type with no entity number aborts the whole call, so none of the
                    // collected copies is returned.
                    if(StringUtils.isBlank(entityNumber)){
                        LOG.error("getLatestContractDys entityNumber is null. number:{}",o.getString("contractnumber"));
                        throw new KDBizException(ResManager.loadKDString("数据错误，请联系管理员。","LatestContractHelper_0",
                                "hr-hlcm-business", new Object[0]));
                    }
                    // The copy is built on the protocol type's own entity, not on
                    // hlcm_contractsource, so the history model receives the entity that type maps
                    // to.
                    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
                    DynamicObject copyDy = serviceHelper.generateEmptyDynamicObject();
                    HRDynamicObjectUtils.copy(o, copyDy);
                    copyDy.set("islatest",isLatest);
                    // The copies go to the history model with iscurrentversion set to the string
                    // "0" and the recomputed flag.
                    copyDy.set("iscurrentversion","0");
                    result.add(copyDy);
                }
            });
        });
        return result;
    }

    /**
     * 最新合同数据 同步历史模型
     * @param employeeIds 员工ids
     */
    public static void saveLatestContractDysVersion(Set<Long> employeeIds){
        List<DynamicObject> latestContractDys = getLatestContractDys(employeeIds);
        // No changed flag means the history model is not called at all.
        if (latestContractDys.isEmpty()) {
            return;
        }
        HrApiResponse<HisCreateVersionReturnData> response = ContractHisHelper
                .getInstance().callHisModel(latestContractDys.toArray(new DynamicObject[0]));
        // Any code other than "200" throws with the response's error message, so the caller's
        // operation fails instead of carrying stale flags.
        if (!"200".equals(response.getCode())) {
            throw new KDBizException(response.getErrorMessage());
        }
    }

    /**
     * 员工在库合同
     * @param employeeIds 员工ids
     * @return 在库合同
     */
    private static DynamicObject[] getDbContractDys(Set<Long> employeeIds){
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter protocolTypeFilter = new QFilter("protocoltype","!=",ProtocolTypeEnum.FS.getCombKey());
        QFilter signStatusFilter = new QFilter("signstatus","!=", ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey());
        // All five filters must hold together: current version, postype 1010, not FS, not
        // discard-signed, and an employee in the given set.
        QFilter employeeFilter = new QFilter("employee","in",employeeIds);
        QFilter posFilter = new QFilter("postype", "=", 1010L);
        return HLCMCommonRepository.queryDynamicObjects("hlcm_contractsource",
                null, versionFilter, posFilter,protocolTypeFilter,employeeFilter,signStatusFilter);
    }

    private static long maxContractId(List<DynamicObject> mergeDyList){
        // Ranking is by startdate first; the id is only a tie-breaker between contracts starting
        // on the same date.
        Comparator<DynamicObject> comparingStartDate = Comparator.comparing(d -> d.getDate("startdate"));
        Comparator<DynamicObject> comparing = comparingStartDate.thenComparingLong(d -> d.getLong("id"));
        // An empty list yields 0, which matches no record's id, so nothing is flagged.
        return mergeDyList.stream().max(comparing)
                .map(o->o.getLong("id")).orElse(0L);
    }
}
