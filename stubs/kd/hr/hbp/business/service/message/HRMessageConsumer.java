// Stand-in for the host platform's HR MQ consumer base: the host hands each message to consumeMessage.
package kd.hr.hbp.business.service.message;

import kd.bos.mq.MessageAcker;

public abstract class HRMessageConsumer {
    public abstract void consumeMessage(Object message, String messageId, boolean resend, MessageAcker acker);
}
