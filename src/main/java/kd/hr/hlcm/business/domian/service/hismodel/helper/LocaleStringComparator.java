/*
 * Compares multilingual texts one language at a time over the languages the platform has enabled,
 * and checks whether such a text is empty in every one. The language list is fetched lazily from
 * IInteService by init and cached in the instance. The package-level comparison and emptiness
 * methods therefore rely on init having run first, through isBizEmpty or getEnabledLangList.
 * setCompareEmpty switches the rule used by doCompareAnyMatch, and errorNumber keeps the language
 * number of the last match found.
 */
package kd.hr.hlcm.business.domian.service.hismodel.helper;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.common.util.HRStringUtils;

public class LocaleStringComparator {

    /**
     * Null until init runs; afterwards it stays cached for the life of the instance.
     */
    List<EnabledLang> enabledLangList;
    /**
     * Set only when doCompareAnyMatch finds a match; a later call that finds none leaves the old
     * value in place.
     */
    String errorNumber ;
    boolean isCompareEmpty = false;
    /**
     * 是否是业务上为空
     * @param n name
     * @return boolean
     */
    public boolean isBizEmpty(ILocaleString n) {
        // Loads the languages before isEmpty iterates them, and a null text counts as empty.
        this.init();
        if (n == null) {
            return true;
        }
        return isEmpty(n);
    }

    /**
     * 所有启用语言下均相等才为true
     *
     * @param n1 object1
     * @param n2 object2
     * @return boolean
     */
    private boolean doCompareAllMatch(ILocaleString n1, ILocaleString n2) {
        // Stops at the first language whose values differ.
        for (EnabledLang lang : enabledLangList) {
            if (!this.equals((String) n1.getItem(lang.getNumber()), (String) n2.getItem(lang.getNumber()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 这里面是任意一个匹配为true
     *
     * @param n1 object1
     * @param n2 object2
     * @return boolean
     */
    boolean doCompareAnyMatch(ILocaleString n1, ILocaleString n2) {

        for (EnabledLang lang : enabledLangList) {
            String key = lang.getNumber();
            // 比较空值时，两者相等（含均为空）即视为匹配
            if (isCompareEmpty) {
                if (this.equals((String) n1.getItem(key), (String) n2.getItem(key))) {
                    this.errorNumber = key;
                    return true;
                }
                continue;
            }

            String item1 = (String) n1.getItem(key);
            String item2 = (String) n2.getItem(key);
            // Example: with languages zh_CN and en, n1 = {zh_CN "A", en ""} and n2 = {zh_CN "B",
            // en ""}. Here zh_CN differs and en is empty on both sides, so the result is false.
            // With isCompareEmpty set, the en values are equal, so the result is true and
            // errorNumber becomes "en".
            if (!isEmpty(item1) && !isEmpty(item2) && item1.equals(item2)) {
                this.errorNumber = key;
                return true;
            }
        }

        return false;
    }

    /**
     * 延迟加载启用的语言
     */
    void init() {
        // The check makes repeat calls cheap: the service is asked only once per instance.
        if (this.enabledLangList == null) {
            IInteService service = ServiceFactory.getService(IInteService.class);
            this.enabledLangList = service.getEnabledLang();
        }
    }

    /**
     * 多语言文本在所有启用语言下是否均为空
     *
     * @param n name
     * @return boolean
     */
    boolean isEmpty(ILocaleString n) {
        for (EnabledLang lang : enabledLangList) {
            if (!isEmpty((String) n.getItem(lang.getNumber()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 字符串是否为空
     *
     * @param str str
     * @return boolean
     */
    boolean isEmpty(String str) {
        return HRStringUtils.isEmpty(str);
    }

    /**
     * 字符串是否相等
     *
     * @param strA strA
     * @param strB strB
     * @return boolean
     */
    boolean equals(String strA, String strB) {
        return HRStringUtils.equals(strA, strB);
    }

    public String getErrorNumber() {
        return errorNumber;
    }

    public void setCompareEmpty(boolean compareEmpty) {
        isCompareEmpty = compareEmpty;
    }

    public List<EnabledLang> getEnabledLangList() {
        init();
        return enabledLangList;
    }

}
