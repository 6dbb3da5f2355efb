/*
 * Checks the messages ContractProtocolValidatorFactoryTest.validate returns for new-contract bills
 * 5461 and 5462, some of which carry entry rows. Expected values are messages joined by ";" in the
 * order the checks report them. The second test edits bill 5462 in a parsed copy of l4-protocol
 * and validates that copy.
 */
package kd.hr.hlcm.business.domian.vaildator;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import standin.Jobs;

public class ImportEntryValidatorsTest {
    @Test
    public void importedContractWithOtherPartyEntriesGetsEveryEntryTemplateAndPeriodMessage() throws Exception {
        Map<Long, Object> messages = ContractProtocolValidatorFactoryTest.validate(true, "hlcm_contractapplynew:5461", "hlcm_contractapplynew:5462");
        // Entry-row messages come first, then the licence refusal, then the header template and
        // period messages. The first entry message ends in a full-width "；" and is still followed
        // by the ";" of the join.
        assertEquals(String.join(";", "分录行中存在合同类型不属于其他附属协议的数据；",
                "分录行中如果合同期限类型为“固定期限”，则“合同结束日期”不能为空。",
                "签署方式为“电子签署”时，“合同模板”不能为空。",
                "分录行中 “合同开始日期”应早于或等于“合同结束日期”。",
                "No licence available for 劳动合同新签 (employee 5202).",
                "检测到当前合同的签署方式为电子签署，合同签署模板必须选择签署方式包含电子签署的模板，请修改。",
                "合同期限类型为“无固定期限”，无需填写合同期限、合同期限单位、合同结束日期。"), messages.get(5461L));
        // Bill 5462 unedited fails only the licence check, for employee 5202.
        assertEquals("No licence available for 劳动合同新签 (employee 5202).", messages.get(5462L));
    }

    @Test
    public void importedNonFixedContractMustHaveNoPeriodUnit() throws Exception {
        JSONObject data = Jobs.data("l4-protocol");
        // Picks row 5462 out of the parsed data so it can be changed before validation;
        // Optional.get throws NoSuchElementException if no row has that id.
        JSONObject bill = data.getJSONArray("hlcm_contractapplynew").stream().map(JSONObject.class::cast)
                .filter(row -> row.getLongValue("id") == 5462L).findFirst().get();
        // With the period type id changed, the end date removed and a period unit set, the
        // period-fields message is added after the licence refusal.
        bill.put("periodtype", new JSONObject().fluentPut("id", 1020L));
        bill.remove("enddate");
        bill.put("periodunit", "1");
        assertEquals("No licence available for 劳动合同新签 (employee 5202).;合同期限类型为“无固定期限”，无需填写合同期限、合同期限单位、合同结束日期。",
                ContractProtocolValidatorFactoryTest.validate(data, true, "hlcm_contractapplynew:5462").get(5462L));
    }
}
