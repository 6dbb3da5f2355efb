// Stand-in for the shared service centre's SLA service: records the call; no SLA is tracked here,
// so no task has SLA info.
package kd.sdk.hr.ssc.business.mservice.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;
import standin.Recorder;

public class SSCSLAServiceHelper {

    public static Map<Long, SLATimeInfoDTO> getSLAInfoByIds(List<Long> taskIds) {
        Recorder.record("ssc", "getSLAInfoByIds(" + taskIds + ")");
        return new HashMap<>();
    }
}
