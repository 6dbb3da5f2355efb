/*
 * Holds queries and writes for hlcm_contractapplybase contract application bills, run through one
 * shared helper on the single getInstance instance. The main flow is getEmployeeWhereInSigning. It
 * finds which employees already have bills, then separates out groups in turn by handlestatus with
 * the three getEmployee*ContractApplys queries. Each group is subtracted with filterPersonIds
 * before the next query runs. Other methods check for open or signed bills by employee and wrap
 * load, save and delete calls, falling back to full-object loads when no property list is given.
 */
package kd.hr.hlcm.business.domian.repository;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.hlcm.common.enums.BillStatusEnum;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

/**
 * @description 合同申请
 */
public class ContractApplyRepository {

    /**
     * This is an instance field, but the only instance is the static one below, so all calls share
     * this helper.
     */
    HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hlcm_contractapplybase");
    private static final ContractApplyRepository CONTRACT_APPLY_REPOSITORY = new ContractApplyRepository();

    private ContractApplyRepository() {
    }

    public static ContractApplyRepository getInstance() {
        return CONTRACT_APPLY_REPOSITORY;
    }

    /**
     * 
     * @Description 获取待签、在签人员
     *             按未发起、待提交、审批中、最新为终止、其余 分组返回
     * @param employeeIds 人员id
     * @return List<List>
     */
    public List<List>getEmployeeWhereInSigning(Object[] employeeIds) {
        List<Object> originalPersonIdList = Lists.newArrayList(employeeIds);
        List<List> result = new ArrayList<>();
        List<Object> notStartPersonIds;
        List<Object> toCommitContractApplyPersonIds;
        List<Object> inProcessPersonIds;
        List<Object> terminatePersonIds;
        List<Object> archivedPerosnIds;
        List<Object> existContractApplyPersonIds;
        List<Object> remainPersonIds;

        // 已存在合同申请单的人员
        QFilter personIdQFilter = new QFilter("employee.id", QCP.in, originalPersonIdList);
        // Only employee.id is read, one row per bill; transferDymsToEmployeeIdList keeps each
        // employee once.
        DynamicObject[] existContractApplys = SERVICE_HELPER.query("employee.id", new QFilter[]{personIdQFilter});
        existContractApplyPersonIds = transferDymsToEmployeeIdList(existContractApplys);
        // Employees from the input who have no bill at all form the first group.
        notStartPersonIds = filterPersonIds(originalPersonIdList, existContractApplyPersonIds);

        // 待提交(合同申请单)
        DynamicObject[] toCommitContractApplys = getEmployeeToCommitContractApplys(existContractApplyPersonIds);
        toCommitContractApplyPersonIds = transferDymsToEmployeeIdList(toCommitContractApplys);
        remainPersonIds = filterPersonIds(existContractApplyPersonIds, toCommitContractApplyPersonIds);

        // 审批中(合同申请单)
        DynamicObject[] inProcessContractApplys = getEmployeeInProcessContractApplys(remainPersonIds);
        inProcessPersonIds = transferDymsToEmployeeIdList(inProcessContractApplys);
        remainPersonIds = filterPersonIds(remainPersonIds, inProcessPersonIds);

        // 最新申请单为终止（合同申请单）
        DynamicObject[] terminateContractApplys = getEmployeeLatestTerminateContractApplys(remainPersonIds);
        terminatePersonIds = transferDymsToEmployeeIdList(terminateContractApplys);

        // 重签、归档
        archivedPerosnIds = filterPersonIds(remainPersonIds, terminatePersonIds);

        result.add(notStartPersonIds);
        result.add(toCommitContractApplyPersonIds);
        result.add(inProcessPersonIds);
        result.add(terminatePersonIds);
        result.add(archivedPerosnIds);
        return result;
    }

    /**
     * 待提交(合同申请单)
     * @param employeeIds
     * @return
     */
    public DynamicObject[] getEmployeeToCommitContractApplys(List employeeIds) {
        QFilter employeeIdQFilter = new QFilter("employee.id", QCP.in, employeeIds);
        QFilter toCommitQFilter = new QFilter("handlestatus", QCP.equals, HandleStatusEnum.TOSUBMIT.getCombKey());
        return SERVICE_HELPER.query("employee.id", new QFilter[]{employeeIdQFilter, toCommitQFilter});
    }

    /**
     * 审批中(合同申请单)
     * 
     * @param employeeIds
     * @return
     */
    public DynamicObject[] getEmployeeInProcessContractApplys(List employeeIds) {
        QFilter employeeIdQFilter = new QFilter("employee.id", QCP.in, employeeIds);
        QFilter inProcessQFilter = new QFilter("handlestatus", QCP.equals, HandleStatusEnum.PROCESSIN.getCombKey());
        return SERVICE_HELPER.query("employee.id", new QFilter[]{employeeIdQFilter, inProcessQFilter});
    }

    /**
     * 根据合同号码查询台账
     * @param contractNo
     * @return
     */
    public DynamicObject queryByContractNo(String contractNo) {
        // Passing null properties loads the full bill. The filter matches any bill that has an
        // entryentity row carrying this contract number.
        return CommonRepository.queryOne("hlcm_contractapplybase",null,
                new QFilter[] {new QFilter("entryentity.contractno","=",contractNo)});
    }


    /**
     * 最新申请单为终止（合同申请单）
     * @param employeeIds
     * @return
     */
    public DynamicObject[] getEmployeeLatestTerminateContractApplys(List employeeIds) {
        QFilter employeeIdQFilter = new QFilter("employee.id", QCP.in, employeeIds);
        String orderBy = "id desc";
        // Sorting by id descending makes the first row seen for each employee the one with the
        // largest id.
        DynamicObject[] originArray = SERVICE_HELPER.query("employee.id,handlestatus", new QFilter[]{employeeIdQFilter},orderBy);
        List<DynamicObject> result = new ArrayList<>();
        Set employeeIdSet = new HashSet<>();
        // 每个人员只保留id最大的一条
        Arrays.stream(originArray).forEach(dynamicObject -> {
            // Set.add returns false for an employee already seen, which drops every later row with
            // a smaller id.
            if(employeeIdSet.add(dynamicObject.get("employee.id")) && HandleStatusEnum.PROCESSEND.getCombKey().equals(dynamicObject.getString("handlestatus"))){
                result.add(dynamicObject);
            }
        });
        return result.toArray(new DynamicObject[0]);
    }

    /**
     * 过滤人员ID
     * @param originPersonIds 原始人员id
     * @param beSubPersonIds 需要减去的人员id
     * @return
     */
    private List<Object> filterPersonIds(List<Object> originPersonIds, List<Object> beSubPersonIds) {
        // Keeps the order and any duplicates of originPersonIds, removing every element equal to
        // one in beSubPersonIds.
        return originPersonIds.stream().filter(obj -> !beSubPersonIds.contains(obj)).collect(Collectors.toList());
    }

    private List<Object> transferDymsToEmployeeIdList(DynamicObject[] toCommitContractApplys) {
        return Arrays.stream(toCommitContractApplys).map(dynamicObject -> dynamicObject.get("employee.id")).distinct().collect(Collectors.toList());
    }

    /**
     * 查询已存在的未废弃、未审批通过、未审批不通过的申请单对应的人员
     *
     * @param employeeIds 人员id集合
     * @return list
     */
    public List<Long> queryExistBill(List<Long> employeeIds) {
        // Only the CON and YG protocol types count. Bills in deprecated, passed or not-passed
        // status are excluded, so any other status qualifies.
        List<String> typeList = Arrays.asList(ProtocolTypeEnum.CON.getCombKey(),ProtocolTypeEnum.YG.getCombKey());
        List<String> statusList = Arrays.asList(BillStatusEnum.STATUS_DEPRECATED.getCode(),BillStatusEnum.STATUS_PASS.getCode(),BillStatusEnum.STATUS_NO_PASS.getCode());
        QFilter qFilter = new QFilter("employee.id",QCP.in,employeeIds);
        QFilter typeFilter = new QFilter("protocoltype",QCP.in,typeList);
        QFilter billFilter = new QFilter("billstatus",QCP.not_in,statusList);
        DynamicObject[] dynamicObjects = SERVICE_HELPER.query("employee",new QFilter[]{qFilter,typeFilter,billFilter});
        // distinct collapses several matching bills of one employee into a single id; no matches
        // give an empty list.
        return Arrays.stream(dynamicObjects).map(dy -> dy.getLong("employee.id")).distinct().collect(Collectors.toList());
    }

    /**
     * 是否存在已签订的合同
     * @param employeeId
     * @return
     */
    public boolean existSignedBill(Long employeeId){
        QFilter employeeIdFilter = new QFilter("employee.id",QCP.equals,employeeId);
        // All four filters must hold: not deprecated, handlestatus neither 3 nor 4, and
        // protocoltype 1 or 2.
        QFilter billStatusFilter = new QFilter("billstatus",QCP.not_equals,BillStatusEnum.STATUS_DEPRECATED.getCode());
        QFilter handleStatusFilter = new QFilter("handlestatus",QCP.not_in,new String[]{HandleStatusEnum.PROCESSEND.getCombKey(), HandleStatusEnum.ARCHIVE.getCombKey()});
        QFilter protocolTypeFilter = new QFilter("protocoltype",QCP.in,new String[]{"1", "2"});
        return SERVICE_HELPER.isExists(new QFilter[]{employeeIdFilter,billStatusFilter,handleStatusFilter,protocolTypeFilter});
    }

    public DynamicObject loadOne(QFilter[] qFilter, String properties){
        // Empty properties loads the whole object; otherwise only the listed properties are
        // loaded.
        if (HRStringUtils.isEmpty(properties)) {
            return SERVICE_HELPER.loadDynamicObject(qFilter);
        }else {
            return SERVICE_HELPER.loadOne(properties, qFilter);
        }
    }

    public void delete(Object pkId){
        SERVICE_HELPER.deleteOne(pkId);
    }

    public int delete(QFilter[] qFilter){
        return SERVICE_HELPER.deleteByFilter(qFilter);
    }

    public void save(DynamicObject[] dys){
        SERVICE_HELPER.save(dys);
    }

    public DynamicObject[] load(QFilter[] qFilter, String properties) {
        if (HRStringUtils.isEmpty(properties)) {
            return SERVICE_HELPER.loadDynamicObjectArray(qFilter);
        }
        return SERVICE_HELPER.load(properties, qFilter);
    }
}
