/*
 * Sends contract-signing notifications: in-app messages, reminders, termination notices and SMS
 * for sign bills and contracts. Most paths read a msg_template record by its number for channel,
 * type and entity, fill a MsgEntity, turn it into a MessageInfo through buildMessageInfo, and
 * dispatch it through MessageCenterServiceHelper. Mobile links are built from the domain context
 * URL plus a mobile.html query string. For SMS and reminders, these links are turned into safe
 * short links by the hbss service before sending. Lookup and send failures are logged and rethrown
 * as KDBizException, so callers see one business exception type.
 */
package kd.hr.hlcm.business.domian.service.message.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.BosUserRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.message.ISendMessageService;
import kd.hr.hlcm.business.mq.MessageTemplateParser;
import kd.hr.hlcm.common.entity.MsgEntity;

/**
 * Each public path repeats the same template step: when the msg_template record is missing, the
 * channel, type, entity number and nest bill number stay unset on the outgoing message.
 */
public class SendMessageServiceImpl implements ISendMessageService {

    /**
     * log
     */
    private static final Log LOGGER = LogFactory.getLog(SendMessageServiceImpl.class);


    //发送电子签消息查询的字段
    private static final String BEGIN_SIGN_MESSAGE_SELECT_PROPERTIES = "empnumber,empphone";

    /**
     * Sends the in-app message first and the SMS second, both for one sign bill. Only the lookup
     * phase is wrapped, so a failure there stops both sends; an employee with no enabled user
     * fails that phase too, so the SMS step always has userIds.get(0).
     */
    @Override

    public void beginSignSendMessage(Long signBillId) {
        LOGGER.info("begin sign send message start,signBillId:{}", signBillId);
        DynamicObject signBillDy = null;
        String mobContentUrl = null;
        List<Long> userIds = null;
        StringBuilder mobContentUrlSb = new StringBuilder();
        try {
            // Only empnumber and empphone are loaded, and they are the only fields read later in
            // this method.
            signBillDy = CommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase",
                    BEGIN_SIGN_MESSAGE_SELECT_PROPERTIES, signBillId);
            //1.动态拼接发送的移动端的地址
            mobContentUrlSb.append(UrlService.getDomainContextUrl()).append(
                    String.format(Locale.ROOT, "/mobile.html?form=%s&id=%s", "hlcm_signinitialization", signBillId))
                    .append("&accountId="+RequestContext.get().getAccountId());
            // For sign bill id 1001 the result is the domain context URL followed by
            // /mobile.html?form=hlcm_signinitialization&id=1001&accountId= and the current account
            // id.
            mobContentUrl = mobContentUrlSb.toString();

            // The employee number is the only key used to resolve the receiving user accounts.
            String empNumber = signBillDy.getString("empnumber");
            //2.发送消息时需要账号id
            userIds = BosUserRepository.getBosUserIds(Lists.newArrayList(empNumber));
            if (userIds == null || userIds.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("获取发送消息的用户信息失败。", "SendMessageServiceImpl_0", "hr-hlcm-business"));
            }
        } catch (Exception exception) {
            // Any exception from the query, URL building or user lookup becomes the same localized
            // "user info" business error, and the original cause stays only in the log.
            LOGGER.error("begin sign send message error", exception);
            throw new KDBizException(ResManager.loadKDString("获取发送消息的用户信息失败。", "SendMessageServiceImpl_0", "hr-hlcm-business"));
        }
        //3.发送消息
        sendMessage(signBillId, userIds, mobContentUrl, mobContentUrl);
        //4.转换为安全登录短链后发送短信
        String safeLoginUrl = this.transToSafeLoginUrl(mobContentUrl, "1060_S",String.valueOf(userIds.get(0)));
        // The SMS goes only to the phone stored on the sign bill. Its link is the safe short link
        // built with config number 1060_S for the first resolved user, not the long URL used by
        // the in-app message.
        sendSms(signBillId, safeLoginUrl, Lists.newArrayList(signBillDy.getString("empphone")));
        LOGGER.info("begin sign send message end");
    }

    /**
     * long2short转换
     * @param mobileHtmlUrl 移动端URL
     * @param safeTimeConfigNumber 配置号
     * @param candidateId 候选人id
     * @return String 短链
     */
    public String transToSafeLoginUrl(String mobileHtmlUrl, String safeTimeConfigNumber,String candidateId){
        // Calls longToShortByConfig on the hbss IHBSSSafeUrlService through the dispatch helper,
        // passing the long URL, the config number and the candidate id in that order, then casts
        // the reply to SafeUrlDTO.
        SafeUrlDTO shortUrlDTO = (SafeUrlDTO) DispatchServiceHelper.invokeBizService("hrmp", "hbss",
                "IHBSSSafeUrlService", "longToShortByConfig", new Object[]{mobileHtmlUrl,safeTimeConfigNumber,candidateId});
        LOGGER.info(shortUrlDTO.toString());

        // Only the safe URL string leaves this method, while the whole DTO is written to the log.
        return shortUrlDTO.getSafeUrl();
    }

    /**
     * 根据指定用户发送消息
     *
     * @param signBillId    签署单ID
     * @param userIds       用户ID
     * @param contentUrl    PC端的URL
     * @param mobContentUrl 移动端的URL
     */
    @Override
    public void sendMessage(Long signBillId, List<Long> userIds, String contentUrl, String mobContentUrl) {
        LOGGER.info("==SendMessageServiceImpl#sendMessage#start");

        // The three fields read here are the ones copied onto the MsgEntity below, and
        // msgentity.id feeds both the entity number and the nest bill number.
        String selectProperties = String.join(",",
                "msgchannel", "msgtype", "msgentity.id");
        //根据编码值查询通知配置
        DynamicObject msgTemplate = CommonRepository.queryDynamicObjectByNumber(
                "msg_template", selectProperties, "hlcm_empsigncontract_yzj");

        MsgEntity msgEntity = new MsgEntity();
        msgEntity.setUserIds(userIds);
        msgEntity.setSource("hlcm");
        msgEntity.setTemplateNumber("hlcm_empsigncontract_yzj");
        msgEntity.setBizDataId(signBillId);
        msgEntity.setMobContentUrl(mobContentUrl);
        msgEntity.setContentUrl(contentUrl);
        // When no template with this number exists, the message is still built and sent, carrying
        // only users, source, template number, business id and URLs.
        if (!HRObjectUtils.isEmpty(msgTemplate)) {
            msgEntity.setNotifyType(msgTemplate.getString("msgchannel"));
            msgEntity.setType(msgTemplate.getString("msgtype"));
            msgEntity.setEntityNumber(msgTemplate.getString("msgentity.id"));
            msgEntity.setNestBillNo(msgTemplate.getString("msgentity.id"));
        }

        // Title and content are produced inside buildMessageInfo from the hlcm_empsigncontract_yzj
        // template and the sign bill id.
        MessageInfo messageInfo = buildMessageInfo(msgEntity);
        sendMessage(messageInfo);
        LOGGER.info("==SendMessageServiceImpl#sendMessage#END");
    }

    /**
     * 向指定手机号发送短信
     *
     * @param signBillId       签署单ID
     * @param mobileContentUrl 移动端的URL
     * @param phoneList        手机号
     */
    @Override
    public void sendSms(Long signBillId, String mobileContentUrl, List<String> phoneList) {
        LOGGER.info("SendMessageServiceImpl#sendSms#start");

        // This overload builds the MessageInfo by hand instead of going through buildMessageInfo.
        // item1 of the parsed tuple becomes the title and item2 the body text.
        Tuple<String, String> messageContext = MessageTemplateParser.getMessageContext("hlcm_empsigncontract_sms", signBillId);
        String selectProperties = String.join(",", "msgchannel", "msgtype", "msgentity.id");
        DynamicObject msgTemplate = CommonRepository.queryDynamicObjectByNumber("msg_template", selectProperties, "hlcm_empsigncontract_sms");

        // The link is appended directly after the parsed body with no separator, so any spacing
        // must come from the template text itself.
        String content = messageContext.item2 + mobileContentUrl;

        //组装短信参数
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setContent(content);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phoneList);
        params.put("bizDescprtion", "bizUseOldImpl");

        messageInfo.setParams(params);
        // The channel is fixed to sms here. The template record only contributes the entity
        // number.
        messageInfo.setNotifyType("sms");
        messageInfo.setTitle(messageContext.item1);
        messageInfo.setTemplateNumber("hlcm_empsigncontract_sms");
        if (!HRObjectUtils.isEmpty(msgTemplate)) {
            messageInfo.setEntityNumber(msgTemplate.getString("msgentity.id"));
        }
        // Send failures use a separate resource key from the lookup failure, so callers can tell
        // the two apart by message.
        try {
            MessageCenterServiceHelper.sendMessage(messageInfo);
        } catch (Exception e) {
            LOGGER.error("send sms error", e);
            throw new KDBizException(ResManager.loadKDString("发送短信失败", "SendMessageServiceImpl_3", "hr-hlcm-business"));
        }
        LOGGER.info("SendMessageServiceImpl#sendSms#end");
    }

    /**
     * 发送短信和消息
     *
     * @param contractId         合同ID
     * @param contractTemplateId 合同模板ID
     */
    @Override
    public void beginSignSendSms(long contractId, Long contractTemplateId) {
        // Unlike the sign bill path, no safe short link is made here: the raw mobile URL goes into
        // the message.
        LOGGER.info("beginSignSendSms start,contractId:{},contractTemplateId:{}", contractId, contractTemplateId);
        DynamicObject contractDy;
        String mobileContentUrl;
        List<Long> bosUserIds ;
        try{
            contractDy = CommonRepository.queryDynamicObjectByPk("hlcm_contract", "empnumber,empphone", contractId);
            String MOBILE_HTML_URL = "/mobile.html?form=%s&contractId=%s&templateId=%s";
            // For contractId 5 and contractTemplateId 7 the path is
            // /mobile.html?form=hlcm_invalidateloadpage&contractId=5&templateId=7. A null template
            // id is formatted by String.format as the text null.
            mobileContentUrl = UrlService.getDomainContextUrl() + String.format(Locale.ROOT,MOBILE_HTML_URL,
                    "hlcm_invalidateloadpage", contractId, contractTemplateId);
            String empNumber = contractDy.getString("empnumber");
            bosUserIds = BosUserRepository.getBosUserIds(Lists.newArrayList(empNumber));
        } catch (Exception exception) {
            LOGGER.error("beginSignSendSms error", exception);
            throw new KDBizException(ResManager.loadKDString("获取发送消息的用户信息失败。", "SendMessageServiceImpl_0", "hr-hlcm-business"));
        }
        // Delegates to the five-argument sendSms with the invalidate-contract template number and
        // the resolved user ids.
        sendSms(contractId, mobileContentUrl, Lists.newArrayList(contractDy.getString("empphone")),
                bosUserIds, "hlcm_invalidatecontract_sms");
        LOGGER.info("beginSignSendSms end");
    }

    @Override
    public Map<String, Object> urgeSignMessage(List<Long> signBillIdList) {
        LOGGER.info("begin sign send message start,signBillId:{}", signBillIdList);
        // An empty or null id list returns an empty map before any query or send.
        if (signBillIdList == null || signBillIdList.isEmpty()) {
            return Collections.emptyMap();
        }
        DynamicObject[] signBillDyColl = null;
        Map<String,Long> bosUserMap = null;
        // Keys are sign bill ids, so each bill whose employee has an enabled user yields exactly one
        // reminder even when several bills share an employee.
        Map<Long,String> signBillId2EmpNumberMap = new HashMap<>(16);
        QFilter qFilter = new QFilter("id", "in",  signBillIdList);
        signBillDyColl = CommonRepository.queryDynamicObjectByFilters("hlcm_contractapplybase",
                BEGIN_SIGN_MESSAGE_SELECT_PROPERTIES, new QFilter[]{qFilter}, null, -1);
        // Ids that match no sign bill are simply dropped. If none match, nothing is sent and an
        // empty map is returned.
        if (signBillDyColl == null || signBillDyColl.length < 1) {
            return Collections.emptyMap();
        }
        for (DynamicObject signBillDy : signBillDyColl) {
            long signBillId = signBillDy.getLong("id");
            String empNumber = signBillDy.getString("empnumber");
            signBillId2EmpNumberMap.put(signBillId, empNumber);
        }
        // Only enabled users whose number equals one of the collected employee numbers are
        // considered.
        QFilter bosUserFilter = new QFilter("number", "in", signBillId2EmpNumberMap.values())
            .and("enable", "=", "1");
        try {
            DynamicObject[] bosUserDyColl = BosUserRepository.getInstance().query("id,number",
                new QFilter[] { bosUserFilter });
            // The merge function keeps the first user found when two enabled users share a number,
            // so the map never throws on duplicate keys.
            bosUserMap = Arrays.stream(bosUserDyColl).collect(
                Collectors.toMap(dy -> dy.getString("number"), dy -> dy.getLong("id"), (v1,v2) -> v1));
        }catch (Exception exception){
            LOGGER.error("begin sign send message error", exception);
            throw new KDBizException(ResManager.loadKDString("获取发送消息的用户信息失败。", "SendMessageServiceImpl_0", "hr-hlcm-business"));
        }

        LOGGER.info("==SendMessageServiceImpl#sendMessage#start");

        String selectProperties = String.join(",",
            "msgchannel", "msgtype", "msgentity.id");
        //根据编码值查询通知配置
        DynamicObject template = CommonRepository.queryDynamicObjectByNumber(
            "msg_template", selectProperties, "hlcm_empsigncontract_reminder");
        List<MessageInfo> messageInfoList = new ArrayList<>(10);
        for (Map.Entry<Long, String> entry : signBillId2EmpNumberMap.entrySet()) {
            Long signBillId = entry.getKey();
            String empNumber = entry.getValue();
            // The lookup returns null for an employee with no enabled user account; such a bill is
            // skipped and gets no reminder.
            Long userId = bosUserMap.get(empNumber);
            if (userId == null) {
                continue;
            }
            //动态拼接发送的移动端的地址
            String mobContentUrl = UrlService.getDomainContextUrl() + String.format(Locale.ROOT,
                    "/mobile.html?form=%s&id=%s", "hlcm_signinitialization", signBillId)
                    +"&accountId="+RequestContext.get().getAccountId();
            // The short link is created per bill, so a batch of N bills makes N calls to the hbss
            // service before anything is sent.
            String safeLoginUrl = transToSafeLoginUrl(mobContentUrl, "1060_S",String.valueOf(userId));
            MsgEntity msgEntity = new MsgEntity();
            msgEntity.setUserIds(Collections.singletonList(userId));
            msgEntity.setSource("hlcm");
            msgEntity.setTemplateNumber("hlcm_empsigncontract_reminder");
            msgEntity.setBizDataId(signBillId);
            // In reminders the mobile URL carries the safe short link while the PC content URL
            // keeps the long mobile link.
            msgEntity.setMobContentUrl(safeLoginUrl);
            msgEntity.setContentUrl(mobContentUrl);
            if (!HRObjectUtils.isEmpty(template)) {
                msgEntity.setNotifyType(template.getString("msgchannel"));
                msgEntity.setType(template.getString("msgtype"));
                msgEntity.setEntityNumber(template.getString("msgentity.id"));
                msgEntity.setNestBillNo(template.getString("msgentity.id"));
            }
            MessageInfo messageInfo = buildMessageInfo(msgEntity);
            messageInfoList.add(messageInfo);
        }

        LOGGER.info("begin sign send message end");
        // All reminders go out in one batch call, and the message center result map is returned to
        // the caller unchanged.
        return batchSendMessage(messageInfoList);
    }

    @Override
    public Map<String, Object> batchSendMessage(List<MessageInfo> messageInfoList) {
        // Null or empty input returns an empty map without contacting the message center.
        if(messageInfoList == null || messageInfoList.isEmpty()){
            return Collections.emptyMap();
        }
        try {
            LOGGER.info("sendMessage messageInfo:{}", messageInfoList.toString());
            Map<String, Object> result = MessageCenterServiceHelper.batchSendMessages(messageInfoList);
            LOGGER.info("sendMessage result:{}", result);
            return result;
        } catch (Exception exception) {
            LOGGER.error("sendMessage fail", exception);
            // The wrapped exception uses fixed English text instead of a resource string, and the
            // cause is only logged.
            throw new KDBizException("send message fail");
        }
    }

    /**
     * 按模板编码向当前用户发送终止消息
     *
     * @param bizDataId   单据ID
     * @param templateNum 模板编码
     */
    @Override
    public void sendTerminateMsg(Long bizDataId, String templateNum) {
        // The receiver is always the user of the current request, not a user derived from the
        // business data.
        long currUserId = RequestContext.get().getCurrUserId();

        String selectProperties = String.join(",",
                "msgchannel", "msgtype", "msgentity.id");

        DynamicObject msgTemplate = CommonRepository.queryDynamicObjectByNumber("msg_template",
                selectProperties, templateNum);
        MsgEntity msgEntity = new MsgEntity();
        msgEntity.setUserIds(Lists.newArrayList(currUserId));
        msgEntity.setSource("hlcm");
        msgEntity.setTemplateNumber(templateNum);
        msgEntity.setBizDataId(bizDataId);
        // No URLs are set on this entity, so buildMessageInfo leaves both content URLs unset on
        // the resulting message.
        if (!HRObjectUtils.isEmpty(msgTemplate)) {
            msgEntity.setNotifyType(msgTemplate.getString("msgchannel"));
            msgEntity.setType(msgTemplate.getString("msgtype"));
            msgEntity.setEntityNumber(msgTemplate.getString("msgentity.id"));
            msgEntity.setNestBillNo(msgTemplate.getString("msgentity.id"));
        }
        MessageInfo messageInfo = buildMessageInfo(msgEntity);
        sendMessage(messageInfo);
    }

    /**
     * 根据制定用户发送短信
     *
     * @param bizDataId        单据ID
     * @param mobileContentUrl 移动端URL
     * @param phoneList        手机号
     * @param userIds          接收人ID集合
     * @param templateNumber   模板编码
     */
    @Override
    public void sendSms(Long bizDataId, String mobileContentUrl, List<String> phoneList, List<Long> userIds, String templateNumber) {
        LOGGER.info("==SendMessageServiceImpl#sendSms#start");

        String selectProperties = String.join(",",
                "msgchannel", "msgtype", "msgentity.id");
        // The template record is looked up by the templateNumber argument, so its channel, type,
        // entity settings and text all come from that record.
        DynamicObject msgTemplate = CommonRepository.queryDynamicObjectByNumber("msg_template",
                selectProperties, templateNumber);

        MsgEntity msgEntity = new MsgEntity();
        msgEntity.setUserIds(userIds);
        msgEntity.setSource("hlcm");
        msgEntity.setTemplateNumber(templateNumber);
        msgEntity.setBizDataId(bizDataId);
        msgEntity.setMobContentUrl(mobileContentUrl);
        // A null content URL makes buildMessageInfo skip setting the PC link, so only the mobile
        // link is attached.
        msgEntity.setContentUrl(null);
        if (!HRObjectUtils.isEmpty(msgTemplate)) {
            msgEntity.setNotifyType(msgTemplate.getString("msgchannel"));
            msgEntity.setType(msgTemplate.getString("msgtype"));
            msgEntity.setEntityNumber(msgTemplate.getString("msgentity.id"));
            msgEntity.setNestBillNo(msgTemplate.getString("msgentity.id"));
        }

        //组装短信参数
        Map<String, Object> params = new HashMap<>(4);
        // Phone numbers travel under the phone key. buildMessageInfo copies this map onto the
        // MessageInfo only when it is non-empty.
        params.put("phone", phoneList);
        msgEntity.setParam(params);

        MessageInfo messageInfo = buildMessageInfo(msgEntity);
        sendMessage(messageInfo);
        LOGGER.info("==SendMessageServiceImpl#sendSms#end");
    }

    @Override
    public MessageInfo buildMessageInfo(MsgEntity msgEntity) {
        // A null entity yields an empty MessageInfo rather than an exception, and that empty
        // message is still passed on to sending by callers.
        MessageInfo messageInfo = new MessageInfo();
        if (msgEntity == null) {
            LOGGER.info("==buildMessageInfo.msgEntity is null==");
            return messageInfo;
        }

        LOGGER.info("==buildMessageInfo.msgEntity:{}==", msgEntity.toString());
        messageInfo.setUserIds(msgEntity.getUserIds());
        messageInfo.setBizDataId(msgEntity.getBizDataId());
        messageInfo.setTemplateNumber(msgEntity.getTemplateNumber());
        messageInfo.setEntityNumber(msgEntity.getEntityNumber());
        messageInfo.setNestBillno(msgEntity.getNestBillNo());
        // The message tag falls back to the localized resource SendMessageServiceImpl_1 when the
        // entity has no tag of its own.
        messageInfo.setMessageTag(
            msgEntity.getMsgTag() == null ? ResManager.getLocaleString("通知", "SendMessageServiceImpl_1", "hr-hlcm-business") : msgEntity.getMsgTag());
        messageInfo.setMessageSenderName(ResManager.getLocaleString("系统发送", "SendMessageServiceImpl_9", "hr-hlcm-business"));
        messageInfo.setNotifyType(msgEntity.getNotifyType());
        messageInfo.setType(msgEntity.getType());
        messageInfo.setEntityNumber(msgEntity.getEntityNumber());
        messageInfo.setNestBillno(msgEntity.getNestBillNo());

        Map<String, String> paramMap = msgEntity.getParamMap();
        Tuple<String, String> messageContext;
        // An empty or null param map uses the two-argument parser. Otherwise the map is passed so
        // the parser can take values from it for the template text.
        if (CollectionUtils.isEmpty(paramMap)) {
            messageContext = MessageTemplateParser.getMessageContext(msgEntity.getTemplateNumber(), msgEntity.getBizDataId());
        } else {
            messageContext = MessageTemplateParser.getMessageContext(msgEntity.getTemplateNumber(), msgEntity.getBizDataId(), paramMap);
        }

        Map<String, Object> param = msgEntity.getParam();
        if (!CollectionUtils.isEmpty(param)) {
            messageInfo.setParams(param);
        }

        // Empty URLs are skipped, so the MessageInfo keeps its own defaults rather than being
        // given empty strings.
        if (HRStringUtils.isNotEmpty(msgEntity.getContentUrl())) {
            messageInfo.setContentUrl(msgEntity.getContentUrl());
        }
        if (HRStringUtils.isNotEmpty(msgEntity.getMobContentUrl())) {
            messageInfo.setMobContentUrl(msgEntity.getMobContentUrl());
        }
        LOGGER.info("==messageContext.tile:{}, context:{}==", messageContext.item1, messageContext.item2);
        // item1 becomes the title and item2 the content, each wrapped in a LocaleString.
        messageInfo.setMessageTitle(new LocaleString(messageContext.item1));
        messageInfo.setMessageContent(new LocaleString(messageContext.item2));

        return messageInfo;
    }

    @Override
    public void sendMessage(MessageInfo messageInfo) {
        // A null message is ignored silently, with no log entry and no exception.
        if(messageInfo == null){
            return;
        }
        try {
            LOGGER.info("sendMessage messageInfo:{}", messageInfo.toString());
            // A single message is still sent through the batch API as a one-element list. The
            // result map is only logged and is not returned to callers.
            Map<String, Object> result = MessageCenterServiceHelper.batchSendMessages(Lists.newArrayList(messageInfo));
            LOGGER.info("sendMessage result:{}", result);
        } catch (Exception exception) {
            LOGGER.error("sendMessage fail", exception);
            throw new KDBizException("send message fail");
        }
    }
}
