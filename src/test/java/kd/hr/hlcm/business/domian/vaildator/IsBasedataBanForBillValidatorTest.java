package kd.hr.hlcm.business.domian.vaildator;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import standin.Store;

public class IsBasedataBanForBillValidatorTest {
    @Test
    public void disabledCompanyTypeAndTemplatesShareOneMessageAndAnEndedCauseGetsItsOwn() throws Exception {
        // company and type are disabled; of three templates one is disabled and one only a draft
        assertEquals(Collections.singletonMap(5471L, "检测到当前所选择的【实签单位：停用公司】、【合同类型：旧劳动合同】、【合同模板：旧模板、草稿模板】不可使用，请重新选择。"),
                ContractProtocolValidatorFactoryTest.validate(false, "hlcm_contractapplynew:5471"));
        assertEquals("检测到当前所选择的终止原因“旧原因”已失效，请重新选择。",
                new IsTerminationCanUsedValidator().validate(Store.load("hlcm_contractapplyend", 5483L)));
    }
}
