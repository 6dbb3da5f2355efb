/*
 * Produces SOON_EXPIRE pre-warnings for current-version contracts whose planned end date falls
 * between today and a set number of months ahead. setMonth must be called before insert; month
 * defaults to 0, which limits the window to contracts ending today. Candidates are reduced to one
 * per protocol type, employee and position type. isExclude then adds a rule based on
 * lastplanenddate.
 */
package kd.hr.hlcm.business.domian.prewarn.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hlcm.business.domian.prewarn.abs.PreWarnBaseService;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.PreWarnTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

public class PreWarn2Service extends PreWarnBaseService {

    /**
     * The look-ahead window in months; it is read both for the query range and for the
     * lastplanenddate exclusion.
     */
    private int month;

    /**
     * Returns this so it can be chained, for example new PreWarn2Service().setMonth(3).insert().
     */
    public PreWarn2Service setMonth(int month){
        this.month = month;
        return this;
    }

    public PreWarn2Service() {
        super(PreWarnTypeEnum.SOON_EXPIRE);
    }

    @Override
    public DynamicObject[] getPreWarns() {
        // Truncating to the start of the day makes the lower bound include contracts that end
        // later today. With month 3 the range runs from today through the same day three months
        // later, both ends inclusive.
        Date nowDay = HRDateTimeUtils.truncateDate(new Date());
        Date date = HRDateTimeUtils.addMonth(nowDay, getMonth());
        QFilter statusFilter = new QFilter("contractstatus", "!=", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter protocolTypeFilter = new QFilter("protocoltype", "not in", ProtocolTypeEnum.FS.getCombKey());
        QFilter endDateLessFilter = new QFilter("planenddate", "<=", date);
        QFilter endDateLargeFilter = new QFilter("planenddate", ">=", nowDay);
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
        DynamicObject[] preWarns = contractHelper.loadDynamicObjectArray(
                new QFilter[]{
                        endDateLessFilter,
                        endDateLargeFilter,
                        versionFilter,
                        statusFilter,
                        protocolTypeFilter
                }
        );
        // one contract per protocol type, employee and position type: the one with the latest start date
        Map<String, List<DynamicObject>> map = Stream.of(preWarns).collect(
                Collectors.groupingBy(warn -> String.format(Locale.ROOT,"%s_%d_%d",
                                warn.getString("protocoltype"),
                                warn.getLong(String.format(Locale.ROOT, "%s_id", "employee")),
                                warn.getLong(String.format(Locale.ROOT, "%s_id", "postype")))
                        )
        );

        return map.values()
                .stream()
                .map(list ->
                        list
                                .stream()
                                .max(Comparator.comparing(dy -> dy.getDate("startdate")))
                                .get()
                )
                .toArray(DynamicObject[]::new);

    }

    @Override
    public List<String> excludeSignStatus() {
        List<String> signStatus = new ArrayList<>();
        signStatus.add("2");
        signStatus.add("3");
        signStatus.add("4");
        return signStatus;
    }

    @Override
    public boolean isExclude(DynamicObject contract) {
        if (super.isExclude(contract)){
            return true;
        }
        // Applied only when the base rules did not exclude the contract.
        Date lastPlanEndDate = contract.getDate("lastplanenddate");
        if (Objects.nonNull(lastPlanEndDate)){
            Date now = HRDateTimeUtils.truncateDate(new Date());
            // The contract is excluded when dateDiff with unit "m" gives at least month from today
            // to lastplanenddate. With month 3, a lastplanenddate 3 or more months out excludes
            // it; 2 months out keeps it.
            return HRDateTimeUtils.dateDiff("m",now,lastPlanEndDate)>=getMonth();
        }
        return false;
    }

    private int getMonth() {
        return month;
    }

}
