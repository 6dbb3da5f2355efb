/*
 * Checks the message service on the l8 data. Starting a sign sends a template message and an SMS
 * with a short link, and an invalidation SMS comes from its own template. Bills with no user, or
 * calls with no recipients, must send nothing or throw. Each sent item is read from Recorder as
 * one text line in send order, so assertions match fragments of those lines.
 */
package kd.hr.hlcm.business.domian.service.message.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.hr.hlcm.business.domian.service.message.ISendMessageService;
import standin.Host;
import standin.Jobs;
import standin.Recorder;

public class SendMessageServiceImplTest {
    @Test
    public void beginSignSendsTheTemplateMessageAndAnSmsWithTheShortLink() throws Exception {
        Jobs.run("l8", "call", ISendMessageService.class.getName(), "beginSignSendMessage", "3001");
        List<String> lines = Recorder.lines();
        // Three lines are expected: the template message to user 11, a line ending with the link's
        // id and account parameters, and the SMS to the employee's phone.
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).contains("users=[11], tag=通知, sender=系统发送, title=Contract to sign, content=Li Lei, please sign HT-001., url=http"));
        assertTrue(lines.get(1).endsWith("id=3001&accountId=acc1, 1060_S, 11]"));
        // The expected SMS title still holds the literal {bill.contractnumber}, and nothing prints
        // between "by" and "at". Any change in how the template is filled breaks this match.
        assertTrue(lines.get(2).contains("title=Sign {bill.contractnumber}, content=Li Lei: sign HT-001 from 2025-01-01 by  at http"));
        assertTrue(lines.get(2).endsWith("params={phone=[13800000000], bizDescprtion=bizUseOldImpl}}"));
    }

    @Test
    public void invalidationSmsIsWrittenFromItsOwnTemplate() throws Exception {
        // Bill 3101 with the second argument 7 must render hlcm_invalidatecontract_sms, with an
        // empty reason, a null url and only a mobile URL.
        Jobs.run("l8", "call", ISendMessageService.class.getName(), "beginSignSendSms", "3101", "7");
        assertTrue(Recorder.lines().get(0).contains("template=hlcm_invalidatecontract_sms, entity=hlcm_contract, bill=3101"));
        assertTrue(Recorder.lines().get(0).contains("title=Invalidated, content=HT-009 is invalidated: , url=null, mobUrl=http"));
    }

    @Test
    public void billsWithoutAUserOrRecipientsSendNothing() throws Exception {
        JSONObject data = Jobs.data("l8");
        // Adds bill 3003, which has a contract number and an employee number but no user field.
        data.getJSONArray("hlcm_contractapplynew").add(JSON.parseObject("{\"id\":3003,\"contractnumber\":\"HT-003\",\"empnumber\":\"E003\"}"));
        // Urging bills 3002 and 3003 runs on the edited data and must record no message.
        Host.start(data, "call", ISendMessageService.class.getName(), "urgeSignMessage", "[3002,3003]");
        // An empty user list must also send nothing, even for the valid bill 3001.
        ISendMessageService.getInstance().sendMessage(3001L, Collections.emptyList(), null, null);
        assertEquals(0, Recorder.lines().size());
        // Bill 3009 and the user-less bill 3003 must both throw the same "failed to get the user
        // to send to" error.
        for (long billId : new long[]{3009L, 3003L}) {
            try {
                ISendMessageService.getInstance().beginSignSendMessage(billId);
                fail();
            } catch (KDBizException e) {
                assertEquals("获取发送消息的用户信息失败。", e.getMessage());
            }
        }
    }
}
