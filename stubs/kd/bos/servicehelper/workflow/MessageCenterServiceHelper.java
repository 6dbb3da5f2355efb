// Stand-in for the host platform's message centre: each message is recorded as sent; one with no receiver
// (no user ids and no phone numbers) fails.
package kd.bos.servicehelper.workflow;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.workflow.engine.msg.info.MessageInfo;
import standin.Recorder;

public class MessageCenterServiceHelper {

    public static void sendMessage(MessageInfo message) {
        String fault = fault(message);
        if (fault != null) {
            throw new IllegalArgumentException(fault);
        }
        Recorder.record("MessageCenter", "send " + message);
    }

    /** Sends each message; the reply holds success and, under data, the failed messages with their reasons. */
    public static Map<String, Object> batchSendMessages(List<MessageInfo> messages) {
        Map<MessageInfo, String> failMsgs = new LinkedHashMap<>();
        for (MessageInfo message : messages) {
            String fault = fault(message);
            if (fault == null) {
                Recorder.record("MessageCenter", "send " + message);
            } else {
                failMsgs.put(message, fault);
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("failMsgs", failMsgs);
        Map<String, Object> reply = new HashMap<>();
        reply.put("success", failMsgs.size() < messages.size());
        reply.put("data", data);
        if (!failMsgs.isEmpty()) {
            reply.put("description", failMsgs.values().iterator().next());
        }
        return reply;
    }

    private static String fault(MessageInfo message) {
        boolean users = message.getUserIds() != null && !message.getUserIds().isEmpty();
        boolean phones = message.getParams() != null && message.getParams().get("phone") instanceof List
            && !((List<?>) message.getParams().get("phone")).isEmpty();
        return users || phones ? null : "message has no receiver";
    }
}
