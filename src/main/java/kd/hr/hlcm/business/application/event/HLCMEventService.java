/*
 * Resyncs person data after employee position-org relation changes. syncPersonInfo takes the
 * changed relation ids from a change record's entry rows and reads each relation's assignment and
 * org relation sequence. It then feeds the relations to two transfer syncs of
 * ISyncPersonInfoService, deduplicating separately for each. The class keeps no mutable fields, so
 * all state lives inside one call.
 */
package kd.hr.hlcm.business.application.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.sync.ISyncPersonInfoService;

/**
 * 异动事件处理入口类
 */
public class HLCMEventService {
    private static final Log LOGGER = LogFactory.getLog(HLCMEventService.class);

    /**
     * 单例对象
     */
    private static class SingletonHolder {
        /**
         * The holder is initialised on the first getInstance call, giving lazy, thread-safe
         * creation through JVM class initialisation.
         */
        private  final static HLCMEventService INSTANCE = new HLCMEventService();
    }

    /**
     * 调用对象
     *
     * @return 返回单例
     */
    public static HLCMEventService getInstance() {
        return HLCMEventService.SingletonHolder.INSTANCE;
    }

    /**
     * 根据任职经历更新
     */
    public void syncPersonInfo(DynamicObject chgDY) {
        DynamicObjectCollection entry = chgDY.getDynamicObjectCollection("entryentity");
        List<Long> chgEmpposIds = new ArrayList<>(10);

        entry.forEach(chgRecordEntry -> {
            if (HRStringUtils.equals("hrpi_empposorgrel", chgRecordEntry.getString("chgentity.number"))) {
                if (HRStringUtils.equals("2", chgRecordEntry.getString("chgmode"))) {
                    LOGGER.warn("chgmode is not support, chgmode|{}", chgRecordEntry.getString("chgmode"));
                } else {
                    chgEmpposIds.add(chgRecordEntry.getLong("dataid"));
                }
            }
        });
        // Nothing is queried or synced when no row qualifies.
        if (CollectionUtils.isEmpty(chgEmpposIds)) {
            return;
        }
        // Only id, assignment and orgrelseq are fetched, the fields the two dedup keys are built
        // from.
        DynamicObject[] chgEmpposDys = CommonRepository.queryByIds("hrpi_empposorgrel", "id,assignment,orgrelseq", chgEmpposIds);

        Set<String> assignmentAndOrgrelseqSet = new HashSet<>(16);// 任职关系和人员组织关系序号
        Set<String> assignmentAndEmpposSet = new HashSet<>(16);// 任职关系和任职经历

        List<DynamicObject> syncContractList = new ArrayList<>(10);
        List<DynamicObject> syncHiredpersonList = new ArrayList<>(10);
        Arrays.stream(chgEmpposDys).forEach(dynamicObject -> {
            Long assignmentId = dynamicObject.getLong("assignment.id");
            int orgrelSeq = dynamicObject.getInt("orgrelseq");
            // Rows (id 11, assignment 5, seq 1) and (id 12, assignment 5, seq 1) both give "5_1",
            // so only id 11 joins syncContractList, while "5_11" and "5_12" put both rows in
            // syncHiredpersonList; the first row in query order wins.
            String assignmentAndOrgrelseq = assignmentId + "_" + orgrelSeq;
            String assignmentAndEmppos = assignmentId + "_" + dynamicObject.getLong("id");
            if (assignmentAndOrgrelseqSet.add(assignmentAndOrgrelseq)) {
                syncContractList.add(dynamicObject);
            }
            if (assignmentAndEmpposSet.add(assignmentAndEmppos)) {
                syncHiredpersonList.add(dynamicObject);
            }
        });
        // Every contract-side sync finishes before any hired-person sync starts.
        syncContractList.forEach(dynamicObject -> {
            ISyncPersonInfoService.getInstance().syncPersonInfoWithTransfer(dynamicObject);
        });
        syncHiredpersonList.forEach(dynamicObject -> {
            ISyncPersonInfoService.getInstance().syncHiredpersonWithTransfer(dynamicObject);
        });
    }

}
