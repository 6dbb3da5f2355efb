/*
 * Upgrades FS-type contract apply bills so that each bill's header contract terms and number are
 * copied down to its entries. execute first disables its own job, then loads every bill whose
 * protocoltype is FS. It skips bills that have no number, have no entries or are already upgraded,
 * and rewrites the entries of the rest in memory. It then copies the first entry's template back
 * to the header and saves all loaded bills in one update call.
 */
package kd.hr.hlcm.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.utils.ContractSignUtils;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

/**
 * @Description FS业务单据数据升级
 */
public class FSBillDataUpgradeTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(FSBillDataUpgradeTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDBizException {
        // 先停用定时任务
        disableTask();

        HRBaseServiceHelper billHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
        DynamicObject[] fsBillDys = billHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("protocoltype", "=", ProtocolTypeEnum.FS.getCombKey())
        });
        if(fsBillDys == null) {
            return;
        }

        for(DynamicObject fsBillDy : fsBillDys) {
            // 台账上的合同编号
            String billContractNumber = fsBillDy.getString("contractnumber");
            if(HRStringUtils.isEmpty(billContractNumber)) {
                LOG.error("FSBillDataUpgradeTask.execute billContractNumber is Empty {}", fsBillDy.getLong("id"));
                continue;
            }

            DynamicObjectCollection entryEntity = fsBillDy.getDynamicObjectCollection("entryentity");
            if(entryEntity == null || entryEntity.size() <= 0) {
                continue;
            }

            // A bill counts as upgraded once any entry carries the header contract number; the
            // first-entry step below writes exactly that number, so a rerun skips bills it already
            // handled.
            long sameNumberNum = entryEntity.stream().filter(entry -> HRStringUtils.equals(billContractNumber, entry.getString("entrycontractnumber"))).count();
            // 已有分录编号与单据编号一致，视为已升级
            if(sameNumberNum > 0) {
                continue;
            }

            // issignother is only ever set to true here, never cleared, and only when the bill has
            // more than one entry.
            if(entryEntity.size() > 1) {
                fsBillDy.set("issignother", true);
            }
            // 非归档状态的分录重新生成合同编号
            entryEntity.forEach(entry -> {
                entry.set("entrycontracttype", fsBillDy.get("contracttype"));
                entry.set("entryperiodtype", fsBillDy.get("periodtype"));
                entry.set("entrystartdate", fsBillDy.get("startdate"));
                entry.set("entryperiod", fsBillDy.get("period"));
                entry.set("entryperiodunit", fsBillDy.get("periodunit"));
                entry.set("entryenddate", fsBillDy.get("enddate"));

                // Only bills whose handle status is not archived get a fresh number, generated per
                // ermanorg from the hlcm_otheragreements numbering; an empty result leaves the
                // entry number as it was.
                if(!HandleStatusEnum.ARCHIVE.getCombKey().equals(fsBillDy.getString("handlestatus"))) {
                    String htNumber = ContractSignUtils.getNumber("hlcm_otheragreements", true, String.valueOf(fsBillDy.getLong("ermanorg.id")));
                    if(HRStringUtils.isNotEmpty(htNumber)) {
                        entry.set("entrycontractnumber", htNumber);
                    }
                }
            });

            // 第一条记录的字段赋值到头
            entryEntity.stream().findFirst().ifPresent(firstEntry -> {
                fsBillDy.set("contractemplate", firstEntry.getDynamicObject("contracttemplate"));
                fsBillDy.set("contractemplatehis", firstEntry.getDynamicObject("texthis"));

                firstEntry.set("entrycontracttype", fsBillDy.get("contracttype"));
                firstEntry.set("entryperiodtype", fsBillDy.get("periodtype"));
                firstEntry.set("entrystartdate", fsBillDy.get("startdate"));
                firstEntry.set("entryperiod", fsBillDy.get("period"));
                firstEntry.set("entryperiodunit", fsBillDy.get("periodunit"));
                firstEntry.set("entryenddate", fsBillDy.get("enddate"));
                firstEntry.set("entrycontractnumber", fsBillDy.get("contractnumber"));
            });
        }

        // Every loaded bill is passed to update, including those skipped by the continue branches
        // above.
        billHelper.update(fsBillDys);
    }

    /**
     * 关闭定时任务
     */
    private void disableTask() {
        ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
        scheduleManager.disableJob("5O65/SP2R8Z/");
        scheduleManager.disableSchedule("5O655ED7LMC1");
    }
}
