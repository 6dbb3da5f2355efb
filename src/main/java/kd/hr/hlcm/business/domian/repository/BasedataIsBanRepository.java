/*
 * Checks whether the base data a contract form refers to is still usable, and turns the failures
 * into one localized message. The actual signing company fails when its status is not C or it is
 * not enabled. The contract type fails when it is not enabled. Any template in the entryentity
 * rows fails under the same rule as the company. The single-form and list checks build the message
 * the same way and both hand templates to templateExpiredResult. A separate check covers
 * termination causes.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class BasedataIsBanRepository {

    private static final Log LOGGER = LogFactory.getLog(BasedataIsBanRepository.class);
    /**
     * Stateless singleton: every helper is created inside the method that uses it, so callers
     * share no mutable state apart from the logger.
     */
    private static final BasedataIsBanRepository BASEDATA_IS_BAN_REPOSITORY = new BasedataIsBanRepository();

    private BasedataIsBanRepository() {
    }

    public static BasedataIsBanRepository getInstance() {
        return BASEDATA_IS_BAN_REPOSITORY;
    }

    /**
     * 校验实签单位、合同类型、合同模板是否可用
     */
    public String isBasedataBanedFormValidate(DynamicObject dynamicObject) {
        try {
            String errCompany = null;
            String errType = null;
            // The code treats id 0 as no company selected; in that case the lookup is skipped and
            // only a log line is written.
            Long signcompanyId = dynamicObject.getLong("actualsigncompany.id");
            if (!signcompanyId.equals(0L)) {
                HRBaseServiceHelper signcompanyHelper = new HRBaseServiceHelper("hbss_signcompany");
                QFilter[] qFilters = {new QFilter("id", "=", signcompanyId)};
                String fields = "id,name,status,enable";
                // queryOriginalOne reads only the four listed fields, which are all that the test
                // below and the message need.
                DynamicObject signcompany = signcompanyHelper.queryOriginalOne(fields, qFilters);
                // Either condition flags the company: a status other than C, or an enable value
                // other than 1. The company name is kept for the message.
                if (!"C".equals(signcompany.getString("status"))
                        || !"1".equals(signcompany.getString("enable"))) {
                    errCompany = signcompany.getString("name");
                    LOGGER.info("isBasedataBanedFormValidate.errCompany={0}", errCompany);
                }
            } else {
                LOGGER.info("isBasedataBanedFormValidate.errCompany=null");
            }
            HRBaseServiceHelper contracttypesHelper = new HRBaseServiceHelper("hbss_contracttypes");
            Long contracttypeId = dynamicObject.getLong("contracttype.id");
            // As with the company, a zero type id skips the lookup. For types only enable is
            // tested; status is not.
            if (!contracttypeId.equals(0L)) {
                DynamicObject contracttype = contracttypesHelper.queryOne(contracttypeId);
                if (!"1".equals(contracttype.getString("enable"))) {
                    errType = contracttype.getString("name");
                    LOGGER.info("isBasedataBanedFormValidate.errType={0}", errType);
                }
            }
            StringBuilder resultStr = new StringBuilder();
            // Business types 4 and 5 leave the company part out of the message, although the
            // company was still queried above.
            List<String> notCheckArr = Arrays.asList("4", "5");
            if (!notCheckArr.contains(dynamicObject.getString("businesstype"))) {
                // 实签单位有效性
                if (!HRStringUtils.isEmpty(errCompany)) {
                    resultStr.append(ResManager.loadKDString("【实签单位：%s】", "BasedataIsBanRepository_1",
                            "hr-hlcm-business", errCompany));
                }
            }
            // 合同类型有效性
            if (!HRStringUtils.isEmpty(errType)) {
                // The separator is added only when a part already precedes it, so the result reads
                // company、type、templates with no leading mark.
                if (resultStr.length() > 0) {
                    resultStr.append('、');
                }
                resultStr.append(ResManager.loadKDString("【合同类型：%s】", "BasedataIsBanRepository_2",
                        "hr-hlcm-business", errType));
            }
            // 合同模板有效性
            String templateResult = templateExpiredResult(dynamicObject);
            if (!HRStringUtils.isEmpty(templateResult)) {
                if (resultStr.length() > 0) {
                    resultStr.append('、');
                }
                resultStr.append(templateResult);
            }
            // An empty string means everything passed. Otherwise the joined parts are wrapped in
            // one sentence: a disabled type X plus a template Y give the type part, a 、, then the
            // template part inside that sentence.
            return resultStr.length() > 0
                    ? ResManager.loadKDString("检测到当前所选择的%s不可使用，请重新选择。", "BasedataIsBanRepository_4",
                    "hr-hlcm-business", resultStr.toString()) : "";
        } catch (Exception exception) {
            LOGGER.error("BasedataIsBanRepository.isBasedataBanedFormValidate.error", exception);
            // Any exception from the lookups or from message building is logged, then rethrown as
            // a system-error KDException that carries it as the cause.
            throw new KDException(exception, BosErrorCode.systemError, new Object[0]);
        }
    }

    /**
     * 批量校验实签单位、合同类型、合同模板是否可用，按单据id返回提示信息
     */
    public Map<Long, String> isBasedataBanedFormValidate4List(List<DynamicObject> dynamicObjectList) {
        // Maps each form id to its message, with an empty string meaning nothing to report, so
        // every input form gets an entry. If two forms share an id, the later one's message wins.
        Map<Long, String> resultMap = new HashMap<>();
        try {
            // 实签单位
            List<Long> signcompanyIdList = dynamicObjectList.stream().map(dynamicObject -> dynamicObject.getLong("actualsigncompany.id")).collect(Collectors.toList());
            HRBaseServiceHelper signcompanyHelper = new HRBaseServiceHelper("hbss_signcompany");
            QFilter[] qFilters = {new QFilter("id", "in", signcompanyIdList)};
            String fields = "id,name,status,enable";
            DynamicObject[] signcompanyArray = signcompanyHelper.queryOriginalArray(fields, qFilters);
            // The merge function keeps the first object when an id repeats, so toMap never throws
            // on duplicate keys.
            Map<Long, DynamicObject> signcompanyMap = Arrays.stream(signcompanyArray)
                    .collect(Collectors.toMap(
                            dynamicObject -> dynamicObject.getLong("id"),
                            dynamicObject -> dynamicObject,
                            (a, b) -> a));
            // 合同类型
            List<Long> contracttypeIdList = dynamicObjectList.stream().map(dynamicObject -> dynamicObject.getLong("contracttype.id")).collect(Collectors.toList());
            HRBaseServiceHelper contracttypesHelper = new HRBaseServiceHelper("hbss_contracttypes");
            QFilter[] qFiltersType = {new QFilter("id", "in", contracttypeIdList)};
            // Status is read for types, but only enable is tested below.
            String fieldsType = "id,name,status,enable";
            DynamicObject[] contracttypeArray = contracttypesHelper.queryOriginalArray(fieldsType, qFiltersType);
            Map<Long, DynamicObject> contracttypeMap = Arrays.stream(contracttypeArray)
                    .collect(Collectors.toMap(
                            dynamicObject -> dynamicObject.getLong("id"),
                            dynamicObject -> dynamicObject,
                            (a, b) -> a));
            dynamicObjectList.forEach(dynamicObject -> {
                String errCompany = null;
                String errType = null;
                Long signcompanyId = dynamicObject.getLong("actualsigncompany.id");
                // The lookup runs before the zero check; an id of 0 just finds no entry, and that
                // result is never used.
                DynamicObject signcompany = signcompanyMap.get(signcompanyId);
                if (!signcompanyId.equals(0L)) {
                    if (!"C".equals(signcompany.getString("status"))
                            || !"1".equals(signcompany.getString("enable"))) {
                        errCompany = signcompany.getString("name");
                        LOGGER.info("isBasedataBanedFormValidate.errCompany={0}", errCompany);
                    }
                } else {
                    LOGGER.info("isBasedataBanedFormValidate.errCompany=null");
                }
                // 合同类型
                Long contracttypeId = dynamicObject.getLong("contracttype.id");
                if (!contracttypeId.equals(0L)) {
                    DynamicObject contracttype = contracttypeMap.get(contracttypeId);
                    if (!"1".equals(contracttype.getString("enable"))) {
                        errType = contracttype.getString("name");
                        LOGGER.info("isBasedataBanedFormValidate.errType={0}", errType);
                    }
                }
                StringBuilder resultStr = new StringBuilder();
                List<String> notCheckArr = Arrays.asList("4", "5");
                // Assembly follows the single-form check exactly: types 4 and 5 skip the company
                // part, and 、 separates the parts.
                if (!notCheckArr.contains(dynamicObject.getString("businesstype"))) {
                    // 实签单位有效性
                    if (!HRStringUtils.isEmpty(errCompany)) {
                        resultStr.append(ResManager.loadKDString("【实签单位：%s】", "BasedataIsBanRepository_1",
                                "hr-hlcm-business", errCompany));
                    }
                }
                // 合同类型有效性
                if (!HRStringUtils.isEmpty(errType)) {
                    if (resultStr.length() > 0) {
                        resultStr.append('、');
                    }
                    resultStr.append(ResManager.loadKDString("【合同类型：%s】", "BasedataIsBanRepository_2",
                            "hr-hlcm-business", errType));
                }
                // 合同模板有效性
                String templateResult = templateExpiredResult(dynamicObject);
                if (!HRStringUtils.isEmpty(templateResult)) {
                    if (resultStr.length() > 0) {
                        resultStr.append('、');
                    }
                    resultStr.append(templateResult);
                }
                String errorMsg = resultStr.length() > 0
                        ? ResManager.loadKDString("检测到当前所选择的%s不可使用，请重新选择。", "BasedataIsBanRepository_4",
                        "hr-hlcm-business", resultStr.toString()) : "";
                // Every form gets an entry, even when its message is empty.
                resultMap.put(dynamicObject.getLong("id"), errorMsg);
            });
            return resultMap;
        } catch (Exception exception) {
            LOGGER.error("BasedataIsBanRepository.isBasedataBanedFormValidate.error", exception);
            throw new KDException(exception, BosErrorCode.systemError, new Object[0]);
        }
    }

    /**
     * 签署终止原因的校验操作
     */
    public String isBasedataBanedListValidate(Long id) {
        try {
            HRBaseServiceHelper terminateHelper = new HRBaseServiceHelper("hlcm_terminatercause");
            // Only the enable flag is tested. A cause whose enable is 1 gives an empty string; any
            // other value gives a message that quotes the cause name.
            DynamicObject terminate = terminateHelper.queryOne(id);
            if ("1".equals(terminate.getString("enable"))) {
                return "";
            } else {
                return ResManager.loadKDString("检测到当前所选择的终止原因“%s”已失效，请重新选择。", "BasedataIsBanRepository_5",
                        "hr-hlcm-business",
                        terminate.getString("name")
                );
            }
        } catch (Exception exception) {
            LOGGER.error("BasedataIsBanRepository.isBasedataBanedFormValidate.error", exception);
            throw new KDException(exception, BosErrorCode.systemError, new Object[0]);
        }
    }

    /**
     * Template-only form check. It uses the same sentence wrapper but skips the company and type
     * checks, and it does not wrap exceptions.
     */
    public String isTemplateExpiredValidator(DynamicObject dynamicObject) {
        String expiredResult = templateExpiredResult(dynamicObject);
        if (HRStringUtils.isEmpty(expiredResult)) {
            return "";
        }
        return ResManager.loadKDString("检测到当前所选择的%s不可使用，请重新选择。", "BasedataIsBanRepository_4",
                "hr-hlcm-business",
                expiredResult
        );
    }

    /**
     * Returns just the bracketed template part, or an empty string when every template passes, so
     * callers can join it with the other parts.
     */
    public String templateExpiredResult(DynamicObject dynamicObject) {
        List<String> errTempList = new ArrayList<>();
        DynamicObjectCollection entryList = dynamicObject.getDynamicObjectCollection("entryentity");
        HRBaseServiceHelper templateHelper = new HRBaseServiceHelper("hlcm_contracttemplate");
        // 合同模板有效性
        Object[] ids = entryList.stream()
                .map(entryentity -> entryentity.getLong("contracttemplate.id"))
                .toArray();
        // Templates for all rows are loaded in a single query by their ids.
        DynamicObject[] templateObjects = templateHelper.loadDynamicObjectArray(ids);
        Arrays.stream(templateObjects)
                .forEach(template -> {
                    // The rule matches the one for companies: status must be C and enable must be
                    // 1.
                    if (!"C".equals(template.getString("status"))
                            || !"1".equals(template.getString("enable"))) {
                        String errTemplate = template.getString("name");
                        errTempList.add(errTemplate);
                    }
                });
        if (errTempList.isEmpty()) {
            return "";
        }
        // All failing names share one bracket, joined by 、; templates A and B give one part
        // listing A、B.
        return ResManager.loadKDString("【合同模板：%s】", "BasedataIsBanRepository_3",
                "hr-hlcm-business", String.join("、", errTempList));
    }
}
