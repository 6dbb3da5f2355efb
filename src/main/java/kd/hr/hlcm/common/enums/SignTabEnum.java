/*
 * Sign tabs: the steps of electronic (E_) and paper (P_) signing, with their activity, page and
 * list. A list's id is the page id plus "list", and a list is its own data source.
 */
package kd.hr.hlcm.common.enums;

import java.util.Objects;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * The all, stopped and archived tabs have a null activityId, so getTabEnumByActivity never returns
 * them. A list id is the page id with "list" appended: E_BEGIN's list is
 * "hlcm_electric_beginlist".
 */
public enum SignTabEnum {
    E_ALL(null, "hlcm_electric_all", "电子签署-全部", 0),
    E_BEGIN(1001L, "hlcm_electric_begin", "电子签署-发起签署", 1),
    E_CONFIRM(1002L, "hlcm_electric_confirm", "电子签署-信息确认", 2),
    E_ESIGN(1003L, "hlcm_electric_esign", "电子签署-员工签署", 3),
    E_CSIGN(1004L, "hlcm_electric_csign", "电子签署-企业签署", 4),
    E_CHECK(1005L, "hlcm_electric_check", "电子签署-审核归档", 5),
    E_STOP(null, "hlcm_electric_stop", "电子签署-已终止", 6),
    E_ARCHIVE(null, "hlcm_electric_archive", "电子签署-已归档", 7),
    P_BEGIN(1011L, "hlcm_paper_begin", "纸质签署-发起签署", 8),
    P_COMP(1012L, "hlcm_paper_comp", "纸质签署-用印", 9),
    P_CHECK(1013L, "hlcm_paper_check", "纸质签署-审核归档", 10),
    P_STOP(null, "hlcm_paper_stop", "纸质签署-已终止", 11),
    P_ARCHIVE(null, "hlcm_paper_archive", "纸质签署-已归档", 12);

    private final Long activityId;
    private final String formId;
    private final MultiLangEnumBridge formName;

    /**
     * The index forms the resource key "SignTabEnum_<index>" in "hr-hlcm-common", so each constant
     * needs a distinct index.
     */
    SignTabEnum(Long activityId, String formId, String formName, int index) {
        this.activityId = activityId;
        this.formId = formId;
        this.formName = new MultiLangEnumBridge(formName, "SignTabEnum_" + index, "hr-hlcm-common");
    }

    public Long getActivityId() {
        return activityId;
    }

    public String getListFormId() {
        return formId + "list";
    }

    /**
     * The source list and the list share one id, so both methods return formId + "list".
     */
    public String getSourceListFormId() {
        return getListFormId();
    }

    public MultiLangEnumBridge getFormName() {
        return formName;
    }

    /**
     * 按页面或列表标识取页签
     */
    public static SignTabEnum getSignEnum(String formId) {
        // Accepts either the page id or the list id, so both "hlcm_paper_comp" and
        // "hlcm_paper_complist" give P_COMP. An unknown id or a null id gives null.
        for (SignTabEnum tab : values()) {
            if (tab.formId.equals(formId) || tab.getListFormId().equals(formId)) {
                return tab;
            }
        }
        return null;
    }

    public static SignTabEnum getTabEnumByActivity(Long activityId) {
        for (SignTabEnum tab : values()) {
            // The non-null test matters: Objects.equals(null, null) is true, so without it a null
            // activityId would match E_ALL. With it, 1012 gives P_COMP and null gives null.
            if (tab.activityId != null && Objects.equals(tab.activityId, activityId)) {
                return tab;
            }
        }
        return null;
    }

    private static SignTabEnum getByListFormId(String listFormId) {
        for (SignTabEnum tab : values()) {
            // Only list ids match here, unlike getSignEnum. A page id such as
            // "hlcm_electric_begin" gives null.
            if (tab.getListFormId().equals(listFormId)) {
                return tab;
            }
        }
        return null;
    }

    /**
     * 列表行打开的页面标识
     */
    public static String getFormIdByListFormId(String listFormId) {
        SignTabEnum tab = getByListFormId(listFormId);
        // For example, "hlcm_electric_checklist" gives the page id "hlcm_electric_check". An
        // unknown list gives null.
        return tab == null ? null : tab.formId;
    }

    /**
     * 列表名称，未知列表为空串
     */
    public static String getTableNameByListFormId(String listFormId) {
        SignTabEnum tab = getByListFormId(listFormId);
        // The tab name is loaded in the current language. An unknown list gives an empty string,
        // not null.
        return tab == null ? "" : tab.formName.loadKDString();
    }
}
