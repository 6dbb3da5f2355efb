/*
 * Produces SIGN_COMPANY_CHANGE pre-warnings for active current-version contracts that point to an
 * hbss_signcompanyhis row with a later changed row in the same vid group. History rows are grouped
 * by their vid column. A row is selected when some row in its group has a larger primary key and
 * ischangecon set. The event ids passed in narrow both the history query and the delete filter;
 * without ids every history row is read and every warning of this type is replaced.
 */
package kd.hr.hlcm.business.domian.prewarn.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.business.domian.prewarn.abs.PreWarnBaseService;
import kd.hr.hlcm.common.enums.PreWarnTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

public class PreWarn3Service extends PreWarnBaseService {

    private static final Log logger = LogFactory.getLog(PreWarn3Service.class);

    private final static String VID = "vid";

    private final static String IS_CHANGECON = "ischangecon";
    private final static String CONTRACT_ACTUAL_SIGN_COMPANY = "contract.actualsigncompany";

    /**
     * May be null or empty; both cases mean no narrowing, both in the history query and in
     * getDelFilters.
     */
    private Object[] eventIds;

    /**
     * Built once in the constructor. An empty array makes loadDynamicObjectArray read every
     * hbss_signcompanyhis row.
     */
    private QFilter[] filters;

    public PreWarn3Service(Object[] eventIds){
        super(PreWarnTypeEnum.SIGN_COMPANY_CHANGE);
        this.eventIds = eventIds;
        if (eventIds==null || eventIds.length==0){
            this.filters = new QFilter[0];
        }else {
            this.filters = new QFilter[]{
                    new QFilter(VID,"in",eventIds)
            };
        }
    }

    public PreWarn3Service(){
        this(new Object[0]);
    }

    /**
     * With event ids, only warnings whose contract's actualsigncompany is among those ids are
     * deleted, so warnings for other ids survive a partial run.
     */
    @Override
    public QFilter[] getDelFilters() {
        QFilter[] delFilters = super.getDelFilters();
        if (eventIds==null || eventIds.length==0){
            return delFilters;
        }
        int length = delFilters.length;
        // copyOf keeps the base warntype filter and leaves one free slot at the end for the extra
        // condition.
        QFilter[] result = Arrays.copyOf(delFilters, length + 1);
        result[length] = new QFilter(CONTRACT_ACTUAL_SIGN_COMPANY, "in", eventIds);
        return result;
    }

    @Override
    public DynamicObject[] getPreWarns() {
        HRBaseServiceHelper signCompanyHisHelper = new HRBaseServiceHelper("hbss_signcompanyhis");
        DynamicObject[] signCompanyVids = signCompanyHisHelper.loadDynamicObjectArray(filters);
        Map<Long,Boolean> vidIsChangeMap = new HashMap<>(16);
        Map<Long,Long> vidIdMap = new HashMap<>(16);
        // Both maps are keyed by the history row's primary key: one holds its ischangecon flag,
        // the other its vid column.
        for (DynamicObject row : signCompanyVids) {
            Long pkValue = Long.parseLong(row.getPkValue().toString());
            vidIsChangeMap.put(
                    pkValue,
                    row.getBoolean(IS_CHANGECON)
            );
            vidIdMap.put(
                    pkValue,
                    row.getLong(VID)
            );
        }
        Map<Long,List<Long>> vidGroupById = new HashMap<>();
        // In this lambda the first parameter is the row's primary key and the second is its vid
        // value. The resulting map lists, for each vid value, the primary keys of all rows that
        // share it.
        vidIdMap.forEach((vid,id)->{
            List<Long> vidList = vidGroupById.get(id);
            if (Objects.isNull(vidList)) {
                vidList = new ArrayList<>();
                vidList.add(vid);
                vidGroupById.put(id,vidList);
            }else {
                vidList.add(vid);
            }
        });

        // The set holds history primary keys, not vid values. If none qualifies, no contract query
        // runs and insert just clears old warnings.
        Set<Long> vids = vidIdMap.keySet().stream().filter(vid -> isNeedChange(vidIdMap, vidIsChangeMap, vidGroupById, vid)).collect(Collectors.toSet());
        if (vids.isEmpty()) {
            return new DynamicObject[0];
        }
        QFilter statusFilter = new QFilter("contractstatus", "=", "1");
        QFilter protocolTypeFilter = new QFilter("protocoltype", "not in", ProtocolTypeEnum.FS.getCombKey());
        // Contracts are matched on their actualsigncompanyhis reference against the selected
        // history primary keys.
        QFilter vidFilter = new QFilter("actualsigncompanyhis", "in", vids);
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
        return contractHelper.loadDynamicObjectArray(
                new QFilter[]{
                        statusFilter,
                        vidFilter,
                        versionFilter,
                        protocolTypeFilter
                }
        );
    }

    // a version needs change when a later version of the same sign company is marked as contract change
    private boolean isNeedChange(Map<Long, Long> vidIdMap, Map<Long, Boolean> vidIsChangeMap, Map<Long, List<Long>> vidGroupById, Long vid) {
        // For example, rows 10 and 12 share vid 5 and only row 12 has ischangecon true. Then 10 is
        // selected because 12 is larger and changed, while 12 is not because no larger row exists.
        // "Later" here means a larger primary key.
        Long id = vidIdMap.get(vid);
        for (Long curVid : vidGroupById.get(id)) {
            if (curVid>vid && vidIsChangeMap.get(curVid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<String> excludeSignStatus() {
        List<String> signStatus = new ArrayList<>();
        signStatus.add("2");
        signStatus.add("3");
        signStatus.add("4");
        return signStatus;
    }
}
