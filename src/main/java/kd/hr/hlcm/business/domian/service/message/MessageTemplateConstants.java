/*
 * Holds constant keys for the contract module's SMS and message templates, plus a fixed mapping
 * from change item fields to the fields holding their changed values.
 */
package kd.hr.hlcm.business.domian.service.message;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Fields in an interface are implicitly public static final. mapKeys is an ImmutableMap, so
 * mapKeys.get("name") gives chgname and any attempt to modify it throws.
 */
public interface MessageTemplateConstants {
    // 员工签署协议消息短信模板常量
    String HLCM_EMPSIGNCONTRACT_SMS = "hlcm_empsigncontract_sms";

    // 作废通知短信模板
    String HLCM_INVALIDATECONTRACT_SMS = "hlcm_invalidatecontract_sms";

    // 员工签署协议消息云之家模板常量
    String HLCM_EMPSIGNCONTRACT_YZJ = "hlcm_empsigncontract_yzj";

    // 法定实体变更常量模版
    String HLCM_LAWENTITYCHG = "hlcm_lawentitychg";

    // 法定实体变更发起人员离职处理常量模版
    String HLCM_LAWENTITYLOGOUT = "hlcm_lawentitylogout";

    // 劳动合同管理功能标识
    String CONTRACT_MANAGEID = "2DDMMJ=V6E3X";

    // 员工签署协议提醒
    String HLCM_EMPSIGNCONTRACT_REMINDER = "hlcm_empsigncontract_reminder";

    // 【劳动关系变更 - 合同变更对比】 变动项和变动后值字段映射
    Map<String, String> mapKeys = new ImmutableMap.Builder<String, String>()
            .put("name", "chgname")
            .put("entitytype", "chgentitytype")
            .put("propctl", "chgpropctl")
            .put("description", "chgdescription").build();
}
