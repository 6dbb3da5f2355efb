/*
 * Checks the cancel-bill validators of CancelProtocolValidUtils by calling each one by name
 * through Jobs.run on the l4 data and comparing the message it returns. Bills are passed as
 * "@entity:id" references.
 */
package kd.hr.hlcm.business.domian.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.Jobs;

public class CancelProtocolValidUtilsTest {
    /**
     * Puts the method name first and the arguments after it, so check("m", "a", "b") passes ["m",
     * "a", "b"] as the trailing arguments of Jobs.run.
     */
    private static Object check(String method, String... args) throws Exception {
        String[] rest = new String[args.length + 1];
        rest[0] = method;
        System.arraycopy(args, 0, rest, 1, args.length);
        return Jobs.run("l4", "call", CancelProtocolValidUtils.class.getName(), rest);
    }

    @Test
    public void protocolFieldsMustMatchTheSwitch() throws Exception {
        // Bills 4401 and 4402 are expected to fail the must-input check in two different ways, so
        // each gets a different message.
        assertEquals("您已开启“是否签订解除协议”开关，请按要求维护“待新签的劳动合同解除协议”区域中的信息。",
                check("CancelProtocolMustInputValidate", "@hlcm_contractapplycancel:4401"));
        assertEquals("如需签订解除协议，请填写完整预计签订日期、合同类型、签署方式、合同模板（至多填1个）；若不需签订解除协议，则无需填写以上内容。",
                check("CancelProtocolMustInputValidate", "@hlcm_contractapplycancel:4402"));
    }

    @Test
    public void electronicProtocolOnAnInitialisedContractSignedBeforeItStartedWithOtherFiles() throws Exception {
        // One bill, 4403, is expected to fail all three checks, so each message comes from the
        // same record.
        String bill = "@hlcm_contractapplycancel:4403";
        assertEquals("仅支持非初始化，且为电子签署的数据电子签署解除协议。当前您可通过纸质签署的方式签订解除协议。", check("isInitOrPaperDataValidate", bill));
        assertEquals("解除协议预计签订日期应晚于或等于原合同开始日期“2021-01-01”。", check("signDateCannotBeforeOldStartDateValidate", bill));
        assertEquals("检测到原劳动合同签署时一并签署了其它文件，劳动合同解除时，其它文件在系统中也会一并解除。",
                check("isExistMultiEntry", bill, "劳动合同"));
    }
}
