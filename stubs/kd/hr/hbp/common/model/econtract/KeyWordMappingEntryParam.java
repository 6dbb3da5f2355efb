// Stand-in for the host platform's keyword-mapping row: a template keyword, the common variable it takes and its language.
package kd.hr.hbp.common.model.econtract;

public class KeyWordMappingEntryParam {
    private String wordField;
    private long commonVarId;
    private String lang;

    public String getWordField() {
        return wordField;
    }

    public void setWordField(String wordField) {
        this.wordField = wordField;
    }

    public long getCommonVarId() {
        return commonVarId;
    }

    public void setCommonVarId(long commonVarId) {
        this.commonVarId = commonVarId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
