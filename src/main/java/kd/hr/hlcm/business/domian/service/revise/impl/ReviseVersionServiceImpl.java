/*
 * Lets callers find current contract versions by filter and then push corrections into their
 * earlier versions. queryContracts turns a filter map into ANDed QFilters, resolving company,
 * department, position and job ids through IHbpmService. It returns each current
 * hlcm_contractsource row as a flat map. reviseVersion takes such maps keyed by boid and resolves
 * the same four id kinds in bulk. It then finds each boid's source entity in hlcm_busievent and
 * loads every non-current version of those entities. It overwrites the fields that differ and
 * hands only the changed objects to ContractHisHelper.reviseVersion, one call per entity.
 */
package kd.hr.hlcm.business.domian.service.revise.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.business.domian.service.revise.IReviseVersionService;
import kd.hr.hlcm.business.infrastructure.client.hbpm.IHbpmService;

public class ReviseVersionServiceImpl implements IReviseVersionService {

    private static final Log LOGGER = LogFactory.getLog(ReviseVersionServiceImpl.class);

    private static final String ID_SUBFIX = ".id";

    @Override
    public List<Map<String, Object>> queryContracts(Map<String, Object> filters) {
        List<QFilter> filterList = Lists.newArrayListWithExpectedSize(filters.size());
        filters.forEach((paramName, paramValue) -> {
            // Each filter entry becomes one "in" condition on the property with the same name. All
            // conditions are ANDed after the loop.
            switch (paramName) {
                // 行政组织
                case "signedcompany":
                case "department":
                    // 数据为多选
                    List<Long> companyIds = Lists.newArrayList((Long[]) paramValue);
                    Map<Long, Long> adminOrgHis = IHbpmService.getInstance().getAdminOrgHis(companyIds);
                    // The filter uses the map's values, the ids returned for the given ids, not
                    // the input ids themselves. An input id with no map entry adds nothing to the
                    // in-list.
                    filterList.add(new QFilter(paramName, "in", adminOrgHis.values()));
                    break;
                case "position":
                    // 数据为多选
                    List<Long> positionIds = Lists.newArrayList((Long[]) paramValue);
                    Map<Long, Long> posHis = IHbpmService.getInstance().getPosHis(positionIds);
                    filterList.add(new QFilter(paramName, "in", posHis.values()));
                    break;
                case "job":
                    // 数据为多选
                    List<Long> jobIds = Lists.newArrayList((Long[]) paramValue);
                    Map<Long, Long> jobHis = IHbpmService.getInstance().getJobHis(jobIds);
                    filterList.add(new QFilter(paramName, "in", jobHis.values()));
                    break;
                default:
                    // Any other key passes its value to QFilter unchanged.
                    filterList.add(new QFilter(paramName, "in", paramValue));
                    break;
            }

        });

        // An empty filter map leaves nothing to reduce and throws "no match param". For example,
        // {department: [10L], job: [5L]} becomes department in (mapped 10) AND job in (mapped 5).
        QFilter filter = filterList.stream().reduce((f1, f2) -> f1.and(f2)).
                orElseThrow(() -> new KDBizException("no match param"));
        // This condition is passed separately and always applied, so only current-version rows
        // come back.
        QFilter isCurrentVersion = new QFilter("iscurrentversion", "=", "1");
        String selectProperties = "boid,number,signway,businesstype,signstatus,contractstatus," +
                "protocoltype,assignment.id,name,empnumber,actualsigncompany.id," +
                "actualsigncompanyhis.id,contracttype.id,periodtype.id,startdate,enddate," +
                "planenddate,actualenddate,period,periodunit,signeddate,signreason,maincontract.id," +
                "entryentity.texthis,ermanorg.id,adminororg.id,ermanperorg.id," +
                "signedcompany.id,department.id,position.id,job.id";
        DynamicObject[] queryResult = HLCMCommonRepository.queryDynamicObjects("hlcm_contractsource",
                selectProperties, filter, isCurrentVersion);
        List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(queryResult.length);
        for (DynamicObject dy : queryResult) {
            // The LinkedHashMap keeps keys in insertion order. Reference fields are read as long
            // ids.
            Map<String, Object> contract = Maps.newLinkedHashMapWithExpectedSize(36);
            contract.put("boid", dy.getLong("boid"));
            contract.put("id", dy.getLong("id"));
            contract.put("number", dy.getString("number"));
            contract.put("empnumber", dy.getString("empnumber"));
            contract.put("name", dy.getString("name"));
            contract.put("signreason", dy.getString("signreason"));
            contract.put("signway", dy.getString("signway"));
            contract.put("businesstype", dy.getString("businesstype"));
            contract.put("signstatus", dy.getString("signstatus"));
            contract.put("contractstatus", dy.getString("contractstatus"));
            contract.put("protocoltype", dy.getString("protocoltype"));
            contract.put("periodunit", dy.getString("periodunit"));
            contract.put("assignment", dy.getLong("assignment.id"));
            contract.put("actualsigncompany", dy.getLong("actualsigncompany.id"));
            contract.put("actualsigncompanyhis", dy.getLong("actualsigncompanyhis.id"));
            contract.put("contracttype", dy.getLong("contracttype.id"));
            contract.put("periodtype", dy.getLong("periodtype.id"));
            contract.put("maincontract", dy.getLong("maincontract.id"));
            contract.put("ermanorg", dy.getLong("ermanorg.id"));
            contract.put("adminororg", dy.getLong("adminororg.id"));
            contract.put("ermanperorg", dy.getLong("ermanperorg.id"));
            contract.put("signedcompany", dy.getLong("signedcompany.id"));
            contract.put("department", dy.getLong("department.id"));
            contract.put("position", dy.getLong("position.id"));
            contract.put("job", dy.getLong("job.id"));
            DynamicObjectCollection textHis = dy.getDynamicObjectCollection("entryentity");
            // texthis becomes a Long[] of the entry rows' ids in row order, and an empty array
            // when there are no rows.
            contract.put("texthis", textHis.stream().map((text) -> text.getLong("texthis.id")).
                    toArray(Long[]::new));
            contract.put("startdate", dy.getDate("startdate"));
            contract.put("planenddate", dy.getDate("planenddate"));
            contract.put("actualenddate", dy.getDate("actualenddate"));
            contract.put("enddate", dy.getDate("enddate"));
            contract.put("period", dy.getBigDecimal("period"));
            contract.put("signeddate", dy.getDate("signeddate"));
            result.add(contract);
        }
        return result;
    }

    @Override
    public void reviseVersion(List<Map<String, Object>> reviseInfos) {
        // Infos with a null or zero boid are dropped and never revised. A later info with the same
        // boid replaces an earlier one.
        Map<Long, Map<String, Object>> reviseInfoMap = new HashMap<>();
        for (Map<String, Object> reviseInfo : reviseInfos) {
            Long boId = HRJSONUtils.getLongValOfCustomParam(reviseInfo.get("boid"));
            if (Objects.nonNull(boId) && !Objects.equals(boId, 0L)) {
                reviseInfoMap.put(boId, reviseInfo);
            }
        }
        // Ids are gathered across all infos so each lookup service is called once per kind, not
        // once per contract. getIds drops null and zero ids.
        List<Long> companyIds = getIds(reviseInfos, "signedcompany");
        List<Long> departments = getIds(reviseInfos, "department");
        List<Long> positionIds = getIds(reviseInfos, "position");
        List<Long> jobIds = getIds(reviseInfos, "job");
        IHbpmService instance = IHbpmService.getInstance();
        Map<Long, Long> companyIdHisMap = instance.getAdminOrgHis(companyIds);
        Map<Long, Long> departmentIdHisMap = instance.getAdminOrgHis(departments);
        Map<Long, Long> positionIdHisMap = instance.getPosHis(positionIds);
        Map<Long, Long> jobIdHisMap = instance.getJobHis(jobIds);
        // 查询事件
        QFilter boIdsFilter = new QFilter("boid", "in", reviseInfoMap.keySet());
        DynamicObject[] events = HLCMCommonRepository.queryDynamicObjects("hlcm_busievent",
                String.join(",", "boid", "sourceentity"),
                boIdsFilter);
        // Boids are grouped by sourceentity so that each entity type is queried and saved once.
        Map<String, List<Long>> entityGroup = Maps.newHashMapWithExpectedSize(4);
        for (DynamicObject event : events) {
            long boId = event.getLong("boid");
            String sourceEntity = event.getString("sourceentity");
            List<Long> list = entityGroup.get(sourceEntity);
            if (Objects.isNull(list)) {
                list = new ArrayList<>();
                entityGroup.put(sourceEntity, list);
            }
            list.add(boId);
        }
        // Only non-current versions are revised; the current version is never loaded here.
        QFilter versionFilter = new QFilter("iscurrentversion", "!=", "1");
        entityGroup.forEach((entityNumber, list) -> {
            // 查询出来所有非当前版
            DynamicObject[] reviseDys = HLCMCommonRepository.queryDynamicObjects(entityNumber,
                    null, boIdsFilter, versionFilter);
            for (DynamicObject reviseDy : reviseDys) {
                long boId = reviseDy.getLong("boid");
                // reviseInfo is found for every loaded row because the rows were fetched by boids
                // taken from this map's keys.
                Map<String, Object> reviseInfo = reviseInfoMap.get(boId);
                reviseInfo.forEach((property, value) -> {
                    switch (property) {
                        case "boid":
                        case "id":
                            // 过滤boid、id
                            break;
                        case "signedcompany":
                            setHis(reviseDy, property, value, companyIdHisMap);
                            break;
                        case "department":
                            setHis(reviseDy, property, value, departmentIdHisMap);
                            break;
                        case "position":
                            setHis(reviseDy, property, value, positionIdHisMap);
                            break;
                        case "job":
                            setHis(reviseDy, property, value, jobIdHisMap);
                            break;
                        default:
                            // A key that the version does not hold, such as the entry field
                            // texthis, is left alone.
                            if (!reviseDy.containsProperty(property)) {
                                break;
                            }
                            // The old value is read from the property name plus "_id" when that
                            // property exists; for example, "contracttype" reads
                            // "contracttype_id". Other fields are read by their own name.
                            String idProperty = String.format(Locale.ROOT, "%s_id", property);
                            Object originalValue = reviseDy.containsProperty(idProperty)
                                    ? reviseDy.get(idProperty) : reviseDy.get(property);
                            // A null or 0L value means leave the field alone. Equal values are
                            // skipped so that untouched fields do not mark the object dirty. For
                            // example, original 300L with value 300L is skipped, while value 301L
                            // is set.
                            if (Objects.isNull(value) || Objects.equals(0L, value)) {
                                // 当前字段无需要修改的内容
                            } else if (Objects.equals(originalValue, value)) {
                                // 修改后的值与旧值一样，无需修改
                            } else {
                                reviseDy.set(property, value);
                            }
                            break;
                    }
                });
            }
            // Only objects whose state reports dirty are passed on, so versions where every field
            // already matched are not rewritten.
            DynamicObject[] reviseDirties = Stream.of(reviseDys).
                    filter((dy) -> dy.getDataEntityState().getDataEntityDirty()).
                    toArray(DynamicObject[]::new);
            // When nothing changed for this entity, a warning is logged and ContractHisHelper is
            // not called.
            if (reviseDirties.length == 0) {
                LOGGER.warn("reviseDys length=0 need not reviseVersion");
            } else {
                ContractHisHelper.getInstance().reviseVersion(entityNumber, reviseDirties);
            }
        });
    }

    /**
     * 根据当前字段类型进行HIS ID的修改
     */
    private void setHis(DynamicObject reviseDy, String property, Object value,
                        Map<Long, Long> hisMap) {
        // Reads the old value from the "_id" key, as the default branch does for reference fields.
        Object originalValue = reviseDy.get(String.format(Locale.ROOT, "%s_id", property));
        Long longValue = HRJSONUtils.getLongValOfCustomParam(value);
        // The mapped id is written, not the raw input. For example, value 10 with hisMap {10=900}
        // sets 900 unless the original is already 900.
        Long hisValue = hisMap.get(longValue);
        // A null or 0L mapped value is treated as "no change".
        if (Objects.isNull(hisValue) || Objects.equals(0L, hisValue)) {
            // 当前字段无需要修改的内容
        } else if (Objects.equals(originalValue, hisValue)) {
            // 修改后的值与旧值一样，无需修改
        } else {
            reviseDy.set(property, hisValue);
        }

    }

    /**
     * Returns the non-null, non-zero ids in input order, keeping duplicates. The result is passed
     * straight to the IHbpmService lookups.
     */
    private List<Long> getIds(List<Map<String, Object>> reviseInfos, String propertyName) {
        List<Long> result = Lists.newArrayListWithExpectedSize(reviseInfos.size());
        for (Map<String, Object> reviseInfo : reviseInfos) {
            Long id = HRJSONUtils.getLongValOfCustomParam(reviseInfo.get(propertyName));
            if (Objects.nonNull(id) && !Objects.equals(id, 0L)) {
                result.add(id);
            }
        }
        return result;
    }

}
