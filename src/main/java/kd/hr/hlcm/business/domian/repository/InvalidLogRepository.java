/*
 * Creates, saves and reads hlcm_invalidlog rows through one static helper reached via getInstance.
 * query fetches the logs linked to a set of change record ids.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description 无效异动日志
 */
public class InvalidLogRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hlcm_invalidlog");
    private static final InvalidLogRepository REPOSITORY = new InvalidLogRepository();

    private InvalidLogRepository() {
    }

    public static InvalidLogRepository getInstance() {
        return REPOSITORY;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    public void save(DynamicObject dy) {
        SERVICE_HELPER.saveOne(dy);
    }

    public void save(DynamicObjectCollection dyCol) {
        SERVICE_HELPER.save(dyCol);
    }

    public DynamicObject[] query(String selectFields, List<Long> chgrecordIds) {
        // Matches any log whose chgrecord is in chgrecordIds and returns them newest createtime
        // first, through queryOriginalArray.
        DynamicObject[] invalidLogArray = SERVICE_HELPER.queryOriginalArray(selectFields,
                new QFilter[]{new QFilter("chgrecord", QCP.in, chgrecordIds)}, "createtime desc");
        return invalidLogArray;
    }
}
