/*
 * Runs as a scheduled job that sends contract pre-warnings and then archives hired persons whose
 * contracts now exist. The SOON_MONTH parameter is read as a month count and passed only to the
 * second of three pre-warning services. These services run inside one transaction, which is rolled
 * back and rethrown on any failure. The archiving pass runs only after that transaction closes
 * without error, so a failed warning run never archives anyone.
 */
package kd.hr.hlcm.business.application.task.workbench;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.helper.ContractFileHelper;
import kd.hr.hlcm.business.domian.prewarn.PreWarnTaskExecutor;
import kd.hr.hlcm.business.domian.prewarn.impl.PreWarn1Service;
import kd.hr.hlcm.business.domian.prewarn.impl.PreWarn2Service;
import kd.hr.hlcm.business.domian.prewarn.impl.PreWarn3Service;
import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;
import kd.hr.hlcm.business.utils.HLCMCommonBusUtils;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.StartStatusEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 合同提前预警
 */
public class ContractWarningTask extends AbstractTask {

    /**
     * 日志实例
     */
    private static final Log logger = LogFactory.getLog(ContractWarningTask.class);

    /**
     * 参数key
     */
    private static final String SOON_MONTH = "SOON_MONTH";
    /**
     * 默认任务的预警月份
     */
    private static final int DEFAULT_MONTH = 3;

    /**
     * 重载执行
     *
     * @param requestContext 请求上下文
     * @param map            任务计划中分配的任务参数名：参数值
     * @throws KDException 任务执行中的相关异常信息
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        // The transaction handle must be closed on every path, which the finally block below
        // guarantees.
        TXHandle txHandle = TX.required();
        // 获取参数，若参数中的字符串不存在或不为数字则使用默认值
        String monthsStr = (String) map.get(SOON_MONTH);
        logger.info("param {}|{}", SOON_MONTH, monthsStr);
        // Any missing, empty or non-digit value falls back to 3: "6" gives 6, while "-2", "2.5",
        // "" or null all give 3.
        int months = HRStringUtils.isNotEmpty(monthsStr)
                && StringUtils.isNumeric(monthsStr)
                ? Integer.parseInt(monthsStr)
                : DEFAULT_MONTH;
        try {
            // 合同提前预警拉起任务
            new PreWarnTaskExecutor()
                    .addTask(new PreWarn1Service())
                    .addTask(new PreWarn2Service()
                            .setMonth(months))
                    .addTask(new PreWarn3Service())
                    .executeTask();
        } catch (Exception exp) {
            logger.error(exp);
            // Marking rollback before rethrowing discards the warning work and skips the archiving
            // step, since the exception leaves execute early.
            txHandle.markRollback();
            throw exp;
        } finally {
            txHandle.close();
        }
        //初始化人员异动归档状态
        initFileUpdateHirePersonStatus();
    }

    /**
     * 初始化人员异动归档状态
     */
    public void initFileUpdateHirePersonStatus() {
        // Only hired persons that have an assignment with a non-zero employment stage and a
        // matching contract get the archive status; the rest are skipped with no change.
        logger.info("ContractWarningTask.initFileUpdateHirePersonStatus start");
        ArrayList<Long> assignmentIdLogList = new ArrayList<>();
        ArrayList<Long> hiredPersonIdLogList = new ArrayList<>();
        ArrayList<Long> empStageIdLogList = new ArrayList<>();
        // 获取所有未归档的受雇人
        DynamicObject[] allNoArchiveHiredPersonList = ContractFileHelper.loadAllNoArchiveHiredPersonList();
        // Returning here avoids building the assignment map and writing an empty update.
        if (allNoArchiveHiredPersonList == null || allNoArchiveHiredPersonList.length == 0) {
            return;
        }
        //异动信息进行校验
        List<Long> assignmentIdList = Arrays.stream(allNoArchiveHiredPersonList).map(hiredPerson -> hiredPerson.getLong("assignment_id")).collect(Collectors.toList());
        // The map is keyed by assignment id, so a person whose assignment was not found gets null
        // in the loop and is skipped there.
        Map<Long, DynamicObject> idAssignmentMap = HLCMCommonBusUtils.buildIdAssignmentMap(assignmentIdList);
        // 待更新的对象
        ArrayList<DynamicObject> hiredPersonList = new ArrayList<>();
        // 劳动合同对应的劳动关系类别
        Set<Long> conLaborTypes = IDevConfigService.getInstance().parseConLaborTypes();
        // 用工合同对应的劳动关系类别
        Set<Long> ygLaborTypes = IDevConfigService.getInstance().parseYgLaborTypes();
        for (DynamicObject hiredPerson : allNoArchiveHiredPersonList) {
            DynamicObject assignment = idAssignmentMap.get(hiredPerson.getLong("assignment_id"));
            if (assignment == null || assignment.getLong("id") == 0) {
                logger.error("ContractWarningTask.initFileUpdateHirePersonStatus assignment is null, hirePersonId:{}", hiredPerson.getLong("id"));
                continue;
            }
            Long empStageId = assignment.getLong("empstage_id");
            // A zero stage id means no employment stage, and contracts are looked up per stage, so
            // nothing can match.
            if (empStageId == 0) {
                continue;
            }

            // Archiving needs a configured relation class and a contract of the matching category.
            // Class in the labor-contract set plus a CON contract matches, and so does class in
            // the employment set plus an EMP contract. The && short-circuits, so the contract
            // query runs only when the class is in the set.
            boolean conTypeHiredPersonBoolean = conLaborTypes.contains(hiredPerson.getLong("laborreltype.laborreltypecls.id"))
                    &&
                    ContractFileHelper.existContractInfo(empStageId, Collections.singletonList(ContractTypeCatEnum.CON.getPkId()));
            boolean ygLaborTypesBoolean = ygLaborTypes.contains(hiredPerson.getLong("laborreltype.laborreltypecls.id"))
                    &&
                    ContractFileHelper.existContractInfo(empStageId, Collections.singletonList(ContractTypeCatEnum.EMP.getPkId()));
            if (conTypeHiredPersonBoolean || ygLaborTypesBoolean) {
                // The status is changed only in memory here; all changed persons are saved
                // together in one batch at the end.
                hiredPerson.set("startstatus", StartStatusEnum.ARCHIVE.getCombKey());
                hiredPersonList.add(hiredPerson);
                assignmentIdLogList.add(assignment.getLong("id"));
                empStageIdLogList.add(empStageId);
                hiredPersonIdLogList.add(hiredPerson.getLong("id"));
            }
        }
        logger.info("ContractWarningTask.initFileUpdateHirePersonStatus hiredPersonList.size:{}, hiredPersonIdLogList:{}, assignmentIdLogList:{}, empStageIdLogList:{}", hiredPersonList.size(), hiredPersonIdLogList, assignmentIdLogList, empStageIdLogList);
        // Only persons that met a condition are in this array; the three id lists exist only for
        // the log line above.
        ContractFileHelper.updateHiredPersonArray(hiredPersonList.toArray(new DynamicObject[0]));

    }


}
