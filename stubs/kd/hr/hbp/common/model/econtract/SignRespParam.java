// Stand-in for the host platform's e-signing response: the signing task's number, its signing page and its documents.
package kd.hr.hbp.common.model.econtract;

import java.util.ArrayList;
import java.util.List;

public class SignRespParam {
    private String contractNo;
    private String handSignUrl;
    private final SealInfo sealInfo = new SealInfo();

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    /** The identity check page: none here, so the signer goes straight to the signing page. */
    public String getAuthUrl() {
        return null;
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
