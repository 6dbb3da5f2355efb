/*
 * Checks the full message text that ContractProtocolValidatorFactoryTest.validate returns for
 * bills of the cancel, end and renew entities, read from the map by bill id. Each expected value
 * is one string of messages joined by ";". The assertions therefore fix both which messages appear
 * and their order, so adding, dropping or reordering a check changes the result.
 */
package kd.hr.hlcm.business.domian.vaildator;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class ContractRenewCancelValidatorsTest {
    @Test
    public void importedCancelAndStopGetEveryOldContractCheckButNoCompanyBan() throws Exception {
        // both name a disabled company, which cancel and stop bills leave out of the ban message
        Map<Long, Object> messages = ContractProtocolValidatorFactoryTest.validate(true, "hlcm_contractapplycancel:5481", "hlcm_contractapplyend:5483");
        // For bill 5481 the template message appears twice and is kept both times, so repeated
        // messages are not merged. There is also no company message, as the comment above notes.
        assertEquals(String.join(";", "检测到当前所选择的【合同模板：旧模板】不可使用，请重新选择。",
                "合同4日期“2027-06-30”应早于或等于原合同的结束日期“2026-12-31”，请修改合同4日期。",
                "检测到当前所选择的【合同模板：旧模板】不可使用，请重新选择。",
                "检测到郑十已有进行中的劳动合同新签申请，单据编号为“QY-5482”，不可再发起劳动合同解除申请。",
                "检测到郑十当前最新的劳动合同档案已失效，不可发起劳动合同解除申请。",
                "检测到郑十当前劳动合同档案已发生5，不可发起劳动合同4申请。",
                "检测到郑十无生效中的劳动合同档案，不可发起劳动合同4申请。"), messages.get(5481L));
        // an in-effect employee protocol is enough to cancel
        assertEquals(String.join(";", "检测到钱一无劳动合同档案，不可发起劳动合同终止申请。",
                "检测到钱一当前用工协议已发生4，不可发起用工协议5申请。",
                "合同5日期“2023-06-30”应晚于或等于原合同的开始日期“2024-01-01”，请修改合同5日期。"), messages.get(5483L));
    }

    @Test
    public void importedRenewalGetsTheOldContractPendingContractsPeriodAndTemplateCategoryChecks() throws Exception {
        // The first message shows that an equal end date still fails: the new planned end
        // 2026-12-31 against the old 2026-12-31 is reported, so the new end must be strictly
        // later.
        assertEquals(String.join(";", "合同计划结束日期“2026-12-31”必须晚于原合同的计划结束日期“2026-12-31”，请修改。",
                "检测到冯二已有待生效的劳动合同档案，不可发起劳动合同续签申请。",
                "检测到冯二已有生效中/待生效的用工协议记录，合同编号为“YG-5310”，不可发起劳动合同续签申请。",
                "检测到冯二当前劳动合同档案已发生4，不可发起劳动合同2申请。",
                "合同期限单位不能为空。",
                "合同模板“MB-5713”中的合同类型所属合同大类不是劳动合同或者其他附属协议，请修改。"),
                ContractProtocolValidatorFactoryTest.validate(true, "hlcm_contractapplyrenew:5491").get(5491L));
    }
}
