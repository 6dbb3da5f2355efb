/*
 * Reads and removes contract pre-warning records in hlcm_prewarn through one shared helper.
 * Counting derives a list entity number from the warning type, combines the current user's data
 * rule on it with their permitted administrative organisations, and counts warnings of that type.
 * Deletion first asks ContractRepository whether the employee's contracts for a position type and
 * protocol type are pending effect or all invalid, and only then removes the matching warnings.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.List;
import java.util.Locale;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSService;

/**
 * @Description 合同预警数据访问类
 */
public class PreWarnRepository {
    private HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hlcm_prewarn");
    private static final PreWarnRepository PRE_WARN_REPOSITORY = new PreWarnRepository();

    private PreWarnRepository() {}

    public static PreWarnRepository getInstance() {
        return PRE_WARN_REPOSITORY;
    }

    /**
     * 返回对应预警类型对应的行数
     *
     * @param warningType 预警类型
     * @return 预警数据条数
     */
    public int getCountByWarningType(String warningType, String appId) {
        // 查询有权限实体范围且匹配预警的数据条数
        String entityNumber = String.format(Locale.ROOT, "hlcm_prewarn_type%slist", warningType);
        // The entity number is built from the warning type, e.g. "1" gives hlcm_prewarn_type1list.
        // The data rule and the organisation permissions are both looked up on that entity with
        // the same permission item id.
        QFilter ruleFilter = IHRCSService.getInstance().getCurrUserDataRuleByEntityNumberAndPermItemId(entityNumber,
            "47150e89000000ac", appId);

        HasPermOrgResult orgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId,
            entityNumber, "47150e89000000ac");
        // 获取的行政组织范围为空或有全部行政组织权限，则不过滤行政组织
        if (!HRObjectUtils.isEmpty(orgResult) && !orgResult.hasAllOrgPerm()) {
            // 有行政组织权限
            List<Long> hasPermOrgs = orgResult.getHasPermOrgs();
            // When the permission result lists specific organisations, the ermanorg filter is
            // either the only filter or is ANDed onto the data rule. For example, permitted orgs
            // [10, 20] restrict the count to warnings whose ermanorg is 10 or 20.
            ruleFilter = HRObjectUtils.isEmpty(ruleFilter) ? new QFilter("ermanorg", QCP.in, hasPermOrgs)
                : ruleFilter.and(new QFilter("ermanorg", QCP.in, hasPermOrgs));
        }

        QFilter typeFilter = new QFilter("warntype", QCP.equals, warningType);
        return SERVICE_HELPER.count("hlcm_prewarn", new QFilter[] {typeFilter, ruleFilter});
    }

    /**
     * 删除合同预警
     *
     * @param employeeId 雇员ID
     * @param posTypeId 职位序列
     * @param protocolType 合同类型
     */
    public void deletePreWarn2(long employeeId, long posTypeId, String protocolType) {
        ContractRepository contractRepository = ContractRepository.getInstance();
        // Warnings are kept unless a contract awaiting effect exists, or every contract for this
        // employee, position type and protocol type is invalid.
        if (contractRepository.existWaitEffect(employeeId, posTypeId, protocolType)
            || contractRepository.isAllInvalid(employeeId, posTypeId, protocolType)) {
            QFilter employeeFilter = new QFilter("employee", QCP.equals, employeeId);
            QFilter posTypeFilter = new QFilter("contract.postype", QCP.equals, posTypeId);
            QFilter protocolTypeFilter = new QFilter("protocoltype", QCP.equals, protocolType);
            SERVICE_HELPER.deleteByFilter(new QFilter[] {posTypeFilter, employeeFilter, protocolTypeFilter});
        }
    }
}
