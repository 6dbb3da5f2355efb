/*
 * Static lookup helpers that build filters and run queries through CommonRepository. They check
 * and read contract source records by number, and load employee and assignment rows for batches of
 * keys. The batch methods return maps grouped by the query key: a key with no matching row is
 * absent, and a key matching several rows maps to a list of all of them.
 */
package kd.hr.hlcm.business.domian.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

public class ContractFileUtils {
    private static final String PAGE_EMPPOSORGREL = "hrpi_empposorgrel";
    private static final String HRPI_EMPLOYEE = "hrpi_employee";
    private static final String HRPI_ASSIGNMENT = "hrpi_assignment";
    private static final String HRPI_EMPENTREL = "hrpi_empentrel";

    //按编号判断合同是否存在
    public static boolean isExistContractByNumber(String number) {
        QFilter filter = new QFilter("number", "=", number);

        return CommonRepository.isExists("hlcm_contractsource", new QFilter[]{filter});
    }

    /**
     * Reads only the employee reference and employee number of the contract source with this
     * number, through queryOne.
     */
    public static DynamicObject  getEmpByContractNumber(String oldContractNumber) {
        QFilter filter = new QFilter("number", "=", oldContractNumber);
        return CommonRepository.queryOne("hlcm_contractsource", "employee,empnumber", new QFilter[]{filter});
    }

    public static Map<String, List<DynamicObject>> getEmployeeMap(Set<String> empNumbers) {
        // All five filters are passed together, so only rows that are primary, have data status 1,
        // are the current version and are not deleted come back.
        QFilter empQfilter = new QFilter("empnumber","in",empNumbers);
        //查员工信息
        QFilter primaryQfilter = new QFilter("isprimary", "=","1");
        QFilter primaryAssignmnetQfilter = new QFilter("datastatus", "=","1");
        QFilter currentQfilter = new QFilter("iscurrentversion","=","1");
        QFilter isDeleteQfilter = new QFilter("isdeleted","=","0");
        DynamicObject[] dys = CommonRepository.query(HRPI_EMPLOYEE, "id,assignment,empnumber", new QFilter[]{empQfilter,primaryQfilter,primaryAssignmnetQfilter,currentQfilter,isDeleteQfilter});
        // Grouping by employee number keeps every row when a number matches more than one record.
        return Arrays.stream(dys).collect(Collectors.groupingBy(dy -> dy.getString("empnumber")));

    }

    public static Map<Long, List<DynamicObject>> getAssignmentMapByIdSet(Set<Long> idSet) {
        //查任职信息
        QFilter filter = new QFilter("id", "in", idSet);
        // Unlike getOtherAssignmentMapByIdSet, this also requires assignment status 1 and enable
        // 1.
        QFilter statusFilter = new QFilter("assignmentstatus", "=", "1");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        DynamicObject[] dys = CommonRepository.query(HRPI_ASSIGNMENT, "id", new QFilter[]{filter, statusFilter, enableFilter});
        return Arrays.stream(dys).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
    }

    public static Map<Long, List<DynamicObject>> getOtherAssignmentMapByIdSet(Set<Long> idSet) {
        //查未删除的任职信息
        QFilter filter = new QFilter("id", "in", idSet);
        // Only the deleted flag is checked, so assignments with any status or enable value are
        // included.
        QFilter deleteFilter = new QFilter("isdeleted", "=", "0");
        DynamicObject[] dys = CommonRepository.query(HRPI_ASSIGNMENT, "id", new QFilter[]{filter, deleteFilter});
        return Arrays.stream(dys).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
    }

}
