// Stand-in for the host platform's keyword mapping of a contract template version.
package kd.hr.hbp.common.model.econtract;

import java.util.ArrayList;
import java.util.List;

public class KeyWordMappingParam {
    private long contempVid;
    private long mainContempId;
    private String mainEntityNumber;
    private List<KeyWordMappingEntryParam> entryParam = new ArrayList<>();

    public long getContempVid() {
        return contempVid;
    }

    public void setContempVid(long contempVid) {
        this.contempVid = contempVid;
    }

    public long getMainContempId() {
        return mainContempId;
    }

    public void setMainContempId(long mainContempId) {
        this.mainContempId = mainContempId;
    }

    public String getMainEntityNumber() {
        return mainEntityNumber;
    }

    public void setMainEntityNumber(String mainEntityNumber) {
        this.mainEntityNumber = mainEntityNumber;
    }

    public List<KeyWordMappingEntryParam> getEntryParam() {
        return entryParam;
    }

    public void setEntryParam(List<KeyWordMappingEntryParam> entryParam) {
        this.entryParam = entryParam;
    }
}
