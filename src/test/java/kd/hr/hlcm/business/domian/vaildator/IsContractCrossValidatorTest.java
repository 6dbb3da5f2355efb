/*
 * Runs IsContractCrossValidator.validate on l4 bill 4303 and expects the overlap message naming
 * archived contract HT-4501.
 */
package kd.hr.hlcm.business.domian.vaildator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.Jobs;

public class IsContractCrossValidatorTest {
    @Test
    public void billOverlappingTheCurrentContractIsRejected() throws Exception {
        assertEquals("检测到李四的合同开始日期、合同结束日期与劳动合同档案中合同编号为“HT-4501”的合同开始日期、结束日期存在交叉，请调整。",
                Jobs.run("l4", "call", IsContractCrossValidator.class.getName(), "validate", "@hlcm_contractapplynew:4303"));
    }
}
