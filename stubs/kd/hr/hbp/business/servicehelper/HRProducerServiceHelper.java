// Stand-in for the host platform's MQ producer: a published message is recorded, not sent.
package kd.hr.hbp.business.servicehelper;

import com.alibaba.fastjson.JSON;

import standin.Recorder;

public class HRProducerServiceHelper {
    public static void publish(String region, String queue, Object message) {
        Recorder.record("mq", "publish " + region + "/" + queue + " " + JSON.toJSONString(message));
    }
}
