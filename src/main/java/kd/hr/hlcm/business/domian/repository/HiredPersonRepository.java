/*
 * Accesses hlcm_hiredperson rows through one shared helper on the single getInstance instance. It
 * offers a generic query, blank-object creation and save, plus a count of unarchived hires.
 * geHiredUnSignedCount builds its filters from three sources: the configured labor relation type
 * classes, the current user's data rule, and the user's permitted organizations. It then counts
 * the matching rows.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSService;
import kd.hr.hlcm.common.enums.PreWarnPersonStatusEnum;

/**
 * @description 拟录用人员
 */
public class HiredPersonRepository {

    HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hlcm_hiredperson");
    private static final HiredPersonRepository HIRED_PERSON_REPOSITORY = new HiredPersonRepository();

    private HiredPersonRepository() {
    }

    public static HiredPersonRepository getInstance() {
        return HIRED_PERSON_REPOSITORY;
    }

    /**
     * 查询拟录用人员
     *
     * @param filters 过滤条件
     * @return 结果
     */
    public DynamicObject[] query(QFilter[] filters) {
        return SERVICE_HELPER.query(filters);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    public void save(DynamicObject[] hiredPersonArray) {
        SERVICE_HELPER.save(hiredPersonArray);
    }

    /**
     * 未归档的拟录用人员数量
     * @param appId
     * @return
     */
    public int geHiredUnSignedCount(String appId){
        // Any startstatus other than the archive key is counted.
        QFilter statusFilter = new QFilter("startstatus", QCP.not_equals, PreWarnPersonStatusEnum.ARCHIVE.getCombKey());
        Set<Long> alllaborreltypecls = new HashSet<>();
        alllaborreltypecls.addAll(IDevConfigService.getInstance().parseConLaborTypes());
        alllaborreltypecls.addAll(IDevConfigService.getInstance().parseYgLaborTypes());
        // Takes the union of the two sets from parseConLaborTypes and parseYgLaborTypes. A person
        // whose labor relation type class is in neither set is not counted.
        QFilter aborreltypeclsFilter = new QFilter("laborreltype.laborreltypecls",QCP.in,alllaborreltypecls);
        //用户数据规则范围
        QFilter ruleFilter = IHRCSService.getInstance().getCurrUserDataRuleByEntityNumberAndPermItemId("hlcm_hiredperson",
                "47150e89000000ac", appId);
        // Uses the same entity and permission item id as the data rule lookup, for the user of the
        // current request.
        HasPermOrgResult orgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId,
                "hlcm_hiredperson", "47150e89000000ac");
        //用户行政范围
        if (!HRObjectUtils.isEmpty(orgResult) && !orgResult.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = orgResult.getHasPermOrgs();
            ruleFilter = HRObjectUtils.isEmpty(ruleFilter) ? new QFilter("ermanorg", QCP.in, hasPermOrgs) : ruleFilter.and(new QFilter("ermanorg", QCP.in, hasPermOrgs));
        }

        return SERVICE_HELPER.count("hlcm_hiredperson",new QFilter[]{statusFilter,aborreltypeclsFilter,ruleFilter});
    }
}
