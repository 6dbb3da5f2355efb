/*
 * Declares the messaging operations for the contract module. These cover notifying people to start
 * or urge signing, sending SMS and in-app messages, building a MessageInfo from a MsgEntity, and
 * sending termination notices. SendMessageServiceImpl is shared as the single instance.
 */
package kd.hr.hlcm.business.domian.service.message;

import java.util.List;
import java.util.Map;

import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hlcm.business.domian.service.message.impl.SendMessageServiceImpl;
import kd.hr.hlcm.common.entity.MsgEntity;

/**
 * The four-argument sendSms overload is deprecated; the five-argument one also takes employee ids
 * and a business type. buildMessageInfo only builds a message, and sending it is a separate call
 * to sendMessage or batchSendMessage.
 */
public interface ISendMessageService {

    /**
     * Returns the same shared implementation on every call.
     */
    static ISendMessageService getInstance() {
        return (ISendMessageService) InstanceGenUtil.getSingletonInstance(SendMessageServiceImpl.class);
    }

    /**
     * 发送发起人员签署协议消息
     * @param contractId
     */
    void beginSignSendMessage(Long contractId);

    /**
     * 发送短信
     * @param infoId
     * @param sendMessage
     * @param phoneList
     */
    @Deprecated
    void sendSms(Long infoId, String sendMessage, List<String> phoneList);

    /**
     * 批量发送短信
     * @param infoId
     * @param sendMessage
     * @param phoneList
     */
    void sendSms(Long infoId, String sendMessage, List<String> phoneList, List<Long> employeeIds, String bizType);

    /**
     * 发消息
     * @param infoId
     * @param userIdList
     * @param subject
     * @param msgContent
     */
    void sendMessage(Long infoId, List<Long> userIdList, String subject, String msgContent);

    /**
     * 异步发送消息
     * @param messageInfo
     *  要发送的消息
     */
    void sendMessage(MessageInfo messageInfo);

    /**
     * 构建消息
     * @param msgEntity
     *  消息内容
     * @return
     *  MessageInfo 对象
     */
    MessageInfo buildMessageInfo(MsgEntity msgEntity);

    /**
     * 发送作废通知消息
     * @param contractId
     *  作废的电子协议合同id
     * @param actionId
     *  终止变动id
     */
    void sendTerminateMsg(Long contractId, String actionId);

    /**
     * 发起人发起签署短信
     * @param employeeId
     */
    void beginSignSendSms(long contractId, Long employeeId);

    /**
     * 批量发送消息
     * @param messageInfos
     * @return
     */
    Map<String, Object> batchSendMessage(List<MessageInfo> messageInfos);

    /**
     * 给未签署的发起人发送短信通知
     * @param contractIds
     * @return Map<String, Object>
     */
    Map<String, Object> urgeSignMessage(List<Long> contractIds);
}
