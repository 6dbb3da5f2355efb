// Stand-in for the host platform's history-model revise answer: the versions as stored after the revision.
package kd.hr.hbp.common.model.history.param;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class HisReviseReturnData {
    private final List<DynamicObject> successDataList;

    public HisReviseReturnData(List<DynamicObject> successDataList) {
        this.successDataList = successDataList;
    }

    public List<DynamicObject> getSuccessDataList() {
        return successDataList;
    }
}
