/*
 * Loads reference data for validating batches: the primary assignment records behind the operated
 * bills, and the current-version contracts of a list of employees, each keyed for lookup by id.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hpfs.business.infrastructure.client.hrpi.AssignmentRepository;

/**
 * 校验相关工具类
 */
public class ValidatorUtils {
    /**
     * Each bill's assignment.id is collected, duplicates included, and the primary records are
     * fetched in one call. The map is keyed by assignment_id and keeps the first record when two
     * share an id. A bill whose assignment has no primary record gets no entry.
     */
    public static Map<Long, DynamicObject> getAssignmentIdAndAssignmentMap(ExtendedDataEntity[] dataEntities) {
        // 获取操作的单据
        List<DynamicObject> dynamicObjectList = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());
        // 获取单据的任职Id
        List<Long> assignmentIdList = dynamicObjectList.stream().map(dy -> dy.getLong("assignment.id"))
                .collect(Collectors.toList());
        // 使用任职id拿到主任职经历数据
        DynamicObject[] assignmentDyArr = AssignmentRepository.getInstance().getPrimaryEmpposorgrel(assignmentIdList);
        // 得到任职id为key，任职经历的dy为val的集合
        return Arrays.stream(assignmentDyArr)
                .collect(Collectors.toMap(dy -> dy.getLong("assignment_id"),
                        dy -> dy, (k1, k2) -> k1));
    }

    /**
     * Queries hlcm_contractsource for rows of the given employees whose iscurrentversion is "1",
     * then groups them by employee.id. An employee with no such row has no key, and one with
     * several rows gets a list of all of them.
     */
    public static Map<Long, List<DynamicObject>> getEmpIdAndContractObjectListMap(List<Long> employeeIdList) {
        // 查询员工当前版本的合同信息
        QFilter employeeFilter = new QFilter("employee", "in", employeeIdList);
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
        List<DynamicObject> contractObjects = Arrays.asList(contractHelper.queryOriginalArray(
                "id,protocoltype,contractstatus,iscurrentversion,postype,signstatus,startdate,planenddate,enddate,lastplanenddate,number," +
                        "businesstype,empnumber,employee.id", new QFilter[]{employeeFilter, versionFilter}));
        return contractObjects.stream().collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
    }
}
