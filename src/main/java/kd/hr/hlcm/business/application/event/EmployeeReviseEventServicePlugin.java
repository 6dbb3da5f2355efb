/*
 * Resyncs person data after employee records are revised. From the event's business keys it loads
 * valid change records of event 1120 whose bill source is an assignment, an employee position-org
 * relation or an employee-entity relation. It then dispatches each record by its bill source
 * number. Each handler scans the record's entry rows for its own entity, skipping chgmode "2", and
 * collects the changed data ids. It then asks ISyncPersonInfoService to resync, except that
 * position-org relations go through HLCMEventService. Records run one after another, so an
 * exception stops the remaining ones and reaches the framework.
 */
package kd.hr.hlcm.business.application.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.sync.ISyncPersonInfoService;

/**
 * 异动档案修改后触发，同步人员信息
 */
public class EmployeeReviseEventServicePlugin implements IEventServicePlugin {
    private static final Log LOG = LogFactory.getLog(EmployeeReviseEventServicePlugin.class);

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        try {
            kdBizEvent.getSource();
            EntityEvent entityEvent = (EntityEvent) kdBizEvent;

            if (entityEvent.getBusinesskeys().size() == 0) {
                LOG.warn("EmployeeReviseEventServicePlugin businesskeys is empty, nothing to process.");
                return null;
            }

            // A non-numeric business key makes Long.valueOf throw NumberFormatException, which the
            // catch logs and rethrows.
            List<Long> longList = entityEvent.getBusinesskeys().stream()
                    .map(Long::valueOf)
                    .collect(Collectors.toList());
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hpfs_chgrecord");
            QFilter idFilter = new QFilter("id", "in", longList);
            QFilter chgeventFilter = new QFilter("chgcategory.chgevent", "=", 1120L); // 对应变更事件
            QFilter billsourceFilter = new QFilter("billsource", "in",
                    Arrays.asList("hrpi_empentrel", "hrpi_assignment", "hrpi_empposorgrel"));
            QFilter datastatusQFilter = new QFilter("datastatus", "=", "1");
            // Full objects are loaded rather than selected fields because the handlers read
            // billsource.number and the entryentity rows of each record.
            DynamicObject[] records = helper.loadDynamicObjectArray(
                    new QFilter[]{idFilter, chgeventFilter, billsourceFilter, datastatusQFilter});
            if (HRArrayUtils.isEmpty(records)) {
                LOG.warn("EmployeeReviseEventServicePlugin records is empty, nothing to process.");
                return null;
            }
            this.revisePersonInfos(records); // 更新信息

            return null;
        } catch (Exception e) {
            LOG.error("EmployeeReviseEventServicePlugin Error processing KDBizEvent: {}", e.getMessage(), e);
            throw e;
        }
    }

    // 人事调整单处理入口，多条数据处理
    private void revisePersonInfos(DynamicObject[] chgRecordDys) {
        // Runs in array order; an exception from one record aborts the rest of the batch.
        Arrays.stream(chgRecordDys).forEach(this::revisePersonInfo);
    }

    // 更新同步数据入口，单条数据处理
    private void revisePersonInfo(DynamicObject chgDY) {
        // Dispatch is by exact string match on the bill source number; any number other than the
        // three handled ones is only logged.
        String formId = chgDY.getString("billsource.number");
        if (formId.equals("hrpi_assignment")) {// 任职经历
            this.handleAssignment(chgDY);
        } else if (formId.equals("hrpi_empposorgrel")) {// 员工任职经历
            this.handleEmpPosOrgRel(chgDY);
        } else if (formId.equals("hrpi_empentrel")) {// 人员关系
            this.handleEmpEntRel(chgDY);
        } else {
            LOG.warn("formId is not support, formId|{}", formId);
        }
    }

    /**
     * 处理员工任职经历变动
     * @param chgDY 入参
     */
    private void handleEmpPosOrgRel(DynamicObject chgDY) {
        // Position-org relation changes need per-row deduplication before syncing, which
        // HLCMEventService.syncPersonInfo performs.
        HLCMEventService.getInstance().syncPersonInfo(chgDY);
    }

    /**
     * Collects the data ids of changed assignment rows, re-reads those assignments and drives
     * syncPersonInfoByFilter with a filter on the returned assignment ids.
     */
    private void handleAssignment(DynamicObject chgDY) {
        DynamicObjectCollection entry = chgDY.getDynamicObjectCollection("entryentity");
        List<Long> chgAssignmentIds = new ArrayList<>(10); // 任职记录的更新可能是批量更新

        entry.forEach(chgRecordEntry -> {
            if (HRStringUtils.equals("hrpi_assignment", chgRecordEntry.getString("chgentity.number"))) {
                if (HRStringUtils.equals("2", chgRecordEntry.getString("chgmode"))) {
                    LOG.warn("chgmode is not support, chgmode|{}", chgRecordEntry.getString("chgmode"));
                } else {
                    // Every matching row with a chgmode other than "2" contributes its dataid,
                    // e.g. rows with dataid 101 and 102 give [101, 102] while a chgmode "2" row
                    // adds nothing.
                    chgAssignmentIds.add(chgRecordEntry.getLong("dataid"));
                }
            }
        });

        // Returning here avoids querying and syncing with an empty id list when every row was
        // skipped or belonged to another entity.
        if (CollectionUtils.isEmpty(chgAssignmentIds)) {
            return;
        }

        DynamicObject[] chgEmpentrelDys = CommonRepository.queryByIds("hrpi_assignment", "", chgAssignmentIds);
        // Only ids the repository actually returns survive, and the Set removes repeats before the
        // filter is built.
        Set<Long> assignmentIds = Arrays.stream(chgEmpentrelDys)
                .map(chgEmpentrelDy -> {
                    return chgEmpentrelDy.getLong("id");
                }).collect(Collectors.toSet());

        QFilter filter = new QFilter("assignment", "in", assignmentIds);
        ISyncPersonInfoService.getInstance().syncPersonInfoByFilter(filter); // 新建同步
    }

    /**
     * Uses the same row scan as handleAssignment, but maps the changed relations to their
     * employees and calls syncHiredperson with an employee filter.
     */
    private void handleEmpEntRel(DynamicObject chgDY) {
        DynamicObjectCollection entry = chgDY.getDynamicObjectCollection("entryentity");
        List<Long> chgEmpentrelIds = new ArrayList<>(10); // 人员关系的更新可能是批量更新

        entry.forEach(chgRecordEntry -> {
            if (HRStringUtils.equals("hrpi_empentrel", chgRecordEntry.getString("chgentity.number"))) {
                if (HRStringUtils.equals("2", chgRecordEntry.getString("chgmode"))) {
                    LOG.warn("chgmode is not support, chgmode|{}", chgRecordEntry.getString("chgmode"));
                } else {
                    chgEmpentrelIds.add(chgRecordEntry.getLong("dataid"));
                }
            }
        });

        if (CollectionUtils.isEmpty(chgEmpentrelIds)) {
            return;
        }
        DynamicObject[] chgEmpentrelDys = CommonRepository.queryByIds("hrpi_empentrel", "", chgEmpentrelIds);
        // Several relations of one employee collapse into one id, e.g. two changed relations of
        // employee 7 give {7}, so that employee is synced once for this change record.
        Set<Long> employeeIds = Arrays.stream(chgEmpentrelDys)
                .map(chgEmpentrelDy -> {
                    return chgEmpentrelDy.getLong("employee.id");
                }).collect(Collectors.toSet());

        QFilter filter = new QFilter("employee", "in", employeeIds);
        ISyncPersonInfoService.getInstance().syncHiredperson(filter); // 新建同步
    }

}
