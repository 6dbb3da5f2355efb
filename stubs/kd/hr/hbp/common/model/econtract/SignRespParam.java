// Stand-in for the host platform's e-signing response: the signing task's number, its pages and its documents.
package kd.hr.hbp.common.model.econtract;

import java.util.ArrayList;
import java.util.List;

public class SignRespParam {
    private String contractNo;
    private String authUrl;
    private String handSignUrl;
    private final SealInfo sealInfo = new SealInfo();

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public String getHandSignUrl() {
        return handSignUrl;
    }

    public void setHandSignUrl(String handSignUrl) {
        this.handSignUrl = handSignUrl;
    }

    public SealInfo getSealInfo() {
        return sealInfo;
    }

    /** The signed documents, one download address per document. */
    public static class SealInfo {
        private final List<String> downloadUrlList = new ArrayList<>();

        public List<String> getDownloadUrlList() {
            return downloadUrlList;
        }
    }
}
