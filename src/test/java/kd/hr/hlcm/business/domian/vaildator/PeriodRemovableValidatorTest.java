/*
 * Runs PeriodRemovableValidator in validate mode over four h25 bills and reads the results from
 * Recorder.lines(). Bills 2501, 2503 and 2504 each get one FatalError, in bill order, and 2502
 * gets none.
 */
package kd.hr.hlcm.business.domian.vaildator;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import standin.Jobs;
import standin.Recorder;

public class PeriodRemovableValidatorTest {
    @Test
    public void billsWhosePeriodBreaksTheRuleGetAFatalErrorGoodOnesNone() throws Exception {
        Jobs.run("h25", "validate", PeriodRemovableValidator.class.getName(), "hlcm_contractapplybase", "2501,2502,2503,2504");
        // In the 2504 message the contract period appears as "2.0", so the period reaches the text
        // as a decimal, while the probation period prints as a whole number.
        assertEquals(Arrays.asList(
                "error: 2501 FatalError 当前合同期限类型为以完成一定工作任务为期限，不得约定试用期，检测到张三试用期限为3个月，请调整。",
                "error: 2503 FatalError 根据《中华人民共和国劳动合同法》，连续订立二次固定期限劳动合同后，除特殊情形，应当订立无固定期限劳动合同。",
                "error: 2504 FatalError 当前合同期限类型为固定期限，合同期限为2.0个月，不得约定试用期，检测到赵六试用期限为1个月，请调整。"),
                Recorder.lines());
    }
}
