/*
 * Handles to-do messages from the queue. Each map-shaped message is turned into JSON and read
 * back. It is then processed under a distributed lock keyed by its instanceId, so deliveries for
 * one instance do not run at the same time. Only messages without an eventType reach
 * ISignActivity. Handled messages are acknowledged, failures are denied and rethrown, and non-map
 * messages are discarded.
 */
package kd.hr.hlcm.business.activtity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dlock.DLock;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.hr.hbp.business.service.message.HRMessageConsumer;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;

/**
 * 待办消费者
 *
 */
public class ActivityConsumer extends HRMessageConsumer {
    private static final Log LOGGER = LogFactory.getLog(ActivityConsumer.class);

    @Override
    public void consumeMessage(Object message, String messageId, boolean resend, MessageAcker messageAcker) {
        // The message is serialized first so the map can be parsed back as a JSONObject with typed
        // getters such as getLong.
        String msgStr = JSON.toJSONString(message);
        LOGGER.info("ActivityConsumer receive  message");
        if (message instanceof Map) {
            // 加锁处理重复消息重复处理问题
            JSONObject messageMap = JSON.parseObject(msgStr);
            Long instanceId = messageMap.getLong("instanceId");
            // Example: instanceId 42 gives the key HLCMActivityConsumer_42, so every delivery for
            // instance 42 contends for the same lock.
            String lockKey = "HLCMActivityConsumer_" + instanceId.toString();
            DLock lock = DLock.create(lockKey);
            LOGGER.info("lock key |{}", lockKey);
            try {
                lock.lock();
                String eventType = messageMap.getString("eventType");
                // A message that carries any eventType skips the handler but is still acknowledged
                // below, so it is consumed without being processed.
                if (HRStringUtils.isEmpty(eventType)) {
                    // 代办类型的消息
                    ISignActivity.getInstance().handleMessage(messageMap);
                }
                // 消息处理成功
                messageAcker.ack(messageId);
                lock.unlock();
                LOGGER.info("ActivityConsumer handleMessage success");
            } catch (Exception exp) {
                LOGGER.error("handleMessage error", exp);
                // The message is denied rather than acknowledged, then the failure is rethrown
                // wrapped as a system error.
                messageAcker.deny(messageId);
                lock.unlock();
                // 抛出异常
                throw new KDException(exp, BosErrorCode.systemError);
            }
        } else {
            LOGGER.warn("messageId is null or message is not type of map");
            // 抛弃消息
            messageAcker.discard(messageId);
        }
    }
}
