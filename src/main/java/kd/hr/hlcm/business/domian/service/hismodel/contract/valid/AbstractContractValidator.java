/*
 * Validates a batch of contract rows for the contract history model and collects error text for
 * each row id. Subclasses implement valid() by running the shared checks on every row from
 * getDyList(). Each failing check calls addMsg, which appends to the result map, so callers read
 * getResult() after valid(). Number uniqueness uses a map that merges the batch with stored
 * current records; it is built on the first checkNumber call and reused for the rest of the batch.
 */
package kd.hr.hlcm.business.domian.service.hismodel.contract.valid;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.inte.api.EnabledLang;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hismodel.helper.LocaleStringComparator;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;

/**
 * 劳动合同历史模型的合同校验器
 */
public abstract class AbstractContractValidator {
    /**
     * Reads stored hlcm_contractsource records; only the number-uniqueness lookup uses it.
     */
    protected final HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
    /**
     * Only these fields are length-checked, and only where the row's type holds them as text
     * properties.
     */
    private final List<String> lengthFields = Arrays.asList("number", "changedescription", "cancelreason", "cardnumber", "empphone");
    private final LocaleStringComparator localeStringComparator = new LocaleStringComparator();
    /**
     * Maps row id to its error text, with several messages joined by ';'. Rows that pass every
     * check have no entry.
     */
    private final Map<Long, String> result;
    /**
     * 所有待校验的合同
     */
    private final List<DynamicObject> dyList;
    /**
     * Maps each number to the boid values that use it; stays null until getNumberVsBoList first
     * builds it, and is never rebuilt after that.
     */
    private Map<String, List<Long>> numberVsIdList;

    /**
     * Keeps the given list itself and sizes the result map to the batch.
     */
    public AbstractContractValidator(List<DynamicObject> list) {
        this.result = new HashMap<>(list.size());
        this.dyList = list;
    }

    /**
     * Runs the subclass's checks over the batch; the result stays empty until this is called.
     */
    public abstract void valid();

    protected final void checkTextLength(DynamicObject otDy) {
        DynamicObjectType objectType = otDy.getDynamicObjectType();
        // A field missing from the type yields a null property, which fails the instanceof test
        // and is skipped.
        lengthFields.forEach(field -> {
            DynamicProperty property = objectType.getProperty(field);
            if (!(property instanceof TextProp)) {
                return;
            }
            int maxLength = ((TextProp) property).getMaxLenth();
            // Multilingual text is checked in every enabled language. The first over-long value
            // adds one message and stops, so a field gets at most one length message.
            if (property instanceof MuliLangTextProp) {
                List<EnabledLang> enabledLangList = localeStringComparator.getEnabledLangList();
                ILocaleString localeString = otDy.getLocaleString(field);
                for (EnabledLang enabledLang : enabledLangList) {
                    String value = localeString.get(enabledLang.getNumber());
                    if (HRStringUtils.isNotEmpty(value) && value.length() > maxLength) {
                        addMsg(otDy, String.format(getLengthMessage(), property.getDisplayName(), maxLength));
                        break;
                    }
                }
                return;
            }
            String value = otDy.getString(field);
            if (HRStringUtils.isEmpty(value)) {
                return;
            }
            // 超过最大长度的校验
            if (value.length() > maxLength) {
                addMsg(otDy, String.format(getLengthMessage(), property.getDisplayName(), maxLength));
            }
        });
    }

    protected final void checkMustInput(DynamicObject otDy, List<String> filedList) {
        DynamicObjectType objectType = otDy.getDynamicObjectType();
        filedList.forEach(field -> {
            DynamicProperty property = objectType.getProperty(field);
            Object value = otDy.get(field);
            // A null value counts as missing whatever the property type; non-null values of
            // non-text properties count as filled.
            if (value == null) {
                addMsg(otDy, String.format(getMustInputMessage(), property.getDisplayName()));
                return;
            }
            if (!(property instanceof TextProp)) {
                return;
            }
            // Multilingual values use the comparator's business-empty rule; plain text counts as
            // missing when its string is empty.
            if (value instanceof ILocaleString) {
                if (localeStringComparator.isBizEmpty((ILocaleString) value)) {
                    addMsg(otDy, String.format(getMustInputMessage(), property.getDisplayName()));
                }
            } else if (HRStringUtils.isEmpty(otDy.getString(field))) {
                addMsg(otDy, String.format(getMustInputMessage(), property.getDisplayName()));
            }
        });
    }

    /**
     * 下拉框值，是否在允许的范围内
     *
     * @param dy 数据
     */
    final void checkComboValue(DynamicObject dy) {
        // Checks every combo property of the row's type, not a fixed list.
        DataEntityPropertyCollection properties = dy.getDataEntityType().getProperties();
        for (IDataEntityProperty property : properties) {
            if (!(property instanceof ComboProp)) {
                continue;
            }
            // Null and empty values are not validated here; required-field checks are separate.
            String comboValue = Optional.ofNullable(property.getValue(dy)).map(Object::toString).orElse("");
            if (HRStringUtils.isEmpty(comboValue)) {
                continue;
            }
            ComboProp comboProp = (ComboProp) property;
            // Allowed values come from the combo's item list. The message lists them comma-joined
            // in set order, which is not fixed.
            Set<String> valueSet = comboProp.getComboItems().stream()
                    .map(ValueMapItem::getValue)
                    .collect(Collectors.toSet());
            if (!valueSet.contains(comboValue)) {
                addMsg(dy, String.format(Locale.ROOT, ResManager.loadKDString("%1$s的值仅可为“%2$s”。",
                        "AbstractContractValidator_7", "hr-hlcm-business"), comboProp.getDisplayName(), String.join(",", valueSet)));
            }
        }
    }

    /**
     * 合同期限类型填写校验
     *
     * @param dy 数据
     */
    final void checkPeriodType(DynamicObject dy) {
        DynamicObject periodTypeDy = dy.getDynamicObject("periodtype");
        // The date is truncated to the day, but only null versus non-null matters below.
        Date planEndDate = HRDateTimeUtils.truncateDate(dy.getDate("planenddate"));
        // With no period type, or a type other than fixed or non-fixed, no end-date rule applies.
        if (!HRObjectUtils.isEmpty(periodTypeDy)) {
            Object periodTypeId = periodTypeDy.getPkValue();
            if (planEndDate == null && Objects.equals(ContractPeriodTypeEnum.FIXED.getPkId(), periodTypeId)) {
                addMsg(dy, ResManager.loadKDString("合同期限类型为“固定期限”时，合同计划结束日期值不能为空，请填写。",
                        "AbstractContractValidator_9", "hr-hlcm-business"));
            }
            if (planEndDate != null && Objects.equals(ContractPeriodTypeEnum.NONFIXED.getPkId(), periodTypeId)) {
                addMsg(dy, ResManager.loadKDString("合同期限类型为“无固定期限”，不能填写合同计划结束日期。",
                        "AbstractContractValidator_10", "hr-hlcm-business"));
            }
        }
    }

    protected void checkPosType(DynamicObject dy) {
        // Rows without an assignment skip this check.
        if (Objects.isNull(dy.get("assignment"))) {
            return;
        }
        if ("1".equals(dy.getString("protocoltype"))) {
            // When the protocol type is "1", only postype ids 1010 and 1040 pass. An absent
            // postype gives 0 from getId and so fails.
            long posTypeId = getId(dy, "postype");
            if (posTypeId != 1010L && posTypeId != 1040L) {
                String msg = ResManager.loadKDString("合同协议类型和人事业务档案不匹配。", "AbstractContractValidator_4", "hr-hlcm-business");
                addMsg(dy, msg);
            }
        }
    }

    /**
     * 校验岗位模式
     *
     * @param dy 数据
     */
    final void checkPositionMode(DynamicObject dy) {
        Object jobDy = dy.get("curjob");
        Object positionDy = dy.get("curpostion");
        // Counts how many of curjob and curpostion are filled: 0 means neither, 2 means both, and
        // exactly 1 passes.
        int nullCount = (HRObjectUtils.isEmpty(jobDy) ? 0 : 1) + (HRObjectUtils.isEmpty(positionDy) ? 0 : 1);
        if (nullCount == 0) {
            addMsg(dy, ResManager.loadKDString("岗位编码、职位编码必须填写一个。", "AbstractContractValidator_5", "hr-hlcm-business"));
        }
        if (nullCount > 1) {
            addMsg(dy, ResManager.loadKDString("岗位编码、职位编码只能填写一个。", "AbstractContractValidator_6", "hr-hlcm-business"));
        }
    }

    /**
     * 同一人员，合同的属性完全相同时，仅可添加一份合同模版。
     *
     * @param dy 数据
     */
    final void checkContractTemplate(DynamicObject dy) {
        DynamicObjectCollection entryEntity = dy.getDynamicObjectCollection("entryentity");
        // More than one template entry row is rejected; zero or one passes.
        if (entryEntity.size() > 1) {
            addMsg(dy, ResManager.loadKDString("同一人员，合同的属性完全相同时，仅可添加一份合同模版。",
                    "AbstractContractValidator_8", "hr-hlcm-business"));
        }
    }

    /**
     * 校验编码
     *
     * @param dy 数据
     */
    protected void checkNumber(DynamicObject dy) {
        String number = dy.getString("number");
        // Gets every boid that uses this number, across both the batch and stored current data.
        List<Long> boList = getNumberVsBoList().getOrDefault(number, Collections.emptyList());
        // Fails when any listed boid differs from this row's own. Example: batch rows with boids 5
        // and 6 both numbered A are both flagged, while two rows sharing boid 5 and number A pass.
        if (boList.stream().anyMatch(bo -> !bo.equals(dy.getLong("boid")))) {
            String msg = ResManager.loadKDString("编码必须唯一", "AbstractContractValidator_3", "hr-hlcm-business");
            addMsg(dy, msg);
        }
    }

    protected List<DynamicObject> getDyList() {
        return dyList;
    }

    /**
     * Returns the live map that the checks fill.
     */
    public Map<Long, String> getResult() {
        return result;
    }

    protected final void addMsg(Long id, String msg) {
        // Appends to earlier messages for the same id: a first message M1 followed by M2 gives
        // "M1;M2".
        String oldMsg = result.get(id);
        String newMsg = msg;
        if (HRStringUtils.isNotEmpty(oldMsg)) {
            StringBuilder sb = new StringBuilder(oldMsg);
            newMsg = sb.append(";").append(msg).toString();
        }
        result.put(id, newMsg);
    }

    protected final void addMsg(DynamicObject otDy, String msg) {
        // Keys the message by the row's id field, not its boid.
        addMsg(otDy.getLong("id"), msg);
    }

    /**
     * Reads a reference stored either as a raw Long or as a DynamicObject's id; any other value,
     * including null, gives 0.
     */
    private long getId(DynamicObject dy, String propertyName) {
        Object obj = dy.get(propertyName);
        if (obj instanceof Long) {
            return (Long) obj;
        }
        if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getLong("id");
        }
        return 0L;
    }

    private String getLengthMessage() {
        return ResManager.loadKDString("字段“%1$s”输入长度超出限定范围[0，%2$s]。",
                "AbstractContractValidator_2", "hr-hlcm-business");
    }

    private String getMustInputMessage() {
        return ResManager.loadKDString("请按要求填写以下内容：%s。",
                "AbstractContractValidator_1", "hr-hlcm-business");
    }

    private Map<String, List<Long>> getNumberVsBoList() {
        // Built once from the whole list on first use, so rows added to the list afterwards are
        // not seen.
        if (numberVsIdList == null) {
            Set<String> numberSet = Sets.newHashSetWithExpectedSize(dyList.size());
            Set<Long> boIdSet = Sets.newHashSetWithExpectedSize(dyList.size());
            dyList.forEach(dy -> {
                numberSet.add(dy.getString("number"));
                boIdSet.add(dy.getLong("boid"));
            });
            // Stored records for the batch's own boids are excluded, so a row's earlier stored
            // number never conflicts with itself. Only current records with data status "1" are
            // counted.
            QFilter numberFilter = new QFilter("number", "in", numberSet);
            if (!CollectionUtils.isEmpty(boIdSet)) {
                numberFilter.and("boid", "not in", boIdSet);
            }
            numberFilter.and("iscurrentversion", "=", "1");
            numberFilter.and("datastatus", "=", "1");
            DynamicObjectCollection bdList = contractHelper.queryOriginalCollection("boid,number", numberFilter.toArray());
            // Merges stored rows and batch rows, grouping boids by number, so duplicates within
            // the batch show up as several boids under one key.
            numberVsIdList = Stream.concat(bdList.stream(), dyList.stream())
                    .collect(Collectors.groupingBy(dy -> dy.getString("number"),
                            Collectors.mapping(dy -> dy.getLong("boid"), Collectors.toList())));
        }
        return numberVsIdList;
    }

}
