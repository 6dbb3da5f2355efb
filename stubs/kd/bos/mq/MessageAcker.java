// Stand-in for the host platform's MQ message acknowledger: the consumer acks, denies or discards a message.
package kd.bos.mq;

public interface MessageAcker {

    void ack(String messageId);

    void deny(String messageId);

    void discard(String messageId);
}
